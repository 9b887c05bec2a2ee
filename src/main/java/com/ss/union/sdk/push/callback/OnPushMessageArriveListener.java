package com.ss.union.sdk.push.callback;

import android.content.Context;

/**
 * Told when a push message arrives; runs on the main thread.
 */
public interface OnPushMessageArriveListener {
    /**
     * msgType, title, content, extra and msgId match the click listener's arguments.
     */
    void onPushArrive(Context context, int msgType, String title, String content, String extra, String openUrl, long msgId);
}
