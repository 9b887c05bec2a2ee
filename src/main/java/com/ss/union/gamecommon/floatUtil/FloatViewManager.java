package com.ss.union.gamecommon.floatUtil;

import android.app.Activity;

import com.ss.union.vapp.buoy.FloatBall;
import com.ss.union.vapp.buoy.FloatBallManager;
import com.ss.union.vapp.buoy.FloatBallRegistry;

/**
 * Shows and hides the one floating ball, whether the game asked for it or it showed by itself.
 */
public class FloatViewManager {

    /**
     * Shows the floating ball at x, y, replacing one already shown.
     */
    public static void show(Activity activity, int x, int y) {
        // Destroys any ball the registry holds before the new one is shown, so two balls are not
        // left on screen.
        hide();
        FloatBallManager.getInstance().showFloatBall(activity, x, y);
    }

    /**
     * Does nothing when the registry holds no ball.
     */
    public static void hide() {
        FloatBall shown = FloatBallRegistry.getInstance().get();
        if (shown != null) {
            shown.destroy();
        }
    }
}
