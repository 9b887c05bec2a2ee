/*
 * Record of a notification click, holding the click listener's arguments so they can be passed on
 * once that listener is set.
 */
package com.ss.union.sdk.push.entity;

import android.content.Context;
import android.net.Uri;

/**
 * A notification click; uri is the only extra it carries over PushEntity.
 */
public class PushClickEntity extends PushEntity {
    public Uri uri;

    /**
     * Takes msgId before uri, while OnNotificationClickListener passes uri before msgId, so
     * callers must reorder the arguments.
     */
    public PushClickEntity(Context context, int msgType, String title, String content, String extra, long msgId, Uri uri) {
        super(context, msgType, title, content, extra, msgId);
        this.uri = uri;
    }

    @Override
    public String toString() {
        // Prints the PushEntity field names, so the message type shows as from, the content as
        // text and the extra as imgUrl.
        return "PushClickEntity{" +
                "uri=" + uri +
                ", context=" + context +
                ", from=" + from +
                ", title='" + title + '\'' +
                ", text='" + text + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", msgId=" + msgId +
                '}';
    }
}
