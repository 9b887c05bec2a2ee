package com.ss.union.login.sdk.mvp;

/**
 * A view that is handed the callback it reports its user actions to.
 */
public interface MvpView<T> {
    void setCallback(T callback);
}
