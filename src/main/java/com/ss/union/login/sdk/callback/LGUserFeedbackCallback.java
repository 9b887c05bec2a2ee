package com.ss.union.login.sdk.callback;

import com.ss.union.login.sdk.LGException;

/**
 * Result of the user feedback screen.
 */
public interface LGUserFeedbackCallback {
    void onSuccess(String feedbackType, String feedbackContent);

    void onFail(LGException exception);
}
