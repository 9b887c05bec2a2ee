/* Stand-in for the push SDK's entry point and its service. Init starts the push daemon through
   ServiceStrategy; PushService fetches messages from the push API at ApiHost and hands each
   arrival, and the tap on its notification, to the listeners set here. The badge number goes on
   those notifications while the badge is enabled. */
package com.bytedance.push;

import android.app.Application;
import android.content.Context;

import com.bytedance.common.push.utility.Logger;
import com.ss.android.push.daemon.DaemonConfig;
import com.ss.android.push.daemon.strategy.ServiceStrategy;

public class BDPush {
    private static final BDPush service = new BDPush();
    static int appId;
    static String channel;
    private final ServiceStrategy daemon = new ServiceStrategy();
    private OnPushClickListener clickListener;
    private OnPushArriveListener arriveListener;
    private boolean redBadgeEnabled;
    private int redBadgeNumber;

    public static void initOnApplication(Application application, int appId, String channel, boolean debug) {
        Logger.setDebugEnabled(debug);
        BDPush.appId = appId;
        BDPush.channel = channel;
        service.daemon.startDaemon(application, daemonConfig());
    }

    /**
     * PushService works in the app's process; DaemonService, in its own process, keeps it running.
     */
    static DaemonConfig daemonConfig() {
        return new DaemonConfig(new DaemonConfig.ProcessConfig(PushService.class.getName()),
                new DaemonConfig.ProcessConfig(DaemonService.class.getName()));
    }

    public static BDPush getService() {
        return service;
    }

    public synchronized void setOnPushClickListener(OnPushClickListener listener) {
        clickListener = listener;
    }

    public synchronized void setOnPushArriveListener(OnPushArriveListener listener) {
        arriveListener = listener;
    }

    public synchronized void enableRedBadgeWithDefaultStrategy(Context context, boolean enable) {
        redBadgeEnabled = enable;
    }

    public synchronized void setRedBadgeNumber(Context context, int number) {
        redBadgeNumber = number;
    }

    synchronized OnPushClickListener clickListener() {
        return clickListener;
    }

    synchronized OnPushArriveListener arriveListener() {
        return arriveListener;
    }

    synchronized int badgeNumber() {
        return redBadgeEnabled ? redBadgeNumber : 0;
    }
}
