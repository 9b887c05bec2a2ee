/*
 * Reports device connectivity from ConnectivityManager's active network. getNetworkType sorts that
 * network into mobile, Wi-Fi or unconnected and keeps the last result in a static field, so a
 * repeated result comes back as PUBLISHED and only changes stand out. isNetworkConnected gives a
 * plain yes or no and counts a failed lookup as connected.
 */
package com.ss.union.sdk.video;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.ss.union.glide.util.Preconditions;

public class NetworkState {

    /**
     * Shared by every caller in the process, so one caller's query changes what the next one sees;
     * null at start, so the first call always returns a real type.
     */
    private static NetworkType lastNetworkType;

    // Returns PUBLISHED when the detected type is the same as on the previous call.
    public static NetworkType getNetworkType(Context context) {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager != null ? mConnectivityManager.getActiveNetworkInfo() : null;
        // An available network of any other type also stays UN_CONNECTED.
        NetworkType mNetworkType = NetworkType.UN_CONNECTED;
        if (mNetworkInfo != null && mNetworkInfo.isAvailable()) {
            // The type of the active connection decides the result, so a device with both mobile
            // and Wi-Fi available reports the one in use.
            if (mNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                mNetworkType = NetworkType.MOBILE;
            } else if (mNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                mNetworkType = NetworkType.WIFI;
            }
        }
        // Example: WIFI then WIFI makes the second call return PUBLISHED, and lastNetworkType
        // stays WIFI because PUBLISHED is never stored.
        if (mNetworkType.equals(lastNetworkType)) {
            mNetworkType = NetworkType.PUBLISHED;
        } else {
            lastNetworkType = mNetworkType;
        }
        return mNetworkType;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityMgr =
                Preconditions.checkNotNull((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo networkInfo;
        try {
            networkInfo = connectivityMgr.getActiveNetworkInfo();
        } catch (RuntimeException e) {
            // Priority 5 is Log.WARN, so the warning is written only when that tag allows
            // warnings.
            if (Log.isLoggable("ConnectivityMonitor", 5)) {
                Log.w("ConnectivityMonitor", "Failed to determine connectivity status when connectivity changed", e);
            }
            // A failed lookup counts as connected, so callers go ahead rather than stop.
            return true;
        }
        return networkInfo != null && networkInfo.isConnected();
    }

    public enum NetworkType {
        MOBILE, WIFI, UN_CONNECTED, PUBLISHED
    }

}
