package com.ss.union.gamecommon.floatUtil;

import android.app.Activity;

import com.ss.union.vapp.buoy.FloatBallHandle;
import com.ss.union.vapp.buoy.FloatBallManager;

/**
 * Shows and hides the one floating ball the game asks for.
 */
public class FloatViewManager {

    private static FloatBallHandle handle;

    /**
     * Shows the floating ball at x, y, replacing one already shown.
     */
    public static void show(Activity activity, int x, int y) {
        hide();
        handle = FloatBallManager.getInstance().showFloatBall(activity, x, y);
    }

    public static void hide() {
        if (handle != null) {
            handle.destroy();
            handle = null;
        }
    }
}
