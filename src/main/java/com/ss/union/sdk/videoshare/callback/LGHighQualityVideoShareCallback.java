package com.ss.union.sdk.videoshare.callback;

/**
 * Outcome of sharing the server's high-quality video.
 */
public interface LGHighQualityVideoShareCallback {
    void onSuccess();

    void onFail(int code, String message);
}
