/*
 * Builds JSON payloads for analytics and debug events and hands them to DeviceInfo. The report
 * overloads all funnel into reportEventAll, filling unset fields with null or zero, and
 * reportEventAll adds only fields that are non-empty or nonzero. Debug events take a separate
 * path: buildDebugEvent shapes an object, sendDebugEvent wraps it in a one-item array, and
 * sendBatch forwards it only while GameSdkManager reports debug enabled. A fixed set of click and
 * download event names and a table of negative error codes with message keys are kept as static
 * data.
 */
package com.ss.union.login.sdk.util;

import android.text.TextUtils;
import android.util.SparseArray;

import com.ss.union.game.sdk.GameSdkManager;
import com.ss.union.sdk.common.device.DeviceInfo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventReporter {
    /**
     * Filled once when the class loads; because the set is public and mutable, other code can add
     * names to it.
     */
    public static final Set<String> CLICK_EVENTS = new HashSet<>();

    static {
        CLICK_EVENTS.add("click_start");
        CLICK_EVENTS.add("click_pause");
        CLICK_EVENTS.add("click_continue");
        CLICK_EVENTS.add("click_install");
        CLICK_EVENTS.add("click_open");

        CLICK_EVENTS.add("download_finish");
        CLICK_EVENTS.add("download_failed");
        CLICK_EVENTS.add("install_finish");

        CLICK_EVENTS.add("install_window_show");

        // downloadmanage 点击事件：点击 item
        CLICK_EVENTS.add("click_item");
        CLICK_EVENTS.add("click_delete");
    }

    /**
     * Each overload passes null for absent strings and 0 for absent code and duration.
     * reportEventAll omits exactly those values, so leaving an argument out gives the same payload
     * as passing it empty.
     */
    public static void reportEvent(String tag, String eventType, String eventTypeValue) {
        reportEventValue(tag, eventType, eventTypeValue, null);
    }

    public static void reportEventValue(String tag, String eventType, String eventTypeValue, String eventValue) {
        reportEventValueCode(tag, eventType, eventTypeValue, eventValue, 0);
    }

    public static void reportEventValueCode(String tag, String eventType, String eventTypeValue, String eventValue, int errorCode) {
        reportEventValueCodeDuration(tag, eventType, eventTypeValue, eventValue, errorCode, 0);
    }

    public static void reportEventCode(String tag, String eventType, String eventTypeValue, int errorCode) {
        reportEventValueCodeDuration(tag, eventType, eventTypeValue, null, errorCode, 0);
    }

    public static void reportEventValueCodeDuration(String tag, String eventType, String eventTypeValue,
                                                    String eventValue, int errorCode, long duration) {
        reportEventFull(tag, eventType, eventTypeValue, eventValue, errorCode, duration, null);
    }

    public static void reportEventCodeDuration(String tag, String eventType, String eventTypeValue,
                                               int errorCode, long duration) {
        reportEventFull(tag, eventType, eventTypeValue, null, errorCode, duration, null);
    }

    public static void reportEventFull(String tag, String eventType, String eventTypeValue,
                                       String eventValue, int errorCode, long duration, String logId) {
        reportEventAll(tag, eventType, eventTypeValue, eventValue, errorCode, duration, logId, null);
    }

    public static void reportEventValueLogId(String tag, String eventType, String eventTypeValue,
                                             String eventValue, int errorCode, String logId) {
        reportEventAll(tag, eventType, eventTypeValue, eventValue, errorCode, 0, logId, null);
    }

    public static void reportEventCodeDurationParams(String tag, String eventType, String eventTypeValue,
                                                     int errorCode, long duration, Map<String, Object> params) {
        reportEventAll(tag, eventType, eventTypeValue, null, errorCode, duration, null, params);
    }

    public static void reportEventAll(String tag, String eventType, String eventTypeValue,
                                      String eventValue, int errorCode, long duration, String logId,
                                      Map<String, Object> params) {
        // An empty or null event type drops the event; nothing is sent.
        if (TextUtils.isEmpty(eventType)) {
            return;
        }

        JSONObject extra = new JSONObject();

        try {
            if (!TextUtils.isEmpty(eventTypeValue)) {
                extra.put(BDEventsKey.KEY_EVENT_TYPE_VALUE, eventTypeValue);
            }

            // Zero doubles as "no error", so an error code of 0 never appears in the payload.
            if (errorCode != 0) {
                extra.put(BDEventsKey.KEY_ERROR_CODE, errorCode);
            }

            if (!TextUtils.isEmpty(logId)) {
                extra.put(BDEventsKey.KEY_LOG_ID, logId);
            }

            if (!TextUtils.isEmpty(eventValue)) {
                extra.put(BDEventsKey.KEY_EVENT_VALUE, eventValue);
            }

            // Params are added after the fixed keys, so a param named error_code or logid
            // overwrites that field. Entries with an empty key or a null value are skipped.
            if (params != null && !params.isEmpty()) {
                Iterator<Map.Entry<String, Object>> iterator = params.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, Object> entry = iterator.next();
                    String key = entry.getKey();
                    Object value = entry.getValue();
                    if (!TextUtils.isEmpty(key) && value != null) {
                        extra.put(key, value);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Duration travels as its own argument to DeviceInfo, not inside the extra object.
        DeviceInfo.onEvent(tag, eventType, duration, extra);
    }

    public static void reportEventMap(String eventName, Map<String, String> eventMap) {
        // A null map or an empty name drops the event.
        if (TextUtils.isEmpty(eventName) || eventMap == null) {
            return;
        }
        JSONObject object = new JSONObject();
        try {
            object.put(BDEventsKey.KEY_EVENT_TYPE_VALUE, eventName);

            JSONObject eventMapJson = new JSONObject();

            // Pairs with an empty key or empty value are dropped. For example, {a:"1", b:""}
            // becomes an event_value of {"a":"1"}.
            for (Map.Entry<String, String> entry : eventMap.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                    continue;
                }
                eventMapJson.put(key, value);
            }

            // The nested map is stored as a JSON string, not an object. The event goes out with
            // the game tag, an empty event type and zero duration.
            object.put(BDEventsKey.KEY_EVENT_VALUE, eventMapJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        DeviceInfo.onEvent(BDEventsKey.TAG_GAME, "", 0, object);
    }

    /**
     * 批量发送 debug 埋点信息
     *
     * @param jsonArray debug 埋点
     */
    public static void sendBatch(JSONArray jsonArray) {
        // Every debug path ends here, so nothing debug-related leaves the process unless debug is
        // enabled at send time.
        if (GameSdkManager.getInstance().isDebugEnabled()) {
            DeviceInfo.sendDebugEvents(jsonArray);
        }
    }

    /**
     * 上报 debug 事件
     *
     * @param category 一级类目
     * @param action   子类目
     * @param params   其他属性
     */
    public static void reportDebugEvent(String category, String action, Map<String, Object> params) {
        if (GameSdkManager.getInstance().isDebugEnabled()) {
            JSONObject debugEvent = buildDebugEvent(category, action, params);
            sendDebugEvent(debugEvent);
        }
    }


    /**
     * 构建 debug 事件结构
     *
     * @param category 一级类目
     * @param action   子类目
     * @param params   其他属性
     * @return Debug 数据结构
     */
    public static JSONObject buildDebugEvent(String category, String action, Map<String, Object> params) {
        // category and sub_category appear only when non-empty, and params only when at least one
        // entry survives filtering. tag and event_time are always set, and event_time is
        // wall-clock milliseconds at build time, not send time.
        JSONObject jsonObject = new JSONObject();
        try {
            if (!TextUtils.isEmpty(category)) {
                jsonObject.put("category", category);
            }

            if (!TextUtils.isEmpty(action)) {
                jsonObject.put("sub_category", action);
            }

            JSONObject extra = new JSONObject();
            if (params != null && !params.isEmpty()) {
                Iterator<Map.Entry<String, Object>> iterator = params.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, Object> entry = iterator.next();
                    String key = entry.getKey();
                    Object value = entry.getValue();
                    if (TextUtils.isEmpty(key) || value == null) {
                        continue;
                    }
                    extra.put(key, value);
                }
            }

            if (extra.length() > 0) {
                jsonObject.put("params", extra);
            }
            jsonObject.put("tag", BDEventsKey.TAG_DEBUG);
            jsonObject.put("event_time", System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }


    /**
     * 发送 debug 数据
     *
     * @param jsonObject
     */
    public static void sendDebugEvent(JSONObject jsonObject) {
        // Null is ignored. The object still passes through sendBatch, so the debug check applies
        // again even after reportDebugEvent has checked.
        if (jsonObject != null) {
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(jsonObject);
            sendBatch(jsonArray);
        }
    }

    /**
     * 发送广告事件
     *
     * @param action 事件名称
     * @param codeId 广告位 id
     * @param adType 广告类型
     * @param status 状态
     */
    public static void reportAdEvent(String action, String codeId, String adType, int status) {
        // The check comes first, so no map is built while debug is off.
        if (!GameSdkManager.getInstance().isDebugEnabled()) {
            return;
        }
        Map<String, Object> eventParams = new HashMap<>(3);
        if (!TextUtils.isEmpty(codeId)) {
            eventParams.put("code_id", codeId);
        }

        if (!TextUtils.isEmpty(adType)) {
            eventParams.put("ad_type", adType);
        }

        // A negative status means unset and is left out: status -1 omits the key, while 0 sends
        // status 0.
        if (status >= 0) {
            eventParams.put("status", status);
        }

        EventReporter.reportDebugEvent("ad", action, eventParams);
    }


    /**
     * 抖音错误码
     */
    public static class DouyinErrorCodes {
        /**
         * 普通错误类型
         */
        public static final int COMMON = -1;

        /**
         * 用户点击取消并返回
         */
        public static final int USER_CANCEL = -2;

        /**
         * 发送失败
         */
        public static final int SEND = -3;

        /**
         * 授权失败
         */
        public static final int AUTH_DENIED = -4;

        /**
         * 不支持错误
         */
        public static final int UNSUPPORT = -5;


        /**
         * app 未安装
         */
        public static final int APP_NOT_INSTALL = -1001;


        /**
         * app 不支持授权
         */
        public static final int APP_NOT_SUPPORT_AUTH = -1002;

        /**
         * Maps each negative code to a message key string with int keys and no boxing. get returns
         * null for a code not in the table.
         */
        public static SparseArray<String> CODES;
        static {
            CODES = new SparseArray<>();
            CODES.put(COMMON,"douyin_common_error");
            CODES.put(USER_CANCEL,"douyin_user_cancel_error");
            CODES.put(SEND,"douyin_send_fail");
            CODES.put(AUTH_DENIED,"douyin_auth_denied");
            CODES.put(UNSUPPORT,"douyin_unsupported");
            CODES.put(APP_NOT_INSTALL,"douyin_app_un_installed");
            CODES.put(APP_NOT_SUPPORT_AUTH,"douyin_app_un_sup");

        }
    }

    /**
     * Shared tags and key names for the payloads built above. These are the strings sent out, so
     * renaming a value changes what the receiver sees.
     */
    public static class BDEventsKey {

        /**
         * Debug 日志 Tag
         */
        public static final String TAG_DEBUG = "GAME_DEBUG";

        /**
         * Game 日志 Tag
         */
        public static final String TAG_GAME = "Light_GAME";

        /**
         * 错误码
         */
        public static final String KEY_ERROR_CODE = "error_code";

        /**
         * 事件取值
         */
        public static final String KEY_EVENT_VALUE = "event_value";

        /**
         * 事件属性取值
         */
        public static final String KEY_EVENT_TYPE_VALUE = "event_type_value";
        /**
         * 序列号
         */
        public static final String KEY_LOG_ID = "logid";
    }
}
