package com.ss.union.gamecommon.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A Handler that hands each message to a callback it holds weakly, so a pending message does not
 * keep the callback's owner alive.
 */
public class CallbackHelper extends Handler {

    public interface Callback2 {
        void handleMsg(Message msg);
    }

    private final WeakReference<Callback2> callbackRef;

    /**
     * Binds to the calling thread's looper, which must exist. The caller must keep a strong
     * reference to the callback, or messages are dropped once it is collected.
     */
    public CallbackHelper(Callback2 callback) {
        callbackRef = new WeakReference<>(callback);
    }

    public CallbackHelper(Looper looper, Callback2 callback) {
        super(looper);
        callbackRef = new WeakReference<>(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        Callback2 callback = callbackRef.get();
        // After the callback is collected, messages are dropped without notice.
        if (callback != null && msg != null) {
            callback.handleMsg(msg);
        }
    }
}
