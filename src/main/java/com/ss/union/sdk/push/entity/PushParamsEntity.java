/*
 * Reads push settings from the app's string resources by name: appId (passed through
 * AppLogConfig.loadConfig), channel, and two boolean switches. Two separate try blocks mean a
 * failure reading the required values does not stop the switches from being read, and the reverse.
 */
package com.ss.union.sdk.push.entity;

import android.content.Context;
import android.content.res.Resources;

import com.ss.union.sdk.common.app.AppLogConfig;
import com.ss.union.sdk.push.PushManager;

public class PushParamsEntity {
    public String appId;
    public String channel;
    public boolean isDebugger;
    public boolean enablePlaySession;
    /**
     * Set only when appId and channel were both read without an exception; PushManager.init stops
     * early when it is false.
     */
    public boolean hasPushParams;
    private Resources resources;
    private String packageName;

    public PushParamsEntity(Context context) {
        try {
            Context appContext = context.getApplicationContext();

            resources = appContext.getResources();
            packageName = appContext.getPackageName();

            // The resource value goes through AppLogConfig.loadConfig before use. Only appId is
            // taken from the result.
            appId = AppLogConfig.loadConfig(appContext, appContext.getString(getStringResId("light_game_appId"))).appId;// 解密appId
            channel = appContext.getString(getStringResId("light_game_channel"));
            hasPushParams = true;
        } catch (Exception e) {
            PushManager.logError("PushParamsEntity error : " + e);
        }

        try {
            Context appContext = context.getApplicationContext();
            // A missing resource gives id 0 and getString throws, leaving both switches false. Any
            // text other than true, in any letter case, also parses as false.
            isDebugger = Boolean.parseBoolean(appContext.getString(getStringResId("light_game_PushIsDebug")));
            enablePlaySession = Boolean.parseBoolean(appContext.getString(getStringResId("light_game_AppLogEnablePlaySession")));
        } catch (Exception e) {
            PushManager.logError("push switch parse error : " + e);
        }
    }

    private int getStringResId(String resName) {
        // getIdentifier returns 0 for an unknown name; 0 is also returned when the first block
        // failed before resources was set.
        return resources != null ? resources.getIdentifier(resName, "string", packageName) : 0;
    }


    @Override
    public String toString() {
        return "PushParamsEntity{" +
                "decryptionAppId='" + appId + '\'' +
                ", channel='" + channel + '\'' +
                ", isDebugger=" + isDebugger +
                ", enablePlaySession=" + enablePlaySession +
                ", hasPushParams=" + hasPushParams +
                '}';
    }
}
