/*
 * Turns sensor events into a coarse motion record held in a MotionRecorder. At most once every 3
 * seconds it adds a sample: 1 if the three axis values differ from the previous event and their
 * absolute sum is at least 0.004, otherwise 0. Every 3 minutes it flushes the recorder. Every 30
 * minutes it posts a SensorTask to the Tracking handler and clears the samples. All timers start
 * at the first event and are only checked when events arrive.
 */
package com.reyun.tracking.common;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.util.Log;

import com.reyun.game.sdk.SDKConst;
import com.reyun.game.sdk.SDKWorkHandler;

import org.json.JSONException;

public class SensorListener implements SensorEventListener {

    MotionRecorder recorder;

    private long lastPeriodicTime = 0L;

    private long lastSampleTime = 0L;

    long lastSessionTime = 0L;

    final void schedule() {
	SDKWorkHandler.getInstance(SDKConst.BusinessType.Tracking).postRunnableSafely(
		new SensorTask(this));
    }

    private float lastX;
    private float lastY;
    private float lastZ;

    @Override
    public void onAccuracyChanged(android.hardware.Sensor sensor, int accuracy) {
	Log.e("Sensor", "onAccuracyChanged:" + accuracy);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
	// Zero means not started, so every timer is seeded from the first event and the first sample
	// comes 3 seconds later.
	if (this.lastPeriodicTime == 0) {
	    this.lastPeriodicTime = System.currentTimeMillis();
	}
	if (this.lastSessionTime == 0) {
	    this.lastSessionTime = System.currentTimeMillis();
	}
	if (this.lastSampleTime == 0) {
	    this.lastSampleTime = System.currentTimeMillis();
	}
	if (this.recorder == null) {
	    this.recorder = new MotionRecorder();
	}
	if (System.currentTimeMillis() - this.lastSampleTime >= 3 * 1000) {
	    float x = Math.abs(event.values[0]);
	    float y = Math.abs(event.values[1]);
	    float z = Math.abs(event.values[2]);
	    float k = x + y + z;
	    // For example, values 0.001, -0.002 and 0.0005 give 0.0035, which is below the threshold
	    // and records 0.
	    if (k >= 0.004f) {
		// Uses exact float equality with the values of the previous event, not the previous
		// sample, because lastX, lastY and lastZ are updated on every call.
		if (event.values[0] == lastX && event.values[1] == lastY
			&& event.values[2] == lastZ) {
		    try {
			this.recorder.addSample(0);
		    } catch (JSONException e) {
		    }
		} else {
		    try {
			this.recorder.addSample(1);
		    } catch (JSONException e) {
		    }
		}
	    } else {
		try {
		    this.recorder.addSample(0);
		} catch (JSONException e) {
		}
	    }
	    this.lastSampleTime = System.currentTimeMillis();
	}
	if (System.currentTimeMillis() - this.lastPeriodicTime >= 3 * 60 * 1000) {
	    this.recorder.flushSamples();
	    this.lastPeriodicTime = System.currentTimeMillis();
	}
	if (System.currentTimeMillis() - this.lastSessionTime >= 30 * 60 * 1000) {
	    this.schedule();
	    this.lastSessionTime = System.currentTimeMillis();
	    // The samples are cleared after SensorTask is posted, so every 30-minute window starts
	    // empty.
	    this.recorder.clearSamples();
	}
	this.lastX = event.values[0];
	this.lastY = event.values[1];
	this.lastZ = event.values[2];
    }
}
