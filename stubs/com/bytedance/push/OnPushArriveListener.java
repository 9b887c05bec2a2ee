/* Stand-in for the push SDK's listener for an arrived push message. */
package com.bytedance.push;

import android.content.Context;

public interface OnPushArriveListener {
    void onPushArrive(Context context, int msgType, String title, String content, String extra, String openUrl, long msgId);
}
