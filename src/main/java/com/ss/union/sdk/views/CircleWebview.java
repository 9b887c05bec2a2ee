package com.ss.union.sdk.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView whose corners are rounded to the radius set with setRadius (in px).
 */
public class CircleWebview extends WebView {

    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    /**
     * 0 or less draws without clipping.
     */
    private float radius;

    public CircleWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRadius(int radius) {
        this.radius = radius;
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        if (radius <= 0) {
            super.draw(canvas);
            return;
        }
        // The canvas is scrolled with the page, so the clip follows the visible area.
        bounds.set(getScrollX(), getScrollY(), getScrollX() + getWidth(), getScrollY() + getHeight());
        // Rebuilt on every draw because the scroll position and size may have changed since the
        // last one.
        clipPath.reset();
        clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        // restoreToCount removes the clip even if the draw left extra saves on the canvas.
        int saved = canvas.save();
        canvas.clipPath(clipPath);
        super.draw(canvas);
        canvas.restoreToCount(saved);
    }
}
