/*
 * Routes push clicks and arrivals to the app's listeners, holding at most one unhandled event of
 * each kind until a listener is set. dispatchClick and dispatchArrive deliver at once when a
 * listener exists; otherwise they store the event, and the matching setter replays it once and
 * clears it. A click that arrives with no listener also opens the app's launcher activity.
 */
package com.ss.union.sdk.push.dispatcher;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ss.union.sdk.push.PushManager;
import com.ss.union.sdk.push.entity.PushArriveEntity;
import com.ss.union.sdk.push.entity.PushClickEntity;
import com.ss.union.sdk.push.callback.OnNotificationClickListener;
import com.ss.union.sdk.push.callback.OnPushMessageArriveListener;

public class PushDispatcher {
    /**
     * Each kind has a single slot: a second event arriving before a listener is set replaces the
     * first, so only the latest one is replayed.
     */
    private PushClickEntity pendingClick;
    private PushArriveEntity pendingArrive;

    private OnNotificationClickListener clickListener;
    private OnPushMessageArriveListener arriveListener;


    //<editor-fold desc="click">
    public void dispatchClick(Context context, int msgType, String title, String content, String extra, Uri uri, long msgId) {
        if (clickListener != null) {
            clickListener.onNotificationClick(context, msgType, title, content, extra, uri, msgId);
        } else {
            PushManager.logDebug("onNotificationClickListener is null...");
            pendingClick = new PushClickEntity(context, msgType, title, content, extra, msgId, uri);

            // Starting the app lets it register a listener, which then receives the stored click
            // through setClickListener.
            startLaunchActivity(context);
        }
    }

    public void setClickListener(OnNotificationClickListener listener) {
        clickListener = listener;
        if (pendingClick != null) {
            PushManager.logDebug("current notificationClickEntity = " + pendingClick.toString());
            clickListener.onNotificationClick(pendingClick.context, pendingClick.from, pendingClick.title, pendingClick.text, pendingClick.imgUrl, pendingClick.uri, pendingClick.msgId);
            // Cleared after delivery so the event is replayed only once.
            pendingClick = null;
        }
    }
    //</editor-fold>


    //<editor-fold desc="arrive">
    public void dispatchArrive(Context context, int msgType, String title, String content, String extra, String openUrl, long msgId) {
        if (arriveListener != null) {
            arriveListener.onPushArrive(context, msgType, title, content, extra, openUrl, msgId);
        } else {
            PushManager.logDebug("onPushMessageArriveListener is null , wait to process stickyEvent... ");
            // Unlike a click, an arrival does not launch the app; it only waits for
            // setArriveListener.
            pendingArrive = new PushArriveEntity(context, msgType, title, content, extra, msgId, openUrl);
        }
    }

    public void setArriveListener(OnPushMessageArriveListener listener) {
        arriveListener = listener;
        if (pendingArrive != null) {
            PushManager.logDebug("current pushArriveEntity = " + pendingArrive.toString());
            arriveListener.onPushArrive(pendingArrive.context, pendingArrive.from, pendingArrive.title, pendingArrive.text, pendingArrive.imgUrl, pendingArrive.openUrl, pendingArrive.msgId);
            pendingArrive = null;
        }
    }
    //</editor-fold>



    public void startLaunchActivity(Context context) {
        try {
            Intent intent = getLaunchIntent(context, context.getPackageName());
            context.startActivity(intent);
        } catch (Exception e) {
            PushManager.logError("startLaunchActivity error : " + e);
        }
    }


    /**
     * Returns null when the package has no launcher entry; startLaunchActivity then passes null to
     * startActivity, and its catch logs the resulting exception.
     */
    private Intent getLaunchIntent(Context context, String packageName) {
        Intent intent = null;
        try {
            intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent == null) {
                return null;
            } else {
                if (!intent.hasCategory(Intent.CATEGORY_LAUNCHER)) {
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                }

                // Clearing the package leaves the component set by getLaunchIntentForPackage to
                // pick the activity. NEW_TASK is required because context may be an Application
                // rather than an Activity.
                intent.setPackage(null);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                return intent;
            }
        } catch (Exception e) {
            // Any exception returns whatever intent was obtained so far, which may be null.
            return intent;
        }
    }


}
