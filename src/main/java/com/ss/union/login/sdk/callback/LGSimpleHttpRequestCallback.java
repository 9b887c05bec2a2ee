package com.ss.union.login.sdk.callback;

/**
 * Result of a simple server request.
 */
public interface LGSimpleHttpRequestCallback<T> {
    void onSuccess(T result);

    void onError(int code, String message);
}
