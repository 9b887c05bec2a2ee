/*
 * Stand-in for the ad SDK's manager, the object TTAdSdk.getAdManager() returns. It makes ad
 * loaders, and sets up the download library that app ads download through (init). On exit it
 * offers to install an advertised app that finished downloading and is not installed: a dialog
 * whose two choices, install or exit, both end in the listener's onExitInstall; install first hands
 * the APK to the system's installer.
 */
package com.bytedance.sdk.openadsdk;

import android.app.AlertDialog;
import android.content.Context;

import com.bytedance.sdk.openadsdk.downloadnew.core.ExitInstallListener;
import com.ss.android.c.a.d.d;
import com.ss.android.downloadlib.a.j;
import com.ss.android.downloadlib.g;

public class TTAdManager {
    private static final String SDK_VERSION = "0.0.0-stand-in";
    private volatile TTDownloadEventLogger downloadEventLogger;

    /**
     * Keeps the config's download event logger (a later config without one keeps it), and sets up
     * the download library, once and only when the app has not: the library's events then go to
     * that logger.
     */
    void init(Context context, TTAdConfig config) {
        if (config.downloadEventLogger != null) {
            downloadEventLogger = config.downloadEventLogger;
        }
        if (j.b() == null) {
            g.a(context).a().a(new com.ss.android.c.a.a.f() {
                @Override
                public void onV3Event(d event) {
                    TTDownloadEventLogger logger = downloadEventLogger;
                    if (logger != null) {
                        logger.onV3Event(event);
                    }
                }

                @Override
                public void onEvent(d event) {
                    TTDownloadEventLogger logger = downloadEventLogger;
                    if (logger != null) {
                        logger.onEvent(event);
                    }
                }
            }).a(new com.ss.android.socialbase.downloader.downloader.g(context));
        }
    }

    public TTAdNative createAdNative(Context context) {
        return new AdLoader(context.getApplicationContext());
    }

    /** True when the dialog shows; false when no downloaded app waits to be installed. */
    public boolean tryShowInstallDialogWhenExit(Context context, ExitInstallListener listener) {
        AppDownload app = AppDownload.notInstalled(context);
        if (app == null) {
            return false;
        }
        new AlertDialog.Builder(context)
                .setTitle(app.appName)
                .setMessage("Downloaded. Install it before you leave?")
                .setCancelable(false)
                .setPositiveButton("Install", (dialog, which) -> {
                    app.install(context);
                    listener.onExitInstall();
                })
                .setNegativeButton("Exit", (dialog, which) -> listener.onExitInstall())
                .show();
        return true;
    }

    /**
     * This is a fixed string here; the SDK returns its own version.
     */
    public String getSDKVersion() {
        return SDK_VERSION;
    }

    /** The stand-in needs no permission, so it asks for none. */
    public void requestPermissionIfNecessary(Context context) {
    }
}
