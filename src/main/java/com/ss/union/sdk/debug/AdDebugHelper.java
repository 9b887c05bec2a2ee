package com.ss.union.sdk.debug;

import android.util.Log;

import com.ss.union.gamecommon.util.LogUtil;

/**
 * Ad debug mode, set from LGConfig once the SDK has started; it turns on verbose logging.
 */
public class AdDebugHelper {

    public static void setDebug(boolean enabled) {
        // Turning debug off does not lower the log level again.
        if (enabled) {
            LogUtil.setLogLevel(Log.VERBOSE);
        }
        DebugLog.logInfo("LightGameLog", "ad debug:" + enabled);
    }
}
