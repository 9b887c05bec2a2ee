/*
 * Carries the outcome of an SDK call as an error number plus optional success and error messages.
 * Each instance has its own table of default messages for the five built-in error numbers.
 * getErrMsg prefers an explicitly set message and falls back to that table.
 */
package com.ss.union.sdk.common.result;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class GameSDKResult {
    public static final String ERRMSG_SUCCESS = "成功";
    public static final String ERRMSG_USER_CANCEL = "您好，您已取消操作";
    public static final String ERRMSG_UNKNOWN = "系统错误，请稍后再试";
    public static final String ERRMSG_PARAMS_ERROR = "参数错误";
    public static final String ERRMSG_SDK_HAS_NOT_INITIALIZED = "SDK还未初始化完成";

    public static final int ERRNO_SUCCESS = 0;
    public static final int ERRNO_USER_CANCEL = -1004;
    public static final int ERRNO_UNKNOWN = -202;
    public static final int ERRNO_PARAMS_ERROR = -203;
    public static final int ERRNO_SDK_HAS_NOT_INITIALIZED = -204;
    private String sucMsg;
    private String errMsg;
    /**
     * This defaults to 0, which equals ERRNO_SUCCESS, so a result that never had setErrno called
     * reads as success.
     */
    private int errno;
    /**
     * Filled in the constructor; being protected, subclasses can reach it to add their own codes.
     */
    protected Map<Integer, String> map;

    public GameSDKResult() {
        map = new HashMap<>();
        map.put(ERRNO_SUCCESS, ERRMSG_SUCCESS);
        map.put(ERRNO_USER_CANCEL, ERRMSG_USER_CANCEL);
        map.put(ERRNO_UNKNOWN, ERRMSG_UNKNOWN);
        map.put(ERRNO_PARAMS_ERROR, ERRMSG_PARAMS_ERROR);
        map.put(ERRNO_SDK_HAS_NOT_INITIALIZED, ERRMSG_SDK_HAS_NOT_INITIALIZED);
    }

    public void setSucMsg(String sucMsg) {
        this.sucMsg = sucMsg;
    }

    public String getSucMsg() {
        return sucMsg;
    }

    public void setErrno(int errno) {
        this.errno = errno;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public int getErrNo() {
        return errno;
    }

    /**
     * A null or empty errMsg falls through to the table. An errno with no entry, such as 500,
     * returns ERRMSG_UNKNOWN.
     */
    public String getErrMsg() {
        if (!TextUtils.isEmpty(errMsg)) {
            return errMsg;
        }
        String defMsg = map.get(errno);
        return defMsg == null ? ERRMSG_UNKNOWN : map.get(errno);
    }
}
