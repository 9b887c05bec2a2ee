/*
 * Parses app id settings, stored as an encoded JSON string, into public fields and keeps the
 * result in one static instance. loadConfig prefers the "appID" value saved in the
 * "game_applog_stats" preferences and uses the supplied string only when that value is empty. The
 * decoded JSON fills six id fields, and its "appID" is saved back under "local_appID". After a
 * successful load, later calls return the same instance and ignore their arguments.
 */
package com.ss.union.sdk.common.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ss.union.gamecommon.util.DecodeUtils;
import com.ss.union.gamecommon.util.StringUtils;
import com.ss.union.sdk.debug.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class AppLogConfig {

    private static AppLogConfig instance;

    private boolean initialized;
    private String cachedAppId;
    private SharedPreferences sharedPreferences;


    public String adAppId;
    public String dyAppId;
    public String appId;
    public String ttAppId;
    public String douyinAppId;
    public String apAppId;

    public static AppLogConfig loadConfig(Context context, String appIdConfig) {
        // Only a fully parsed instance is reused; an instance whose parse failed is replaced and
        // the load is retried on the next call.
        if (instance != null && instance.initialized) {
            return instance;
        }
        instance = new AppLogConfig(context);
        try {
            instance.cachedAppId = instance.sharedPreferences.getString("appID", "");

            if (StringUtils.isEmpty(instance.cachedAppId)) {
                instance.cachedAppId = appIdConfig;
            }

            String local = DecodeUtils.decode(instance.cachedAppId);
            DebugLog.log("LightGameLog", "local appId json：" + local);
            JSONObject appIDJsonObject = new JSONObject(local);
            instance.dyAppId = appIDJsonObject.optString("dy_appID");
            instance.adAppId = appIDJsonObject.optString("ad_appID");
            instance.apAppId = appIDJsonObject.optString("ap_appID");
            instance.ttAppId = appIDJsonObject.optString("tt_appID");
            instance.appId = appIDJsonObject.optString("appID");
            instance.douyinAppId = appIDJsonObject.optString("douyin_platform_app_id");
            // An empty "appID" leaves the saved "local_appID" unchanged.
            if (!TextUtils.isEmpty(instance.appId)) {
                instance.sharedPreferences.edit().putString("local_appID", instance.appId).apply();
            }
            instance.initialized = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return instance;
    }


    private AppLogConfig(Context context) {
        sharedPreferences = context.getSharedPreferences("game_applog_stats", Context.MODE_PRIVATE);
    }
}
