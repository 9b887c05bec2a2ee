package com.ss.union.sdk.realname.callback;

/**
 * Real-name status of the device.
 */
public interface LGCheckDeviceRealNameCallback {
    /**
     * isAdult comes together with realNameValid, and only on success.
     */
    void onSuc(boolean realNameValid, boolean isAdult);

    void onFail(int code, String message);
}
