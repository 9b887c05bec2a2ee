/*
 * Changes an activity's status bar colour and its light or dark icon flag, and restores both
 * later. The first setColor call for an activity records the original colour and system UI flags,
 * so any number of changes still reset to the state before the first one. reset removes that
 * record. Nothing happens below API 21, and the icon flag is only touched on API 23+.
 */
package com.ss.union.gamecommon.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Status bar colour and icon style of an activity, with the previous state kept for reset.
 */
public class StatusBarUtil {

    /**
     * Keys are weak, so an activity that is never reset does not stay in memory. Each value holds
     * {status bar colour, system UI visibility flags}.
     */
    private static final Map<Activity, int[]> savedStates = new WeakHashMap<>();

    /**
     * Sets the colour; the icons turn dark on a light colour.
     */
    public static void setStatusBarColor(Activity activity, int color) {
        setColor(activity, color, isLight(color));
    }

    public static void setStatusBarStyle(Activity activity, int color, boolean darkIcons) {
        setColor(activity, color, darkIcons);
    }

    public static void setColor(Activity activity, int color, boolean darkIcons) {
        if (activity == null || Build.VERSION.SDK_INT < 21) {
            return;
        }
        Window window = activity.getWindow();
        View decor = window.getDecorView();
        synchronized (savedStates) {
            if (!savedStates.containsKey(activity)) {
                // Stored only when no entry exists, so later calls keep the first original.
                savedStates.put(activity, new int[]{window.getStatusBarColor(), decor.getSystemUiVisibility()});
            }
        }
        window.setStatusBarColor(color);
        if (Build.VERSION.SDK_INT >= 23) {
            int flags = decor.getSystemUiVisibility();
            // The light-status-bar flag requests dark icons; all other visibility bits are kept.
            flags = darkIcons ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decor.setSystemUiVisibility(flags);
        }
    }

    /**
     * Restores the colour and style that were there before the first change.
     */
    public static void reset(Activity activity) {
        if (activity == null || Build.VERSION.SDK_INT < 21) {
            return;
        }
        int[] state;
        synchronized (savedStates) {
            state = savedStates.remove(activity);
        }
        if (state != null) {
            activity.getWindow().setStatusBarColor(state[0]);
            // Restores the whole saved flag set, which also undoes any other visibility bits
            // changed since.
            activity.getWindow().getDecorView().setSystemUiVisibility(state[1]);
        }
    }

    private static boolean isLight(int color) {
        // Weighted luma from 0 to 255, and above 160 counts as light. White gives 255, so dark
        // icons. Pure red gives 0.299*255 ≈ 76, so light icons.
        double luminance = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
        return luminance > 160;
    }
}
