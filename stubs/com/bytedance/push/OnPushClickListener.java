/* Stand-in for the push SDK's listener for a tapped push notification. */
package com.bytedance.push;

import android.content.Context;
import android.net.Uri;

public interface OnPushClickListener {
    void onPushClick(Context context, int msgType, String title, String content, String extra, Uri uri, long msgId);
}
