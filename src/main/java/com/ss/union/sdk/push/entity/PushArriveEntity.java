/*
 * Holds one push arrival, adding openUrl to the fields kept by PushEntity, so PushDispatcher can
 * store it until an arrive listener is set; toString feeds the replay debug log.
 */
package com.ss.union.sdk.push.entity;

import android.content.Context;

public class PushArriveEntity extends PushEntity {
    public String openUrl;


    public PushArriveEntity(Context context, int msgType, String title, String content, String extra, long msgId, String openUrl) {
        super(context, msgType, title, content, extra, msgId);
        this.openUrl = openUrl;
    }

    @Override
    public String toString() {
        return "PushArriveEntity{" +
                "openUrl='" + openUrl + '\'' +
                ", context=" + context +
                ", from=" + from +
                ", title='" + title + '\'' +
                ", text='" + text + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", msgId=" + msgId +
                '}';
    }
}
