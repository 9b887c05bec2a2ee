package com.ss.union.gamecommon.net;

import com.ss.union.login.sdk.util.EventReporter;

/**
 * Reports the app id the SDK runs with, once the device id is known.
 */
public class AppIdReporter {

    public static void report(String appId) {
        // A null or empty app id is not reported.
        if (appId == null || appId.length() == 0) {
            return;
        }
        EventReporter.reportEventValue("Light_GAME", "sdk_init", "app_id", appId);
    }
}
