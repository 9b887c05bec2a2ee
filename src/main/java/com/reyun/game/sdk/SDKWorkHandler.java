/*
 * Runs posted tasks on one background Looper thread per business type, so callers never block on
 * the work itself. The constructor starts a thread that prepares a Looper and builds the Handler
 * on it. Until that thread has set the handler, posts fall back to a fresh thread per task.
 * clearTasks drops pending tasks, removes this instance from the registry and quits its looper, so
 * a later getInstance for the same type builds a new worker.
 */
package com.reyun.game.sdk;

import android.os.Handler;
import android.os.Looper;

import com.reyun.game.sdk.SDKConst.BusinessType;

import java.util.Enumeration;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 异步事件队列
 *      负责调用Handler的Post方法代替Thread，保证异步方法的安全
 */
public class SDKWorkHandler {

    /**
     * Registry of workers keyed by business type; an entry is added on the first request for a
     * type and removed only by clearTasks.
     */
    private static ConcurrentHashMap<BusinessType, SDKWorkHandler> sHandlers = new ConcurrentHashMap<BusinessType, SDKWorkHandler>();
    private Thread mWorkThread = null;
    /**
     * Set on the worker thread and read on posting threads; it stays null until the worker has run
     * Looper.prepare.
     */
    private Handler mWorkHandler = null;

    public SDKWorkHandler() {
        mWorkThread = new Thread(){
            @Override
            public void run() {
                Looper.prepare();
                // Bound to this thread's looper, so tasks posted through it run one at a time, in
                // order, on this thread.
                mWorkHandler = new Handler(Looper.myLooper());
                // Blocks here until clearTasks calls quit on this looper, after which the thread
                // ends.
                Looper.loop();
            }
        };
        mWorkThread.start();
    }

    public static SDKWorkHandler getInstance(BusinessType type) {
        synchronized (SDKWorkHandler.class) {
            if (sHandlers == null) {
                sHandlers = new ConcurrentHashMap<BusinessType, SDKWorkHandler>();
            }
        }

        // A type is given a worker only once; later calls return the stored one.
        if (sHandlers.containsKey(type) == false) {
            sHandlers.put(type, new SDKWorkHandler());
        }
        return sHandlers.get(type);
    }

    public void postRunnableSafely(Runnable r) {
        if (mWorkHandler == null) {
            // Before the handler exists, the task runs on its own thread and may overlap tasks
            // queued on the looper.
            new Thread(r).start();
        } else {
            mWorkHandler.post(r);
        }
    }

    public void postRunnableWithDelaySafely(final Runnable r, final long delayMillis) {
        if (mWorkHandler == null) {
            new Thread() {
                @Override
                public void run() {
                    try {
                        // An interrupt ends the wait early, but the task still runs.
                        Thread.sleep(delayMillis);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    r.run();
                }
            }.start();
        } else {
            mWorkHandler.postDelayed(r, delayMillis);
        }
    }

    public void clearTasks() {
        if (mWorkHandler != null) {
            // A null token removes every pending callback and message of this handler.
            mWorkHandler.removeCallbacksAndMessages(null);

            try {
                if (sHandlers != null) {
                    // The map is keyed by type, so this instance is found by identity to remove
                    // its entry.
                    for (Enumeration<BusinessType> keys = sHandlers.keys(); keys.hasMoreElements();) {
                        BusinessType key = keys.nextElement();
                        SDKWorkHandler handler = sHandlers.get(key);
                        if (handler == this) {
                            sHandlers.remove(key);
                            break;
                        }
                    }
                }
                // Ends Looper.loop on the worker so its thread exits; any exception here is
                // ignored.
                mWorkHandler.getLooper().quit();
            } catch (Exception e) {
            }
        }
    }

}
