package com.ss.union.sdk.push.callback;

import android.content.Context;

/**
 * What the game can do with push: hear notification clicks and arrivals, set the icon badge, ask
 * whether notifications are on, and open the app.
 */
public interface IPushService {
    void setOnPushClickListener(OnNotificationClickListener listener);

    void setOnPushArriveListener(OnPushMessageArriveListener listener);

    void enableRedBadgeWithDefaultStrategy(Context context, boolean enable);

    void setRedBadgeNumber(Context context, int redPointNums);

    /**
     * Lets the game check whether the user allows notifications before it relies on push.
     */
    boolean notificationPermissionEnable(Context context);

    void startLaunchActivity(Context context);
}
