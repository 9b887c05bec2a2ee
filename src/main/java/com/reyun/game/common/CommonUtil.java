/*
 * Static helpers the game SDK shares: input checks that fall back to defaults and log warnings,
 * readers of device identity, network and app facts, and switches for the battery and gyroscope
 * sampling. Identity readers catch their own failures and return SDKConst.STR_UNKNOWN instead, so
 * building an event does not stop on a missing permission or service. The gyroscope pair keeps its
 * listener and manager in two static fields under the class lock. startCheckSensorEvent fills
 * them, and sendGyroDataAndRelease sends the pending samples, unregisters and clears them, after
 * which a new start can register again. Debug and info logs print only in debug mode, while
 * warnings and errors always print.
 */
package com.reyun.game.common;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.TrafficStats;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.reyun.game.sdk.SDKConst;
import com.reyun.game.sdk.SDKWorkHandler;
import com.reyun.game.sdk.Tracking;
import com.reyun.game.utils.SDKActivityLifecycleCallbacks;
import com.reyun.tracking.common.BatteryReporter;
import com.reyun.tracking.common.DeviceStats;
import com.reyun.tracking.common.SensorListener;
import com.reyun.tracking.common.SensorTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;

/**
 * Helpers of the game SDK: checks, device facts, logs, and the battery and motion checks.
 */
public class CommonUtil {
    /**
     * Fallback the lookups below return when a value cannot be read, so callers compare against
     * this one constant.
     */
    private static final String STR_UNKNOWN = SDKConst.STR_UNKNOWN;

    /**
     * Set only together with sensorListener, so unregistering uses the same manager the listener
     * was registered with.
     */
    private static SensorManager sensorManager;
    /**
     * Non-null exactly while a gyroscope listener is registered; it stops a second registration.
     */
    private static SensorListener sensorListener;

    /**
     * An app key is 32 hexadecimal digits.
     */
    public static boolean checkAppid(String appid) {
        // matches() needs the whole string to fit, so 32 hex digits pass while 31, 33 or any
        // non-hex character fail; null fails without throwing.
        return appid != null && appid.matches("[0-9a-fA-F]{32}");
    }

    /**
     * Returns the default, and logs the warning, when the value is null or blank.
     */
    public static String checkStringValue(String value, String defaultValue, String warnMsg) {
        // Whitespace-only text counts as missing, so "  " gives the default; any other value is
        // returned untrimmed.
        if (value == null || value.trim().length() == 0) {
            printWarningLog(SDKConst.TAG, warnMsg);
            return defaultValue;
        }
        return value;
    }

    /**
     * Null when every key is usable, else the first key that is null or blank.
     */
    public static String checkMapsKey(Map<String, Object> map) {
        if (map == null) {
            return null;
        }
        for (String key : map.keySet()) {
            if (key == null || key.trim().length() == 0) {
                // A null key comes back as the text "null" and a blank key as itself, so a
                // non-null result always means a bad key.
                return String.valueOf(key);
            }
        }
        return null;
    }

