package com.ss.union.gamecommon.util;

import android.content.Context;

/**
 * Holds the application context for device look-ups; ready once init has run.
 */
public class DeviceManager {

    private static final DeviceManager instance = new DeviceManager();

    /**
     * Volatile, so a context set by init on one thread is seen by isReady on others.
     */
    private volatile Context context;

    public static void init(Context context) {
        if (context != null) {
            // Keeps the application context so that no activity is held. A null context leaves the
            // earlier one in place.
            instance.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public static DeviceManager getInstance() {
        return instance;
    }

    public boolean isReady() {
        return context != null;
    }
}
