package com.ss.union.sdk.common.device;

import android.content.Context;

import com.bytedance.applog.AppLog;
import com.ss.union.gamecommon.applog.AppLogManager;
import com.ss.union.gamecommon.applog.GameLogDatabase;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.common.db.DatabaseHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The SDK's own event log: device header, event store and upload worker, and the hand-over of
 * the device id to AppData.
 */
public class DeviceInfo extends AppLogManager {

    /**
     * Category sent with every event from onEvent.
     */
    private static final String CATEGORY = "umeng";
    private static volatile DeviceInfo instance;
    /**
     * The three ids are read only when the single instance is built, so they must be set before
     * the first init or getInstance. After that, only update changes the header.
     */
    private static String localAppId;
    private static String appId;
    private static String apChannel;

    private DeviceInfo(Context context) {
        super(context);
        // local_app_id must be in the header before the worker sets up the uploader.
        Map<String, Object> header = new HashMap<>();
        header.put("local_app_id", localAppId);
        header.put("app_id", appId);
        header.put("channel", apChannel);
        addHeaders(header);
        // Started in the constructor, so the worker runs from the moment the instance exists.
        worker = new EventWorker();
        worker.start();
    }

    public static void init(Context context) {
        getInstance(context);
    }

    public static DeviceInfo getInstance(Context context) {
        if (instance == null) {
            synchronized (DeviceInfo.class) {
                if (instance == null) {
                    // Uses the application context so the singleton keeps no activity. A null
                    // context on the first call throws.
                    instance = new DeviceInfo(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public static void setLocalAppId(String id) {
        localAppId = id;
    }

    public static void setAppId(String id) {
        appId = id;
    }

    public static void setApChannel(String channel) {
        apChannel = channel;
    }

    /**
     * AppData hears the device id once AppLog has it.
     */
    public static void setDataProvider(AppData appData) {
        setDidListener(appData);
    }

    public static String getDeviceId() {
        return AppLog.getDid();
    }

    /**
     * Events logged before the device id is known are kept and sent once it arrives.
     */
    public static void onEvent(String tag, String label, long value, JSONObject extra) {
        // Read once into a local so the check and the log use the same instance. Before init there
        // is no instance, so events are cached.
        DeviceInfo info = instance;
        if (info != null && info.hasValidDid()) {
            info.logEvent(CATEGORY, tag, label, value, 0, false, extra);
        } else {
            cacheEvent(CATEGORY, tag, label, value, 0, false, extra);
        }
    }

    public static void sendDebugEvents(JSONArray events) {
        // Before init the events are dropped.
        DeviceInfo info = instance;
        if (info != null) {
            info.logDebugEvent(events);
        }
    }

    /**
     * Lets header fields change after construction, which the static setters cannot do.
     */
    public void update(Map<String, Object> params) {
        addHeaders(params);
    }

    /**
     * Events go to the shared DatabaseHelper singleton.
     */
    @Override
    protected GameLogDatabase getEventStore(Context context) {
        return DatabaseHelper.getInstance(context);
    }
}
