package com.ss.union.login.sdk.login.onekey.callback;

/**
 * Result of the carrier lookup of the masked phone number.
 */
public interface PhoneAuthCallback {
    void onAuthSuccess(String phone, String netType);

    void onAuthFail(String code, String message);

    void onTimeout();
}
