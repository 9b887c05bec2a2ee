/*
 * Stand-in for the ad SDK's manager, the object TTAdSdk.getAdManager() returns. It makes ad
 * loaders; it downloads no apps, so there is never an install to offer on exit.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

import com.bytedance.sdk.openadsdk.downloadnew.core.ExitInstallListener;

public class TTAdManager {
    private static final String SDK_VERSION = "0.0.0-stand-in";

    public TTAdNative createAdNative(Context context) {
        return new AdLoader(context.getApplicationContext());
    }

    public boolean tryShowInstallDialogWhenExit(Context context, ExitInstallListener listener) {
        return false;
    }

    public String getSDKVersion() {
        return SDK_VERSION;
    }

    /** The stand-in needs no permission, so it asks for none. */
    public void requestPermissionIfNecessary(Context context) {
    }
}
