/*
 * Builds the JSON array that TTAdSdk receives as its data setting and makes sure it carries a
 * personal_ads_type entry, then initialises the SDK with it. buildAdData starts from the config's
 * ad data when present and keeps its other entries. It then overwrites or appends the
 * personal_ads_type item according to initAdByDefault. Exceptions during initialisation are logged
 * instead of thrown.
 */
package com.ss.union.sdk.article.base;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.ss.union.gamecommon.LGConfig;
import com.ss.union.sdk.debug.DebugLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 头条广告
 */
class GameTTAdHelper {

    void init(Context applicationContext, LGConfig lgConfig, boolean initAdByDefault) {
        String adData = buildAdData(lgConfig, initAdByDefault);
        if (TextUtils.isEmpty(adData)) {
            DebugLog.error("GameTTAdHelper", "data is null...");
            return;
        }
        initTTAdSdk(applicationContext, adData);
    }

    private String buildAdData(LGConfig lgConfig, boolean initAdByDefault) {
        String adData;
        // No config or empty ad data gives a one-item array; for example, initAdByDefault true
        // yields [{"name":"personal_ads_type","value":"0"}].
        if (lgConfig == null || TextUtils.isEmpty(lgConfig.getAd_data())) {
            JSONArray dataArray = new JSONArray();
            JSONObject adItem = new JSONObject();
            putPersonalAdsType(adItem, initAdByDefault);
            dataArray.put(adItem);
            adData = dataArray.toString();
        } else {
            JSONArray dataArray = null;
            // Unparsable ad data leaves dataArray null, so the code below starts a fresh array and
            // the original text is dropped.
            try {
                dataArray = new JSONArray(lgConfig.getAd_data());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONObject targetItem = null;
            if (dataArray != null) {
                JSONObject object;
                for (int i = 0; i < dataArray.length(); i++) {
                    object = dataArray.optJSONObject(i);
                    String name = object.optString("name");
                    // Only the first entry named personal_ads_type is updated; later duplicates
                    // are left as they were.
                    if ("personal_ads_type".equals(name)) {
                        targetItem = object;
                        break;
                    }
                }
            }

            if (dataArray == null) {
                dataArray = new JSONArray();
            }

            // Example: ad data [{"name":"x","value":"1"}] with initAdByDefault false becomes
            // [{"name":"x","value":"1"},{"name":"personal_ads_type","value":"1"}].
            if (targetItem == null) {
                targetItem = new JSONObject();
                putPersonalAdsType(targetItem, initAdByDefault);
                dataArray.put(targetItem);
            } else {
                putPersonalAdsType(targetItem, initAdByDefault);
            }
            adData = dataArray.toString();
        }
        return adData;
    }

    /**
     * "personal_ads_type": 开启时为 "0"，否则为 "1"
     */
    private void putPersonalAdsType(JSONObject jsonObject, boolean initAdByDefault) {
        try {
            jsonObject.put("name", "personal_ads_type");
            // The value is written as a string, "0" or "1", not as a number.
            jsonObject.put("value", initAdByDefault ? "0" : "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initTTAdSdk(Context applicationContext, String adData) {
        try {
            TTAdConfig.Builder builder = new TTAdConfig.Builder();
            builder.data(adData);
            // Any exception from building the config or from TTAdSdk.init is caught and only
            // logged, so init returns normally.
            TTAdSdk.init(applicationContext, builder.build());
        } catch (Exception exception) {
            DebugLog.debug("LightGameLog", "initTTAdSDK() exception:" + Log.getStackTraceString(exception));
        }
    }
}
