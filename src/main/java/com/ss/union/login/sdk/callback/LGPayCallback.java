package com.ss.union.login.sdk.callback;

/**
 * Result of a payment; code 0 is success.
 */
public interface LGPayCallback {
    void onPayResult(int code, String message);
}