    /**
     * Puts the map's entries into the event's "context" object.
     */
    public static void AddMapToJSONObject(Map<String, Object> map, JSONObject json) throws JSONException {
        if (map == null) {
            return;
        }
        // Throws JSONException when the event has no "context" object; map keys already present
        // there overwrite those fields.
        JSONObject context = json.getJSONObject("context");
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            // wrap turns collections, maps and arrays into their JSON forms before they are
            // stored.
            context.put(entry.getKey(), JSONObject.wrap(entry.getValue()));
        }
    }

    public static String md5(String text) {
        try {
            // A null text or an unavailable algorithm is caught below and gives STR_UNKNOWN.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xFF makes the signed byte non-negative, so byte -1 prints as "ff"
                // and byte 10 as "0a", always two digits and 32 in all.
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            return STR_UNKNOWN;
        }
    }

    public static boolean checkPermissions(Context context, String permission) {
        // A null context counts as not granted.
        return context != null
                && context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static String getPackageName(Context context) {
        String name = context == null ? null : context.getPackageName();
        return name == null ? STR_UNKNOWN : name;
    }

    /**
     * The name of the running process with this pid, or null when it is not found.
     */
    public static String getProcessName(Context context, int pid) {
        // The context must not be null; the first running process entry with a matching pid gives
        // the name.
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null && manager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }

    /**
     * The IMEI where the app may read it, else the Android ID.
     */
    @SuppressWarnings("deprecation")
    public static String getDeviceID(Context context) {
        String id = null;
        try {
            // The IMEI is tried first and only with READ_PHONE_STATE granted; a null or empty
            // result falls through to the Android ID.
            if (checkPermissions(context, "android.permission.READ_PHONE_STATE")) {
                id = telephony(context).getDeviceId();
            }
            if (id == null || id.length() == 0) {
                id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        } catch (Exception e) {
            // Any exception, from either lookup, makes the result STR_UNKNOWN without trying the
            // other one.
            id = null;
        }
        return id == null || id.length() == 0 ? STR_UNKNOWN : id;
    }

    /**
     * The second slot's IMEI.
     */
    public static String getImei2(Context context) {
        String id = null;
        try {
            // getImei(int) exists only from API 26, so older devices get STR_UNKNOWN; slot indexes
            // start at 0, so 1 is the second slot.
            if (Build.VERSION.SDK_INT >= 26 && checkPermissions(context, "android.permission.READ_PHONE_STATE")) {
                id = telephony(context).getImei(1);
            }
        } catch (Exception e) {
            id = null;
        }
        // Unlike getDeviceID, an empty string is returned as it is.
        return id == null ? STR_UNKNOWN : id;
    }

    /**
     * The MEID of a CDMA phone.
     */
    public static String getMeid(Context context) {
        String id = null;
        try {
            // Same API 26 and permission gate as getImei2; any exception gives STR_UNKNOWN.
            if (Build.VERSION.SDK_INT >= 26 && checkPermissions(context, "android.permission.READ_PHONE_STATE")) {
                id = telephony(context).getMeid();
            }
        } catch (Exception e) {
            id = null;
        }
        return id == null ? STR_UNKNOWN : id;
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Gives the install a new backup device id, which every event then carries.
     */
    public static void updateBdid(Context context) {
        // A fresh random UUID replaces any earlier value under "bdid", the key createBaseJson
        // reads into _bdid; commit writes before returning.
        context.getSharedPreferences(Tracking.XML_CACHE, Context.MODE_PRIVATE).edit()
                .putString("bdid", UUID.randomUUID().toString()).commit();
    }

    public static JSONArray getDeviceIps() {
        JSONArray ips = new JSONArray();
        try {
            // If the interface list is null or a lookup throws, the catch keeps whatever addresses
            // were already added, possibly none.
            for (NetworkInterface face : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(face.getInetAddresses())) {
                    // Only loopback is skipped, so IPv6 and link-local addresses are listed too.
                    if (!address.isLoopbackAddress()) {
                        ips.put(address.getHostAddress());
                    }
                }
            }
        } catch (Exception e) {
        }
        return ips;
    }

    /**
     * Bytes received and sent since boot, on all networks.
     */
    public static long getNetflow(Context context) {
        return TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();
    }

    public static long getNetflowMobile(Context context) {
        return TrafficStats.getMobileRxBytes() + TrafficStats.getMobileTxBytes();
    }

    public static long getNetflowWifi(Context context) {
        // Wi-Fi traffic is derived as all traffic minus mobile traffic: 5,000 bytes in total and
        // 1,200 on mobile give 3,800.
        return getNetflow(context) - getNetflowMobile(context);
    }

    /**
     * The pages the user has opened in this run.
     */
    public static JSONArray getActions() {
        // Copies the current key set into a new array, so later page visits do not change the
        // result.
        return new JSONArray(SDKActivityLifecycleCallbacks.durationMap.keySet());
    }

    /**
     * Package names of the apps the user installed.
     */
    public static JSONArray getInstalledApplications(Context context) {
        JSONArray list = new JSONArray();
        for (ApplicationInfo info : context.getPackageManager().getInstalledApplications(0)) {
            // Apps with FLAG_SYSTEM are left out, and updated system apps keep that flag.
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                list.put(info.packageName);
            }
        }
        return list;
    }

    /**
     * Samples the battery on the worker of this type, every 3 minutes.
     */
    public static void startCheckBatteryHandler(SDKConst.BusinessType type, Context context) {
        // Each call posts another reporter to the worker for this business type, and nothing here
        // stops a second call from starting a second one.
        SDKWorkHandler worker = SDKWorkHandler.getInstance(type);
        worker.postRunnableSafely(new BatteryReporter(context, worker));
    }

    /**
     * Listens to the gyroscope for the motion samples.
     */
    public static synchronized void startCheckSensorEvent(Context context) {
        SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // A missing sensor service or a device without a gyroscope ends the call with nothing
        // registered, and a later release then does nothing.
        Sensor gyroscope = manager == null ? null : manager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        if (gyroscope == null || sensorListener != null) {
            return;
        }
        // Both statics are set under the class lock that sendGyroDataAndRelease also holds, so a
        // start and a release never interleave.
        sensorManager = manager;
        sensorListener = new SensorListener();
        manager.registerListener(sensorListener, gyroscope, SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * Sends the motion samples not yet sent and stops listening.
     */
    public static synchronized void sendGyroDataAndRelease() {
        if (sensorListener == null) {
            return;
        }
        // Unregistering first stops new samples before the task takes the listener's sample array.
        sensorManager.unregisterListener(sensorListener);
        // run() is called directly, so the samples are sent on the calling thread before this
        // method returns.
        new SensorTask(sensorListener).run();
        // Clearing the field lets the next startCheckSensorEvent register a new listener.
        sensorListener = null;
    }

    /**
     * Sends the battery levels not yet sent.
     */
    public static void sendEleDataAndRelease() {
        // An empty array sends no event.
        if (DeviceStats.batteryLevels.length() > 0) {
            DeviceStats.flushBatteryLevels();
        }
    }

    public static void printLog(String tag, String msg) {
        // Debug and info output is dropped unless SDKConst.DebugMode is set.
        if (SDKConst.DebugMode) {
            Log.d(tag, msg);
        }
    }

    public static void logi(String tag, String msg) {
        if (SDKConst.DebugMode) {
            Log.i(tag, msg);
        }
    }

    public static void printWarningLog(String tag, String msg) {
        // Warnings and errors are printed in every mode.
        Log.w(tag, msg);
    }

    public static void printErrLog(String tag, String msg) {
        Log.e(tag, msg);
    }
}
