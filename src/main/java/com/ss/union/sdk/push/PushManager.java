/*
 * Entry point for the app's push handling: init reads push settings from resources, starts the
 * BDPush SDK and binds its click and arrive callbacks, and may also start AppLog. Every SDK event
 * goes from those callbacks into one shared PushDispatcher, which hands it to the app's listener
 * or holds it until one is set. App listeners are wrapped so each callback is posted through
 * MainHandler instead of running inside the SDK call. The static debug flag, set during init,
 * decides whether logError and logDebug print anything.
 */
package com.ss.union.sdk.push;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.bytedance.push.BDPush;
import com.bytedance.push.OnPushArriveListener;
import com.bytedance.push.OnPushClickListener;
import com.ss.union.gamecommon.applog.AppLogInitializer;
import com.ss.union.gamecommon.util.MiuiUtils;
import com.ss.union.sdk.base.ui.MainHandler;
import com.ss.union.sdk.push.dispatcher.PushDispatcher;
import com.ss.union.sdk.push.entity.PushParamsEntity;
import com.ss.union.sdk.push.callback.IPushService;
import com.ss.union.sdk.push.callback.OnNotificationClickListener;
import com.ss.union.sdk.push.callback.OnPushMessageArriveListener;

public class PushManager implements IPushService {
    /**
     * Stays false until init reads the debug switch, so logError and logDebug print nothing before
     * init or when the switch is absent. It is static, so the dispatcher and entity classes that
     * log through PushManager share it.
     */
    private static boolean debug = false;
    private PushDispatcher dispatcher = new PushDispatcher();

    private PushManager() {
    }


    /**
     * This uses the lazy holder idiom: SingletonHolder is initialised on the first call, and JVM
     * class initialisation makes every caller see the same instance.
     */
    public static PushManager getInstance() {
        return PushManager.SingletonHolder.instance;
    }


    public static void logError(String msg) {
        if (debug) {
            Log.e("LG_Push", msg);
        }
    }

    public static void logDebug(String msg) {
        if (debug) {
            Log.d("LG_Push", msg);
        }
    }


    /**
     * PushParamsEntity is read first so that debug is set before the remaining log calls. Without
     * push params, neither the push SDK nor AppLog is started.
     */
    public void init(Application application) {
        PushParamsEntity pushParams = new PushParamsEntity(application);

        debug = pushParams.isDebugger;
        // This calls Log.d directly, so it prints even when debug is false.
        Log.d("LG_Push", "push Debug value : " + debug);

        logDebug(pushParams.toString());

        if (!pushParams.hasPushParams) {
            logError("no push params error...");
            return;
        }

        initSdk(application, pushParams.appId, pushParams.channel, pushParams.isDebugger);

        // AppLog is started only in the main process. The push SDK above is started either way.
        if (!MiuiUtils.isMiui(application)) {
            AppLogInitializer.init(application, pushParams.appId, pushParams.channel, pushParams.enablePlaySession);
        }
    }

    @Override
    public void setOnPushClickListener(OnNotificationClickListener listener) {
        // Passing null still installs a non-null wrapper, so the dispatcher treats a listener as
        // set: later clicks are dropped instead of buffered, and the launch activity is no longer
        // started. A held click is replayed at once through the wrapper.
        ClickListenerWrapper wrapper = new ClickListenerWrapper(listener);
        dispatcher.setClickListener(wrapper);
    }

    @Override
    public void setOnPushArriveListener(OnPushMessageArriveListener listener) {
        // Same wrapping as for clicks; a held arrival is replayed at once through the wrapper and
        // then cleared.
        ArriveListenerWrapper wrapper = new ArriveListenerWrapper(listener);
        dispatcher.setArriveListener(wrapper);
    }

    @Override
    public void enableRedBadgeWithDefaultStrategy(Context context, boolean enable) {
        BDPush.getService().enableRedBadgeWithDefaultStrategy(context, enable);
    }

    @Override
    public void setRedBadgeNumber(Context context, int redPointNums) {
        BDPush.getService().setRedBadgeNumber(context, redPointNums);
    }

    @Override
    public boolean notificationPermissionEnable(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }


    @Override
    public void startLaunchActivity(Context context) {
        dispatcher.startLaunchActivity(context);
    }


    /**
     * Integer.parseInt throws for a null or non-numeric appId. The catch logs it and
     * bindPushListeners is skipped, so no SDK events reach the dispatcher.
     */
    private void initSdk(Application application, String appId, String channel, boolean isDebugger) {
        try {
            BDPush.initOnApplication(application, Integer.parseInt(appId), channel, isDebugger);
            bindPushListeners();
            logDebug("init Push Sdk finish...");
        } catch (Exception e) {
            logError("Init Push Sdk Error..." + e.getMessage());
        }
    }


    /**
     * Both SDK callbacks log the current process name and pass the raw fields unchanged to the
     * shared dispatcher; buffering and the launch fallback happen there.
     */
    private void bindPushListeners() {
        BDPush.getService().setOnPushClickListener(new OnPushClickListener() {
            @Override
            public void onPushClick(Context context, int msgType, String title, String content, String extra, Uri uri, long msgId) {
                logDebug("current process : " + MiuiUtils.getCurProcessName(context));
                dispatcher.dispatchClick(context, msgType, title, content, extra, uri, msgId);
            }
        });

        BDPush.getService().setOnPushArriveListener(new OnPushArriveListener() {
            @Override
            public void onPushArrive(Context context, int msgType, String title, String content, String extra, String openUrl, long msgId) {
                logDebug("current process : " + MiuiUtils.getCurProcessName(context));
                dispatcher.dispatchArrive(context, msgType, title, content, extra, openUrl, msgId);
            }
        });
    }


    private static class SingletonHolder {
        static PushManager instance = new PushManager();
    }


    /**
     * Defers each arrival to MainHandler, so the app listener runs later from that handler's queue
     * rather than inside the SDK callback. With a null wrapped listener, the event is silently
     * dropped.
     */
    private static class ArriveListenerWrapper implements OnPushMessageArriveListener {
        private OnPushMessageArriveListener listener;

        public ArriveListenerWrapper(OnPushMessageArriveListener listener) {
            this.listener = listener;
        }

        @Override
        public void onPushArrive(final Context context, final int msgType, final String title, final String content,
                                 final String extra, final String openUrl, final long msgId) {
            MainHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onPushArrive(context, msgType, title, content, extra, openUrl, msgId);
                    }
                }
            });
        }
    }


    /**
     * Same deferral as ArriveListenerWrapper, applied to notification clicks.
     */
    private static class ClickListenerWrapper implements OnNotificationClickListener {
        private OnNotificationClickListener listener;

        public ClickListenerWrapper(OnNotificationClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onNotificationClick(final Context context, final int msgType, final String title, final String content,
                                        final String extra, final Uri uri, final long msgId) {
            MainHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onNotificationClick(context, msgType, title, content, extra, uri, msgId);
                    }
                }
            });
        }
    }


}
