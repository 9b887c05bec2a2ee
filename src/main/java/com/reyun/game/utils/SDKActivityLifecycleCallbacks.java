/*
 * Measures how long each activity is in the foreground and how long the app session lasts, using
 * activity lifecycle callbacks. activityMap holds every started activity by local class name,
 * flagged true only while it is resumed. durationMap holds each activity's last resume time. On
 * pause, the visible time is sent through Tracking.setPageDuration. When a stop leaves no activity
 * flagged resumed, the time since startMillis is sent through Tracking.setAppDuration and
 * activityMap is cleared, so the next start begins a new session. Both maps are static and shared
 * by every instance.
 */
package com.reyun.game.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.reyun.game.sdk.Tracking;

import java.util.HashMap;

/**
 * @file 注册activity 回调处理类；用于统计页面打开时长，退出时间<br/>
 */
public class SDKActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    
    /**
     * HashMap 数据结构 存放的是activity  是否退出/退出标志位  （true 在前台  false 在后台） <br/>
     */
    public static HashMap<String, Boolean> activityMap = new HashMap<String, Boolean>();
    
    /**
     * HashMap 数据结构 存放的是activity 进入时间 <br/>
     */
    public static HashMap<String, Long> durationMap = new HashMap<String, Long>();

    /**
     * Application 开始时间 <br/>
     */
    private static long startMillis = 0;

    /**
     * SDKActivityLifecycleCallbacks的构造方法<br/>
     * 记录APP的申请开启时间<br/>
     */
    public SDKActivityLifecycleCallbacks(){
        // Marks the session start at registration; a new instance also resets this shared value.
        startMillis = System.currentTimeMillis();
    }
    

    /**
     * activity被创建都会触发的方法<br/>
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }


    /**
     * activity被开启都会执行的方法<br/>
     */
    @Override
    public void onActivityStarted(Activity activity) {
        // An empty map means the last session was reported and cleared, so this start opens a new
        // one.
        if (activityMap.keySet().size() == 0 || startMillis == 0) {
            startMillis = System.currentTimeMillis();
        }

        // A start always records the activity as not resumed; only onActivityResumed sets it true.
        activityMap.put(activity.getLocalClassName(), false);//存储activity是否在前台的状况 true在前台    false在后台
    }
    

    /**
     * activity的onResume都会执行的方法<br/>
     */
    @Override
    public void onActivityResumed(Activity activity) {
        // Only activities already recorded by onActivityStarted are timed.
        if (activityMap.containsKey(activity.getLocalClassName())) {
            activityMap.put(activity.getLocalClassName(), true);

            durationMap.put(activity.getLocalClassName(), System.currentTimeMillis());
        }


    }
    

    /**
     * 启动一个新的activity，则该方法会调用，此时可以理解为，SDKActivityLifecycleCallbacks监听的activity失去焦点了<br/>
     */
    @Override
    public void onActivityPaused(Activity activity) {
        // durationMap is never cleared, so this uses the latest resume time: resumed at 10000 and
        // paused at 13500 reports 3500 ms.
        if (activityMap.containsKey(activity.getLocalClassName()) && durationMap.containsKey(activity.getLocalClassName())) {
            long start = durationMap.get(activity.getLocalClassName());
            Tracking.setPageDuration(activity.getLocalClassName(), System.currentTimeMillis() - start);
        }
    }


    /**
     * activity结束时会执行该方法<br/>
     */
    @Override
    public void onActivityStopped(Activity activity) {
        // Marking the activity false lets allActivityPaused detect that the app has left the
        // foreground.
        if (activityMap.containsKey(activity.getLocalClassName())) {
            activityMap.put(activity.getLocalClassName(), false);
        }

        //当Activities处于暂停状态时，说明应用退出
        if (allActivityPaused(activityMap)) {
            // For example, with startMillis at 1000 and the last stop at 61000, the session
            // reported is 60000 ms.
            long duration = System.currentTimeMillis() - startMillis;
            Tracking.setAppDuration(duration);
            // Clearing the map makes the next onActivityStarted reset startMillis; durationMap is
            // left as it is.
            activityMap.clear();
        }
    }


    /**
     * Returns true for an empty map as well, so a stop with no recorded activities also reports a
     * session.
     */
    private boolean allActivityPaused(HashMap<String, Boolean> activityMap) {
        for (String key : activityMap.keySet()) {
            // Values are only ever stored as true or false, so unboxing here never meets null.
            if (activityMap.get(key)) {
                return false;
            }
        }
        return true;
    }


    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }


    /**
     * activity被销毁调用的方法<br/>
     */
    @Override
    public void onActivityDestroyed(Activity activity) {
    }

}
