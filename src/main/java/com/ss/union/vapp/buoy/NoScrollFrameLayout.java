/*
 * Turns drags on the float view into TouchProxy events while leaving taps to its children, and
 * reports orientation changes to listeners. With scrolling on, a down event is copied and held.
 * Once a move passes 8dp the gesture is intercepted, and onTouchEvent replays the held down before
 * the current event so the proxy sees the drag from its start. With scrolling off, both methods
 * use FrameLayout's default handling.
 */
package com.ss.union.vapp.buoy;

import android.content.Context;
import android.content.res.Configuration;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ss.union.gamecommon.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class NoScrollFrameLayout extends FrameLayout {

    private boolean scrollEnabled = true;
    private List<OrientationListener> orientationListeners = new ArrayList<>();
    private Configuration configuration;

    public NoScrollFrameLayout(@NonNull Context context) {
        this(context, null);
    }

    public NoScrollFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NoScrollFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        configuration = new Configuration(context.getResources().getConfiguration());
    }

    /**
     * A plain list: adding a listener twice registers it twice, and remove drops one occurrence.
     */
    public void addOrientationListener(OrientationListener listener) {
        orientationListeners.add(listener);
    }

    public void removeOrientationListener(OrientationListener listener) {
        orientationListeners.remove(listener);
    }

    public void setScrollEnabled(boolean enabled) {
        this.scrollEnabled = enabled;
    }

    /**
     * Lets the children fill this layout, or gives each its own content size.
     */
    public void setMatchParent(boolean matchParent) {
        // Width and height get the same value, and every child must already have layout params.
        int size = matchParent ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT;
        for (int i = 0; i < getChildCount(); i++) {
            ViewGroup.LayoutParams params = getChildAt(i).getLayoutParams();
            params.width = size;
            params.height = size;
            getChildAt(i).setLayoutParams(params);
        }
    }

    private int downX, downY;

    /**
     * Copy of the last down event, kept until it is replayed to the proxy or the gesture ends.
     */
    private MotionEvent downEvent;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!scrollEnabled){
            return super.onInterceptTouchEvent(ev);
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = (int) ev.getRawX();
            downY = (int) ev.getRawY();
            downEvent = MotionEvent.obtain(ev);
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            int touchX = (int) ev.getRawX();
            int touchY = (int) ev.getRawY();
            int dragSlopPx = ScreenUtil.dpToPx(getContext(), 8.0F);
            // 移动超过8dp时拦截事件，交给onTouchEvent处理拖动
            if (Math.abs(touchX - downX) > dragSlopPx || Math.abs(touchY - downY) > dragSlopPx) {
                return true;
            }
        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            downEvent = null;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!scrollEnabled) {
            return super.onTouchEvent(event);
        } else {
            // The held down is sent once, first, then cleared so that later events don't repeat
            // it.
            if (downEvent != null) {
                touchProxy.dispatchTouch(this, downEvent);
                downEvent = null;
            }
            touchProxy.dispatchTouch(this, event);
            // Returning true keeps the rest of the gesture coming to this view.
            return true;
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The check runs against a copy of the previous configuration, so listeners fire only when
        // the orientation really changes; the copy is then refreshed for the next check.
        if (configuration.orientation != newConfig.orientation) {
            for (OrientationListener listener : orientationListeners) {
                listener.onOrientationChanged(newConfig.orientation);
            }
        }
        configuration = new Configuration(newConfig);
    }

    private TouchProxy touchProxy;
    public void setTouchProxyListener(TouchProxy touchProxy){
        this.touchProxy = touchProxy;
    }
}
