/*
 * Reports whether the device has a network it can send on.
 */
package com.reyun.game.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * App and device state the SDK checks before it sends.
 */
public class AppUtil {

    /**
     * A null context or connectivity service counts as offline, and isConnected is false while a
     * network is still connecting.
     */
    @SuppressWarnings("deprecation")
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
