/*
 * Samples the battery charge every three minutes and collects the readings in the shared
 * DeviceStats state. Each run registers a receiver for the sticky ACTION_BATTERY_CHANGED broadcast
 * to read the current charge, and appends level divided by scale to DeviceStats.batteryLevels.
 * Once 30 minutes have passed since the last flush, it flushes and resets the array. It then
 * unregisters the receiver and reposts itself on the tracker.
 */
package com.reyun.tracking.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.reyun.game.sdk.SDKWorkHandler;

import org.json.JSONArray;

public final class BatteryReporter implements Runnable {

    final Context context;

    final SDKWorkHandler tracker;

    private BroadcastReceiver batteryReceiver;

    public BatteryReporter(Context context, SDKWorkHandler tracker) {
	this.context = context;
	this.tracker = tracker;
	this.batteryReceiver = new BatteryReceiver(this);
    }

    public void run() {
	Intent batteryStatus = null;
	try {
	    batteryStatus = this.context.registerReceiver(this.batteryReceiver,
		    new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	} catch (Exception e) {

	}
	// If registration throws or returns null, the task is not reposted, so the three-minute loop
	// ends here.
	if (null != batteryStatus) {
	    int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL,
		    0);
	    int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE,
		    1);
	    // For example, level 45 and scale 100 give 0.45; the default scale of 1 applies when the
	    // extra is missing.
	    float batteryLevel = level * 1.0f / scale;
	    // A stored level of 0 means no reading yet, so the reading is recorded without a
	    // flush-time check.
	    if (DeviceStats.batteryLevel == 0) {
		DeviceStats.batteryLevel = batteryLevel;
		try {
		    DeviceStats.batteryLevels.put(DeviceStats.batteryLevel);
		} catch (Exception e) {

		}
	    } else {
		DeviceStats.batteryLevel = batteryLevel;
		try {
		    DeviceStats.batteryLevels.put(DeviceStats.batteryLevel);
		} catch (Exception e) {

		}
		long nowTime = System.currentTimeMillis();
		// 1800 * 1000 ms is 30 minutes between flushes.
		if (nowTime - DeviceStats.lastBatteryFlushTime >= 1800 * 1000) {
		    DeviceStats.flushBatteryLevels();
		    DeviceStats.lastBatteryFlushTime = System.currentTimeMillis();
		    DeviceStats.batteryLevels = new JSONArray();
		}
	    }
	    this.context.unregisterReceiver(this.batteryReceiver);
	    // 3 * 60 * 1000 = 180000 ms, three minutes until the next reading.
	    this.tracker.postRunnableWithDelaySafely(this, 3L * 60 * 1000);
	}
    }
}
