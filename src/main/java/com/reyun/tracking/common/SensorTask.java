package com.reyun.tracking.common;

import org.json.JSONArray;

/**
 * Sends the samples a listener holds when the task is made, so a session's last samples go out
 * although the new session clears them.
 */
public class SensorTask implements Runnable {

    private final JSONArray samples;

    public SensorTask(SensorListener listener) {
        // Captures the array itself, not the recorder. A later clear or flush replaces the
        // recorder's array but leaves this one.
        this.samples = listener.recorder == null ? null : listener.recorder.samples;
    }

    @Override
    public void run() {
        MotionRecorder.send(samples);
    }
}
