/*
 * Persists the ball's last x and y in the default SpUtil store. Each getter returns -1 when
 * nothing is saved, which FloatBall.isValidY rejects.
 */
package com.ss.union.vapp.buoy;

import com.ss.union.gamecommon.util.SpUtil;

public class FloatBallStore {

    public static int getLastX() {
        return SpUtil.getInstance().getInt("key_float_ball_x", -1);
    }

    public static void saveLastX(int x) {
        SpUtil.getInstance().putInt("key_float_ball_x", x);
    }

    public static int getLastY() {
        return SpUtil.getInstance().getInt("key_float_ball_y", -1);
    }

    public static void saveLastY(int y) {
        SpUtil.getInstance().putInt("key_float_ball_y", y);
    }
}
