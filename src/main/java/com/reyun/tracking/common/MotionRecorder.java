package com.reyun.tracking.common;

import com.reyun.game.sdk.Tracking;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the 0/1 motion samples of a session; they are sent as the event "gyroDataEvent".
 */
class MotionRecorder {

    JSONArray samples = new JSONArray();

    void addSample(int moved) throws JSONException {
        samples.put(moved);
    }

    /**
     * Sends the samples taken since the last flush.
     */
    void flushSamples() {
        send(samples);
        // The sent array is replaced, not cleared, so a SensorTask holding it keeps its samples.
        samples = new JSONArray();
    }

    /**
     * Drops the samples: a new session begins.
     */
    void clearSamples() {
        samples = new JSONArray();
    }

    static void send(JSONArray samples) {
        // An empty or missing batch sends no event.
        if (samples == null || samples.length() == 0) {
            return;
        }
        Map<String, Object> extra = new HashMap<String, Object>();
        extra.put("samples", samples);
        Tracking.setEvent("gyroDataEvent", extra);
    }
}
