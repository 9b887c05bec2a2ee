package com.reyun.tracking.common;

import com.reyun.game.sdk.Tracking;

import org.json.JSONArray;

import java.util.HashMap;
import java.util.Map;

/**
 * The battery levels sampled since the last flush, sent as the event "electricityDataEvent".
 */
public class DeviceStats {

    /**
     * Package-private, for the battery classes of this package.
     */
    static float batteryLevel;

    public static JSONArray batteryLevels = new JSONArray();

    static long lastBatteryFlushTime;

    public static void flushBatteryLevels() {
        Map<String, Object> extra = new HashMap<String, Object>();
        extra.put("levels", batteryLevels);
        // Swapped before sending, so levels sampled from now on start a new batch and are not sent
        // twice.
        batteryLevels = new JSONArray();
        Tracking.setEvent("electricityDataEvent", extra);
    }
}
