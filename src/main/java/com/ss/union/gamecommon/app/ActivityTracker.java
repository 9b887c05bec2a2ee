/*
 * Keeps an ordered list of live activities for the process so that other code can ask for the most
 * recently added one or finish them all. The single instance is built lazily with double-checked
 * locking. Its constructor first seeds the list by reading the framework's internal activity map
 * through reflection, then registers itself for application lifecycle callbacks. After that, each
 * created activity is appended at the end, and an activity leaves the list when it pauses while
 * finishing or when it is destroyed.
 */
package com.ss.union.gamecommon.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.ss.union.sdk.base.ActivityHolder;
import com.ss.union.sdk.debug.DebugLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    private List<Activity> activities;
    /**
     * volatile so the double-checked locking in init sees a fully built instance.
     */
    private static volatile ActivityTracker instance;


    private ActivityTracker(Context context) {
        if (context == null) throw new IllegalArgumentException("context must not null");
        activities = collectActivities();
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(this);
    }


    /**
     * Only the first call builds the instance; later calls ignore their context.
     */
    public static void init(Context context) {
        if (instance == null) {
            synchronized (ActivityTracker.class) {
                if (instance == null) {
                    instance = new ActivityTracker(context);
                }
            }
        }
    }

    public static ActivityTracker getInstance() {
        if (instance == null) {
            // Falls back to the context held by ActivityHolder when init was never called.
            init(ActivityHolder.getContext());
        }
        return instance;
    }

    public Activity getTopActivity() {
        Activity activity = null;
        if (activities.size() > 0) {
            // The last element is the most recently added activity; an empty list yields null.
            activity = activities.get(activities.size() - 1);
            DebugLog.debug("LGActivityManager", "getTopActivity: " + activity);
        }

        return activity;
    }

    /*
     * ActivityLifecycleCallbacks
     */

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Finishing activities are dropped at pause, before onActivityDestroyed arrives for them.
        if (activity.isFinishing()) {
            activities.remove(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // The contains check makes this a no-op for activities already removed at pause.
        if (activities.contains(activity)) {
            activities.remove(activity);
        }
    }

    /**
     * Calls ActivityThread.currentActivityThread() and reads its mActivities map by reflection,
     * then takes each record's activity field. Any failure prints the stack trace and returns what
     * was gathered so far, possibly an empty list, so the tracker still starts.
     */
    public List<Activity> collectActivities() {
        List<Activity> activities = new LinkedList<>();
        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Method method = activityThreadClass.getDeclaredMethod("currentActivityThread");
            method.setAccessible(true);
            Object activityThread = method.invoke(null);
            Field mActivitiesField = activityThreadClass.getDeclaredField("mActivities");
            mActivitiesField.setAccessible(true);
            Map<?, ?> mActivities = (Map<?, ?>) mActivitiesField.get(activityThread);
            for (Map.Entry entry : mActivities.entrySet()) {
                Object value = entry.getValue();
                Class activityRecordClass = value.getClass();
                Field activityField = activityRecordClass.getDeclaredField("activity");
                activityField.setAccessible(true);
                Activity activity = (Activity) activityField.get(value);
                activities.add(activity);
            }
        } catch (Throwable e) {
            e.printStackTrace();

        }
        return activities;
    }

    /**
     * Calls finish on each tracked activity; the list itself is not changed here, and entries
     * leave it through the pause and destroy callbacks.
     */
    public void finishAll() {
        if (activities != null) {
            for (Activity activity : activities) {
                activity.finish();
            }
        }
    }
}
