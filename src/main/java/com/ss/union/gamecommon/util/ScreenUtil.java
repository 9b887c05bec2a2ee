package com.ss.union.gamecommon.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Screen size, orientation and window helpers.
 */
public class ScreenUtil {

    /**
     * Weak keys let a finished activity that was never released still be collected.
     */
    private static final Map<Activity, Integer> savedOrientations = new WeakHashMap<>();

    public static int dpToPx(Context context, float dp) {
        return DimenUtils.dip2px(context, dp);
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // The platform's own status_bar_height dimen. The id is 0 when the system has none, and
        // the height is then 0.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Height of the display area apps can use (without the navigation bar); without the status
     * bar too unless withStatusBar.
     */
    public static int getUsableHeight(Activity activity, boolean withStatusBar) {
        if (activity == null) {
            return 0;
        }
        Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        // getSize gives the app-usable size, which leaves out the navigation bar.
        display.getSize(size);
        return withStatusBar ? size.y : size.y - getStatusBarHeight(activity);
    }

    /**
     * Lets a portrait screen draw into the display cutout area.
     */
    public static void adaptPortrait(Activity activity) {
        // The cutout mode exists from API 28; earlier versions keep their default.
        if (Build.VERSION.SDK_INT >= 28) {
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().setAttributes(params);
        }
    }

    /**
     * Sets the activity's requested orientation and keeps the previous one for release.
     */
    public static void setup(Activity activity, int orientation) {
        if (activity == null) {
            return;
        }
        synchronized (savedOrientations) {
            // Only the first setup stores an orientation, so repeated calls still restore the one
            // from before the first.
            if (!savedOrientations.containsKey(activity)) {
                savedOrientations.put(activity, activity.getRequestedOrientation());
            }
        }
        activity.setRequestedOrientation(orientation);
    }

    /**
     * Restores the orientation saved by setup.
     */
    public static void release(Activity activity) {
        if (activity == null) {
            return;
        }
        Integer orientation;
        synchronized (savedOrientations) {
            // The entry is removed, so a second release with no new setup changes nothing.
            orientation = savedOrientations.remove(activity);
        }
        // Nothing is saved when setup never ran for this activity.
        if (orientation != null) {
            activity.setRequestedOrientation(orientation);
        }
    }
}
