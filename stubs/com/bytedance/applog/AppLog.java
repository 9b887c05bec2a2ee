/*
 * Stand-in for the AppLog analytics SDK. There is no analytics server: init makes a device id and
 * an install id once, keeps them in SharedPreferences and tells the observers; each event is kept
 * with its params in `events` and logged. An observer added once the ids are known hears them on the
 * main looper, as the SDK tells late observers. The phone maker's OAID service is not here, so an OAID
 * observer is told that there is none.
 */
package com.bytedance.applog;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppLog {
    private static final String TAG = "AppLog";
    private static final SecureRandom RANDOM = new SecureRandom();

    /** Each event as {"event": name, "params": params}, oldest first. */
    public static final List<JSONObject> events = new ArrayList<>();

    private static final List<IDataObserver> observers = new CopyOnWriteArrayList<>();
    private static volatile InitConfig config;
    private static volatile String did = "";
    private static volatile String iid = "";
    private static volatile HashMap<String, Object> header = new HashMap<>();

    public static void init(Context context, InitConfig initConfig) {
        synchronized (AppLog.class) {
            if (config != null) {
                return;
            }
            config = initConfig;
            SharedPreferences prefs = context.getApplicationContext()
                    .getSharedPreferences("applog_stand_in", Context.MODE_PRIVATE);
            did = prefs.getString("device_id", "");
            iid = prefs.getString("install_id", "");
            if (did.isEmpty() || iid.isEmpty()) {
                did = newId();
                iid = newId();
                prefs.edit().putString("device_id", did).putString("install_id", iid).apply();
            }
        }
        log("init app " + initConfig.appId + " channel " + initConfig.channel + " did " + did
                + " iid " + iid);
        for (IDataObserver observer : observers) {
            observer.onIdLoaded(did, iid, "");
        }
    }

    public static void onEventV3(String event, JSONObject params) {
        JSONObject kept = new JSONObject();
        try {
            kept.put("event", event);
            kept.put("params", params);
        } catch (JSONException e) {
            log("event not kept: " + e);
            return;
        }
        synchronized (events) {
            events.add(kept);
        }
        log("event " + kept + " header " + header);
    }

    /** Keeps a "launch" event naming the page that came to the front. */
    public static void onResume(Activity activity) {
        JSONObject params = new JSONObject();
        try {
            params.put("page", activity.getClass().getName());
        } catch (JSONException ignored) {
        }
        onEventV3("launch", params);
    }

    public static String getDid() {
        return did;
    }

    public static String getIid() {
        return iid;
    }

    public static String getAid() {
        InitConfig current = config;
        return current == null ? "" : current.appId;
    }

    public static void addDataObserver(final IDataObserver observer) {
        observers.add(observer);
        if (!did.isEmpty()) {
            final String knownDid = did;
            final String knownIid = iid;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    observer.onIdLoaded(knownDid, knownIid, "");
                }
            });
        }
    }

    public static void removeDataObserver(IDataObserver observer) {
        observers.remove(observer);
    }

    public static void setOaidObserver(IOaidObserver observer) {
        observer.onOaidLoaded(new IOaidObserver.Oaid(null));
    }

    public static void setHeaderInfo(HashMap<String, Object> info) {
        header = new HashMap<>(info);
    }

    private static String newId() {
        long digits = (RANDOM.nextLong() & Long.MAX_VALUE) % 9000000000000000L;
        return String.valueOf(1000000000000000L + digits);
    }

    private static void log(String message) {
        InitConfig current = config;
        if (current != null && current.logger != null) {
            current.logger.a(message, null);
        } else {
            Log.i(TAG, message);
        }
    }
}
