/* Stand-in for the domain-config (TNC) library's logger: one debug line per call. */
package com.bytedance.sdk.adtnc.util;

import android.util.Log;

public class Logger {
    public static void log(String tag, String method, Object... messages) {
        StringBuilder line = new StringBuilder(method);
        for (Object message : messages) {
            line.append(' ').append(message);
        }
        Log.d(tag, line.toString());
    }
}
