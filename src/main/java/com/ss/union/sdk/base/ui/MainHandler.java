/*
 * Lazy singleton that posts Runnables to the main thread's Looper. The Holder class creates the
 * single instance the first time getInstance is called, and the JVM's class initialization keeps
 * that thread-safe without locks.
 */
package com.ss.union.sdk.base.ui;

import android.os.Handler;
import android.os.Looper;

/**
 * 主线程Handler
 */
public class MainHandler {

    private Handler handler;

    public static MainHandler getInstance() {
        return Holder.INSTANCE;
    }

    private MainHandler() {
        // Bound to the main Looper, so posts run on the UI thread whichever thread calls post.
        this.handler = new Handler(Looper.getMainLooper());
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    private static class Holder {
        private static final MainHandler INSTANCE = new MainHandler();
    }

}
