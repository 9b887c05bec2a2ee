/*
 * Thin wrappers over android.util.Log that write debug, info and error messages under one tag, all
 * gated by a single static switch that starts on.
 */
package com.ss.union.sdk.video;

import android.util.Log;

public final class VideoLog {
    private static boolean enabled = true;

    public static void debug(String msg) {
        if (enabled) {
            Log.d("VideoPlayer", msg);
        }
    }

    public static void info(String msg) {
        if (enabled) {
            Log.i("VideoPlayer", msg);
        }
    }

    public static void error(String msg, Throwable throwable) {
        if (enabled) {
            Log.e("VideoPlayer", msg, throwable);
        }
    }
}
