package com.ss.union.sdk.push.entity;

import android.content.Context;

/**
 * One push event held until its listener is set: from is the message type, text the content and
 * imgUrl the extra.
 */
public class PushEntity {
    public Context context;
    public int from;
    public String title;
    public String text;
    public String imgUrl;
    public long msgId;

    /**
     * The arguments are stored as given, with no null checks. The context stays referenced for as
     * long as the entity is held.
     */
    public PushEntity(Context context, int msgType, String title, String content, String extra, long msgId) {
        this.context = context;
        this.from = msgType;
        this.title = title;
        this.text = content;
        this.imgUrl = extra;
        this.msgId = msgId;
    }
}
