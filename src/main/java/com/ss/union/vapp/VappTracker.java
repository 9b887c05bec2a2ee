package com.ss.union.vapp;

import com.ss.union.login.sdk.util.EventReporter;

/**
 * Analytics of the float ball, all under the event type "float_ball".
 */
public class VappTracker {

    /**
     * The user dropped the ball on the delete target.
     */
    public static void track() {
        report("float_ball_delete");
    }

    public static void trackBallClick() {
        report("float_ball_click");
    }

    public static void trackAdVolumeExpand() {
        report("ad_volume_expand");
    }

    public static void trackAdVolumeUse() {
        report("ad_volume_use");
    }

    public static void trackVappClick() {
        report("ad_volume_vapp_click");
    }

    private static void report(String action) {
        // Every action goes out under "Light_GAME" and the event type "float_ball", the ad volume
        // actions included.
        EventReporter.reportEvent("Light_GAME", "float_ball", action);
    }
}
