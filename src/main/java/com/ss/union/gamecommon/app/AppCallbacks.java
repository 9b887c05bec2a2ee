/*
 * Static holder for three process-wide listener slots: app initialization, activity enter and
 * exit, and activity results. Each slot starts null, so callers of the getters must handle a null
 * result.
 */
package com.ss.union.gamecommon.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class AppCallbacks {

    /**
     * Set through setListener; a later call replaces the listener rather than adding a second one.
     */
    private static AppInitListener listener = null;
    private static ActivityLifecycleListener activityListener = null;
    private static ActivityResultListener resultListener = null;

    public static void setListener(AppInitListener listener) {
        AppCallbacks.listener = listener;
    }

    public static AppInitListener getListener() {
        return listener;
    }

    public static ActivityLifecycleListener getActivityListener() {
        return activityListener;
    }

    public static ActivityResultListener getResultListener() {
        return resultListener;
    }

    public interface AppInitListener {
        void onContextReady(Context context);
    }

    public interface ActivityLifecycleListener {
        void onActivityEnter(Activity activity);
        void onActivityExit(Activity activity);
    }

    public interface ActivityResultListener {
        boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
    }
}
