/*
 * Reports a real-name check: the validated and adult flags on success, or an LGException on
 * failure.
 */
package com.ss.union.login.sdk.callback;

import com.ss.union.login.sdk.LGException;

/**
 * Result of a real-name verification.
 */
public interface LGRealNameAuthCallback {
    void onSuccess(boolean isIdentifyValidated, boolean isAdult);

    void onFail(LGException exception);
}
