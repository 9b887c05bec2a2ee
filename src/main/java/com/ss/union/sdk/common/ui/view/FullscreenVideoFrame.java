/*
 * A FrameLayout that makes itself focusable so it receives key events, and turns the device back
 * key into a call on an optional BackPressListener. Both the down and up events of the back key
 * are consumed here. Other keys go to the normal FrameLayout handling.
 */
package com.ss.union.sdk.common.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.FrameLayout;

/**
 * 用于设备返回键点击监听
 */
public class FullscreenVideoFrame extends FrameLayout {
    private BackPressListener listener;

    public FullscreenVideoFrame(Context context) {
        super(context);
        initFocus();
    }

    public FullscreenVideoFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFocus();
    }

    public FullscreenVideoFrame(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFocus();
    }

    /**
     * Key events are dispatched to the focused view, so without focus onKeyDown would not see the
     * back key.
     */
    private void initFocus() {
        // 自身可获得焦点
        setFocusable(true);
        // 触摸时获得焦点
        setFocusableInTouchMode(true);
    }

    public void setListener(BackPressListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (listener != null) {
                listener.onBackPressed();
            }
            // Returning true consumes the back key even when no listener is set, so the default
            // back handling does not run.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The matching up event is consumed too, so the back key's up event is not passed on
            // to the default handling.
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    public interface BackPressListener {
        void onBackPressed();
    }
}
