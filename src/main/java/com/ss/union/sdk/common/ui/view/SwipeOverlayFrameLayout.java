/*
 * Feeds touches through a GestureDetector that turns a fling into a left or right swipe callback.
 * Intercepting lets it watch touches bound for child views. onTouchEvent claims every touch that
 * reaches the layout itself, so the detector sees the whole gesture.
 */
package com.ss.union.sdk.common.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Container that reports a clear horizontal swipe to its listener (used for swipe-to-go-back).
 */
public class SwipeOverlayFrameLayout extends FrameLayout {

    public interface OnSwipeListener {
        boolean onSwipeRight();

        boolean onSwipeLeft();
    }

    private OnSwipeListener swipeListener;
    private final GestureDetector detector;
    private final int minSwipeDistance;

    public SwipeOverlayFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Four times the touch slop; for example, a slop of 8 px needs at least 32 px of
        // horizontal travel.
        minSwipeDistance = ViewConfiguration.get(context).getScaledTouchSlop() * 4;
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent down, MotionEvent up, float velocityX, float velocityY) {
                if (swipeListener == null || down == null || up == null) {
                    return false;
                }
                float dx = up.getX() - down.getX();
                float dy = up.getY() - down.getY();
                // Only a mostly horizontal move counts.
                if (Math.abs(dx) < minSwipeDistance || Math.abs(dx) < Math.abs(dy) * 2) {
                    // For example, dx 100 with dy 60 is rejected because 100 < 120, while dx 100
                    // with dy 40 passes.
                    return false;
                }
                // A positive dx means the finger moved right. The listener's return value decides
                // whether the fling is consumed and the gesture intercepted.
                return dx > 0 ? swipeListener.onSwipeRight() : swipeListener.onSwipeLeft();
            }
        });
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        swipeListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A consumed swipe takes the rest of the gesture from the children.
        return detector.onTouchEvent(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        detector.onTouchEvent(event);
        return true;
    }
}
