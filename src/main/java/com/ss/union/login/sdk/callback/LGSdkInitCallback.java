package com.ss.union.login.sdk.callback;

/**
 * Called once the SDK has finished initialising.
 */
public interface LGSdkInitCallback {
    void onInitSuccess();
}
