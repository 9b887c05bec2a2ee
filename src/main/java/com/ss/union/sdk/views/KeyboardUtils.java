/*
 * Static helpers that hide or show the soft keyboard through InputMethodManager, plus a
 * height-based guess at whether it is showing. The methods that take a Context cast it to
 * Activity, so they expect an Activity or null, and null returns early.
 */
package com.ss.union.sdk.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

    public static void hideKeyboard(Context context) {
        InputMethodManager imm;
        // The cast comes before the null check: a null context stays null and returns, while a
        // context that is not an Activity fails at the cast.
        Activity activity = (Activity) context;
        if (activity == null) {
            return;
        }
        imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        // Nothing is hidden when no view has focus, because the window token comes from the
        // focused view.
        if (imm.isActive() && activity.getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm;
        Activity activity = (Activity) context;
        if (activity == null || view == null) {
            return;
        }
        imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        // Uses the given view's window token instead of the focused view's.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 弹出键盘
     */
    public static void showKeyboard(Context context) {
        Activity activity = (Activity) context;
        if (activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) { // 强制弹出键盘
            // toggleSoftInput flips the keyboard's visibility rather than only showing it;
            // SHOW_FORCED keeps it up until it is hidden explicitly.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    public static void showKeyboard(View view) {
        if (view == null || view.getContext() == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Focus is requested first because showSoftInput acts on the view that is the current
            // input target.
            view.requestFocus();
            imm.showSoftInput(view, 0);
        }
    }




    /**
     * 是否显示软键盘，根据根视图的高度是否变化进行判断，本质上是Activity的高度是否变化
     */
    public static boolean isSoftShowing(Activity activity) {
        //获取当屏幕内容的高度
        int screenHeight = activity.getWindow().getDecorView().getHeight();
        //获取View可见区域的bottom
        Rect rect = new Rect();
        // Example: a decor height of 2000 px with a visible bottom of 1200 gives 800, which is at
        // least 400, so the keyboard counts as showing; a bottom of 1900 gives 100 and does not.
        // The 400 threshold is in raw pixels, not dp.
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        //若软键盘收缩了，可见区域的底部和屏幕内容的高度相等
        int decVal = screenHeight - rect.bottom;
        //不小于400，通常为显示虚拟键盘事件
        return decVal >= 400;
    }

}
