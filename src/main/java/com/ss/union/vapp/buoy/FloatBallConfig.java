package com.ss.union.vapp.buoy;

import android.app.Activity;

/**
 * Which float view to build, on which activity, and where it first appears (0 keeps the default
 * position).
 */
public class FloatBallConfig {
    public final Activity activity;
    public final Class<? extends BaseFloatView> viewClass;
    /**
     * x and y are public and can be changed later. The setters return this so they chain, as in
     * setX(10).setY(20).
     */
    public int x;
    public int y;

    public FloatBallConfig(Activity activity, Class<? extends BaseFloatView> viewClass) {
        this.activity = activity;
        this.viewClass = viewClass;
    }

    public FloatBallConfig setX(int x) {
        this.x = x;
        return this;
    }

    public FloatBallConfig setY(int y) {
        this.y = y;
        return this;
    }
}
