/*
 * Fixed account-switch errors, each pairing an error code with the message handed to the game.
 */
package com.ss.union.login.sdk.result;

/**
 * Error results of an account switch, handed to the game.
 */
public enum LGAccountSwitchResult {
    /**
     * -1004 is the same error code that closing a login or switch page puts in its activity
     * result.
     */
    CANCEL_SWITCH(-1004, "用户取消切换帐号"),
    UN_LOGIN(-4001, "当前未登录，无须切换帐号");

    private final int error_code;
    private final String error_msg;

    LGAccountSwitchResult(int errorCode, String errorMsg) {
        this.error_code = errorCode;
        this.error_msg = errorMsg;
    }

    public int getError_code() {
        return error_code;
    }

    public String getError_msg() {
        return error_msg;
    }
}
