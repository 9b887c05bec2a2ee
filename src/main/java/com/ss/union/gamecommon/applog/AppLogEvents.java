/*
 * Message types placed on the queue that EventUploader drains one at a time.
 */
package com.ss.union.gamecommon.applog;

import org.json.JSONArray;

/**
 * 日志日志上传体系中涉及到的一些事件定义
 */
public class AppLogEvents {
    public static abstract class EventBase {
    }

    /**
     * 日志刷新事件
     */
    public static class FlushEvent extends EventBase {
        /**
         * When this is already true, the uploader skips the flush without reading the database.
         */
        public volatile boolean flushed = false;
        public SessionInfo info;
    }

    /**
     * 插队上传一批日志的事件
     */
    public static class OaidEvent extends EventBase {
        /**
         * Its batch goes straight to the batch upload URL and is never written to the local event
         * store.
         */
        public EventBatch batch;
    }

    /**
     * Event 批量日志
     */
    public static class EventBatch {
        public JSONArray events; // 待上传事件
        public long timestamp;
    }

    /**
     * 基础信息
     */
    public static class SessionInfo {
        public long id;
        public long userId;
        public long timestamp;

        public String label;
        public String category;
        public String tag;
        public long num;
        public long value;

        public String extJson;
        public boolean isBackgroundReport;
    }
}
