package com.ss.union.vapp;

import android.util.Log;

import com.ss.union.gamecommon.util.LogUtil;

/**
 * Logging of the companion-app parts (float ball, binding) under the tag "Vapp". Debug lines
 * show only when SDK logging is on.
 */
public class VappLogger {
    private static final String TAG = "Vapp";

    /**
     * Info and error lines always show. The given tag becomes a prefix in the message because
     * every line uses the fixed tag "Vapp".
     */
    public static void log(String tag, String msg) {
        Log.i(TAG, tag + ": " + msg);
    }

    public static void log(String msg) {
        Log.i(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        if (LogUtil.isDebugEnabled()) {
            Log.d(TAG, tag + ": " + msg);
        }
    }

    public static void debug(String msg) {
        if (LogUtil.isDebugEnabled()) {
            Log.d(TAG, msg);
        }
    }

    public static void error(String tag, String msg) {
        Log.e(TAG, tag + ": " + msg);
    }
}
