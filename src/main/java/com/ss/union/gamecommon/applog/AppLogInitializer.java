/*
 * Starts the AppLog SDK with the given app id and channel, turning on A/B config and automatic
 * start.
 */
package com.ss.union.gamecommon.applog;

import android.content.Context;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.c_2;
import com.ss.union.sdk.debug.DebugLog;

/**
 * TeaAgent Initializer
 */
public class AppLogInitializer {

    public static void init(Context context, String appId, String channel, boolean enablePlay) {
        try {
            InitConfig config = new InitConfig(appId, channel);
            config.setEnablePlay(enablePlay);
            config.setAbEnable(true);
            config.setAutoStart(true);
            // A logger of type c_2 whose method a does nothing, so whatever the SDK passes to it
            // is discarded.
            config.setLogger(new c_2() {
                @Override
                public void a(String s, Throwable throwable) {
                }
            });
            AppLog.init(context, config);
            // Reached only when AppLog.init returns normally; any exception is logged here and not
            // rethrown.
            DebugLog.onAppLogInit();
        } catch (Exception e) {
            DebugLog.error("LightGameLog", "initTeaAgent() Exception" + Log.getStackTraceString(e));
        }

    }

}
