/*
 * Builds the event JSON the SDKs send and fills its nested "context" object with device identity,
 * OAID, channel, platform and time fields. createBaseJson makes the event, and putMacAddress2Json
 * and putTimeStamp2Json add fields to its context later. The OAID pair is static and shared by
 * every event built after setOaid.
 */
package com.reyun.game.common;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.reyun.game.sdk.SDKConst;
import com.reyun.game.sdk.Tracking;
import com.reyun.game.utils.SDKSpTool;

import org.json.JSONObject;

/**
 * Builds the events: {"appid", "what", "who", "context": {the device and event fields}}. Times are
 * on the server's clock: the device's plus the offset that receive/gettime gave.
 */
public class DataContextUtil {
    /**
     * Until setOaid is called, every event carries STR_UNKNOWN and false.
     */
    private static String oaid = SDKConst.STR_UNKNOWN;
    private static boolean oaidLimited = false;

    /**
     * The OAID the MSA SDK gave, and whether the user limits ad tracking.
     */
    public static void setOaid(String value, boolean limited) {
        oaid = value;
        oaidLimited = limited;
    }

    public static JSONObject createBaseJson(Context context, String appid, String what,
                                            String accountId, String channelId) throws Exception {
        JSONObject contextJson = new JSONObject();
        contextJson.put("_deviceid", CommonUtil.getDeviceID(context));
        // Reads the id that updateBdid stores under "bdid".
        contextJson.put("_bdid", SDKSpTool.GetString(context, Tracking.XML_CACHE, "bdid", SDKConst.STR_UNKNOWN));
        contextJson.put("_oaid", oaid);
        contextJson.put("_oaid_limited", oaidLimited);
        contextJson.put("_channelid", channelId);
        contextJson.put("_ryos", SDKConst.ry_sdk_name);
        contextJson.put("_ryosversion", Build.VERSION.RELEASE);
        contextJson.put("_model", Build.MODEL);
        contextJson.put("_sdkversion", SDKConst.ry_sdk_version);
        // Creation time on the server's clock: device time 1,000,000 ms with a stored offset of
        // -2,000 gives 998,000.
        contextJson.put("_create_timestamp", serverTime(context));

        JSONObject json = new JSONObject();
        json.put("appid", appid);
        json.put("what", what);
        json.put("who", accountId);
        json.put("context", contextJson);
        return json;
    }

    public static void putMacAddress2Json(JSONObject json, Context context) {
        String mac = SDKConst.STR_UNKNOWN;
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // Any failure, such as a missing Wi-Fi service, leaves STR_UNKNOWN.
            mac = wifi.getConnectionInfo().getMacAddress();
        } catch (Exception e) {
        }
        put(json, "_mac", mac == null ? SDKConst.STR_UNKNOWN : mac);
    }

    /**
     * The time the event is sent.
     */
    public static void putTimeStamp2Json(JSONObject json, Context context) {
        put(json, "_timestamp", serverTime(context));
    }

    private static void put(JSONObject json, String key, Object value) {
        JSONObject contextJson = json.optJSONObject("context");
        try {
            // Events without a context object are left unchanged, and put errors are swallowed.
            if (contextJson != null) {
                contextJson.put(key, value);
            }
        } catch (Exception e) {
        }
    }

    private static long serverTime(Context context) {
        // Called separately for creation time and send time, so the two differ by how long the
        // event waited.
        return System.currentTimeMillis() + SDKSpTool.GetLong(context, Tracking.XML_INTERVAL, Tracking.KEY_INTERVAL);
    }
}
