/*
 * Filters log calls by one process-wide level before passing them to android.util.Log. Each short
 * method (v, d, i, w, e) checks the level, and the longer-named methods only forward to them. The
 * default level WARN drops verbose, debug and info output until setLevel lowers it.
 */
package com.ss.union.gamecommon.util;

import android.util.Log;

/**
 * Log wrapper over android.util.Log. Only messages at or above the current level are written;
 * the SDK lowers the level to VERBOSE when its debug switch is on.
 */
public class LogUtil {

    /**
     * Compared with the Log priorities (VERBOSE 2 up to ERROR 6): a call is written when this
     * level is at or below its priority, so WARN (5) lets only w and e through.
     */
    private static int level = Log.WARN;

    public static void setLevel(int newLevel) {
        level = newLevel;
    }

    public static void setLogLevel(int newLevel) {
        setLevel(newLevel);
    }

    public static boolean isDebug() {
        // True only for the VERBOSE and DEBUG levels.
        return level <= Log.DEBUG;
    }

    public static boolean isDebugEnabled() {
        return isDebug();
    }

    public static void v(String tag, String msg) {
        if (level <= Log.VERBOSE) {
            // String.valueOf writes a null message as the text "null".
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void verbose(String tag, String msg) {
        v(tag, msg);
    }

    public static void d(String tag, String msg) {
        d(tag, msg, null);
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (level <= Log.DEBUG) {
            // A null Throwable logs the message without a stack trace.
            Log.d(tag, String.valueOf(msg), tr);
        }
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void log(String tag, String msg) {
        d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (level <= Log.INFO) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (level <= Log.WARN) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void warn(String tag, String msg) {
        w(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (level <= Log.ERROR) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }

    public static void logError(String tag, String msg) {
        e(tag, msg);
    }
}
