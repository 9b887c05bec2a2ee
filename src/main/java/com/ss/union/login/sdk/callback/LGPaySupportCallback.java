package com.ss.union.login.sdk.callback;

/**
 * Whether the current user may pay; code 0 means yes.
 */
public interface LGPaySupportCallback {
    void onResponse(int code, String message);
}
