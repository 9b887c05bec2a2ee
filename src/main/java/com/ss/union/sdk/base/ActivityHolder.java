package com.ss.union.sdk.base;

import android.app.Activity;
import android.content.Context;

import com.ss.union.gamecommon.app.ActivityTracker;

import java.lang.ref.WeakReference;

/**
 * Holds the application context and the activity the SDK was started with.
 */
public class ActivityHolder {

    private static Context appContext;
    /**
     * Weak, so the held activity can still be garbage collected once it is destroyed.
     */
    private static WeakReference<Activity> activityRef;

    public static void init(Context context) {
        if (context == null) {
            return;
        }
        // Falls back to the given context itself when it has no application context.
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // A non-activity context leaves any earlier activity reference in place.
        if (context instanceof Activity) {
            activityRef = new WeakReference<>((Activity) context);
        }
    }

    /**
     * The activity passed to init while it lives, else the current top activity.
     */
    public static Activity getActivity() {
        Activity activity = activityRef != null ? activityRef.get() : null;
        return activity != null ? activity : getCurrent();
    }

    /**
     * The most recently created activity that is still open.
     */
    public static Activity getCurrent() {
        // appContext is null only before init, when activityRef is null too, so this returns null.
        if (appContext == null) {
            return activityRef != null ? activityRef.get() : null;
        }
        return ActivityTracker.getInstance().getTopActivity();
    }

    /**
     * All four getters return the same application context, and all are null before init.
     */
    public static Context getContext() {
        return appContext;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static Context get() {
        return appContext;
    }

    public static Context getInstance() {
        return appContext;
    }
}
