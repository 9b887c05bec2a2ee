package com.ss.union.login.sdk.module.user.callback;

/**
 * Told when the nickname page has closed, so the caller can go on.
 */
public interface UserActionCallback {
    void onComplete();
}
