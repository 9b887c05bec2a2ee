/*
 * Stand-in for the ad SDK's entry point (TTAdSdk). There is no ad network: init sets up the download
 * library for app ads (TTAdManager), and the manager it hands out loads ads that the stand-in builds
 * itself (see AdLoader).
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    private static final TTAdManager adManager = new TTAdManager();

    public static void init(Context context, TTAdConfig config) {
        adManager.init(context.getApplicationContext(), config);
    }

    public static TTAdManager getAdManager() {
        return adManager;
    }
}
