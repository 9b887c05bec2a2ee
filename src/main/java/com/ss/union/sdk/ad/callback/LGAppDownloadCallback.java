package com.ss.union.sdk.ad.callback;

/**
 * Download progress of the app an ad promotes, as forwarded by the ad wrappers.
 */
public interface LGAppDownloadCallback {

    void onIdle();

    void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadFinished(long totalBytes, String fileName, String appName);

    void onInstalled(String fileName, String appName);
}
