/*
 * Shows short system toasts from any thread. Every show and showToast overload ends in the private
 * showToast, which drops null or empty text and shows the toast on the main looper. It runs there
 * directly when already on the main thread and is posted otherwise. Also holds a background setter
 * that depends on the API level, and screen size lookups from the display metrics.
 */
package com.ss.union.gamecommon.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

/**
 * Plain system toasts, shown on the main thread, and a few view and screen helpers.
 */
public class ToastUtil {

    public static void show(Context context, String text) {
        showToast(context, text, Toast.LENGTH_SHORT, 0);
    }

    public static void show(Context context, int textResId) {
        // Resource id 0 means no resource and is ignored.
        if (context != null && textResId != 0) {
            show(context, context.getString(textResId));
        }
    }

    /**
     * A short toast placed with the given Gravity.
     */
    public static void show(Context context, String text, int gravity) {
        showToast(context, text, Toast.LENGTH_SHORT, gravity);
    }

    public static void showToast(Context context, String text) {
        show(context, text);
    }

    public static void showToast(Context context, int textResId) {
        show(context, textResId);
    }

    public static void showToastById(Context context, int textResId) {
        show(context, textResId);
    }

    private static void showToast(final Context context, final String text, final int duration, final int gravity) {
        // Null or empty text shows nothing.
        if (context == null || text == null || text.length() == 0) {
            return;
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // The application context is used, so the toast does not hold on to the caller's
                // activity.
                Toast toast = Toast.makeText(context.getApplicationContext(), text, duration);
                // Gravity 0 keeps the system's default placement; a set gravity uses zero offsets.
                if (gravity != 0) {
                    toast.setGravity(gravity, 0, 0);
                }
                toast.show();
            }
        };
        // Toasts need a Looper thread. On the main thread the toast appears at once; elsewhere it
        // is posted and shows later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }

    public static void setBackground(View view, Drawable drawable) {
        if (view == null) {
            return;
        }
        // setBackground exists from API 16; older versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    public static int getScreenWidth(Context context) {
        // The metrics follow the current orientation, so width and height swap when the screen
        // rotates.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }
}
