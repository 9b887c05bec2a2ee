package com.ss.union.login.sdk.login.onekey.callback;

/**
 * Result of the carrier one-key login.
 */
public interface OneKeyLoginCallback {
    void onLoginSuccess(com.bytedance.sdk.account.a.d.b response);

    /**
     * code is text; LoginErrorHelper.toErrorCode turns it into a number.
     */
    void onLoginFail(String code, String message);
}
