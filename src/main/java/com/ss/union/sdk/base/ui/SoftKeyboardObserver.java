/*
 * Detects soft keyboard show and hide by watching the window's visible height on each global
 * layout pass of the Activity's decor view. Each pass compares the new height and orientation with
 * the last values seen. An orientation change only resets the baseline. In the same orientation, a
 * shrink or growth of more than 200 pixels is reported to the listener. register attaches the
 * observer at once, and unregister must be called to detach it.
 */
package com.ss.union.sdk.base.ui;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 软键盘显示隐藏监听
 */
public class SoftKeyboardObserver implements ViewTreeObserver.OnGlobalLayoutListener {

    private Activity activity;
    private View decorView;
    private boolean keyboardVisible;

    private SoftKeyboardListener listener;

    private int lastHeight;
    private int lastOrientation;
    private Rect visibleFrame = new Rect();

    /**
     * Adds itself as a layout listener during construction, so the listener is attached for the
     * decor view's lifetime until unregister is called.
     */
    private SoftKeyboardObserver(Activity activity) {
        this.activity = activity;
        this.keyboardVisible = false;
        this.decorView = activity.getWindow().getDecorView();
        this.decorView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    private void setListener(SoftKeyboardListener listener) {
        this.listener = listener;
    }

    /**
     * Removes the layout listener; without this call, the decor view's observer keeps this object
     * and the Activity reachable.
     */
    public void unregister() {
        if (decorView != null) {
            decorView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }

    @Override
    public void onGlobalLayout() {
        // 判断横竖屏切换：横竖屏切换时高度发生变化，可能导致误计算
        decorView.getWindowVisibleDisplayFrame(visibleFrame);
        int currentOrientation = activity.getResources().getConfiguration().orientation;
        int currentHeight = visibleFrame.height();

        // A height or orientation of 0 means no pass has been recorded yet, so the first pass only
        // stores the baseline.
        if (lastHeight == 0 || lastOrientation == 0) {
            // 第一次初始化
            lastHeight = currentHeight;
            lastOrientation = currentOrientation;
        } else {
            // Only height changes matter. In the same orientation, a drop from 1800 to 1000 is
            // 800, over 200, so the keyboard is reported shown with 800. Going back from 1000 to
            // 1800 reports it hidden with 800. A change of 200 or less only moves the baseline.
            if (lastHeight != currentHeight) {
                if (lastOrientation != currentOrientation) {
                    // 有可能是软键盘状态也有可能是横竖屏状态
                    // 这里并不能正确区分是以上哪种状态，所以只记录高度和方向
                    lastHeight = currentHeight;
                    lastOrientation = currentOrientation;
                } else {
                    // 可能是软键盘弹出 or 收回 ，也可能是布局发生变化
                    if (lastHeight - currentHeight > 200) {
                        //软键盘显示
                        keyboardVisible = true;
                        if (listener != null) {
                            listener.onKeyboardShown(lastHeight - currentHeight);
                        }
                        lastHeight = currentHeight;
                    } else if (currentHeight - lastHeight > 200) {
                        //软键盘隐藏
                        keyboardVisible = false;
                        if (listener != null) {
                            listener.onKeyboardHidden(currentHeight - lastHeight);
                        }
                        lastHeight = currentHeight;
                    } else {
                        // 未知分支
                        lastHeight = currentHeight;
                    }
                }
            }
        }
    }

    /**
     * The listener is set after the constructor has already registered for layout, so a layout
     * pass that runs before this line sees a null listener and reports nothing.
     */
    public static SoftKeyboardObserver register(Activity activity, SoftKeyboardListener listener) {
        SoftKeyboardObserver observer = new SoftKeyboardObserver(activity);
        observer.setListener(listener);
        return observer;
    }

    public interface SoftKeyboardListener {
        // 软键盘弹出
        void onKeyboardShown(int keyboardHeightInPx);

        // 软键盘收回
        void onKeyboardHidden(int keyboardHeightInPx);
    }

}
