/*
 * Counts down whole seconds from a wall-clock start time. It reports the remaining count to the
 * listener once on start, then about once a second through CallbackHelper messages with what 101,
 * until it reaches zero. stop removes pending 101 messages, and restart calls stop before
 * recomputing, so two tick chains never run at once.
 */
package com.ss.union.login.sdk.util;

import android.os.Message;

import com.ss.union.gamecommon.util.CallbackHelper;

public final class CountDownTimer implements CallbackHelper.Callback2 {
    private long startTime;

    private long remainingSeconds;

    private long durationSeconds;

    private CallbackHelper handler;

    private CountDownListener listener;

    public CountDownTimer(long startTime, int durationSeconds, CountDownListener listener) {
        this.startTime = startTime;
        this.durationSeconds = durationSeconds;
        this.listener = listener;
        handler = new CallbackHelper(this);
    }

    public void start() {
        // Example: a 60-second duration started 12.5 s ago gives 60 - 12500/1000 = 60 - 12 = 48,
        // because integer division drops the fraction.
        remainingSeconds = durationSeconds - (System.currentTimeMillis() - startTime) / 1000;
        if (remainingSeconds <= 0) {
            remainingSeconds = 0;
        } else {
            handler.sendEmptyMessageDelayed(101, 1000);
        }

        notifyListener();
    }

    public void stop() {
        handler.removeMessages(101);
    }

    public void restart(long startTime, int durationSeconds) {
        stop();

        this.startTime = startTime;
        this.durationSeconds = durationSeconds;

        start();
    }

    @Override
    public void handleMsg(Message msg) {
        // Each tick subtracts one instead of rereading the clock, so late messages make the count
        // fall behind real time.
        remainingSeconds = remainingSeconds - 1;

        if (remainingSeconds <= 0) {
            remainingSeconds = 0;
        } else {
            handler.sendEmptyMessageDelayed(101, 1000);
        }

        notifyListener();
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onTick(remainingSeconds);
        }
    }

    public interface CountDownListener {
        void onTick(long remainingSeconds);
    }
}
