package com.ss.union.sdk.push.callback;

import android.content.Context;
import android.net.Uri;

/**
 * Told when the user taps a push notification; runs on the main thread.
 */
public interface OnNotificationClickListener {
    /**
     * Same arguments as an arrival, except that uri takes the place of openUrl.
     */
    void onNotificationClick(Context context, int msgType, String title, String content, String extra, Uri uri, long msgId);
}
