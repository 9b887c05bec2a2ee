/*
 * Holds the screen recorder's error codes and, for each instance, adds their messages to the
 * inherited code-to-message map.
 */
package com.ss.union.sdk.videoshare.result;

import com.ss.union.sdk.common.result.GameSDKResult;

/**
 * Result of a screen recording, with the messages of the recorder's own codes.
 */
public class LGScreenRecordResult extends GameSDKResult {
    /**
     * These codes run from -2002 to -2010, apart from the share result's -1001 to -1005 and -3001,
     * so the two storage-permission codes differ.
     */
    public static final int ERRNO_SYSTEM_UNSUPPORTED = -2002;
    public static final int ERRNO_STORAGE_FULL = -2006;
    public static final int ERRNO_TOO_SHORT = -2008;
    public static final int ERRNO_IN_BACKGROUND = -2009;
    public static final int ERRNO_NO_STORAGE_PERMISSION = -2010;

    public String recordFilePath;

    public LGScreenRecordResult() {
        map.put(ERRNO_SYSTEM_UNSUPPORTED, "您好，您的系统版本过低，暂不支持录屏");
        map.put(ERRNO_STORAGE_FULL, "存储空间不足，录屏已停止");
        map.put(ERRNO_TOO_SHORT, "录屏时间过短");
        map.put(ERRNO_IN_BACKGROUND, "录屏时应用切到了后台，录屏已停止");
        map.put(ERRNO_NO_STORAGE_PERMISSION, "未获得存储权限，无法录屏");
    }
}
