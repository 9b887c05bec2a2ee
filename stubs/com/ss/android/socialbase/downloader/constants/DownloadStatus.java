/*
 * Stand-in for the downloader library's DownloadStatus: the statuses a download passes through in
 * the cache, and which of them count as running or failed.
 */
package com.ss.android.socialbase.downloader.constants;

public class DownloadStatus {
    public static final int QUEUED = 1;
    public static final int PREPARE = 2;
    public static final int DOWNLOADING = 3;
    public static final int RETRY_PENDING = 4;
    public static final int COMPLETING = 5;
    public static final int FAILED = -1;
    public static final int PAUSED = -2;
    public static final int SUCCEEDED = -3;

    /** Queued, preparing, downloading, waiting to retry or completing. */
    public static boolean isDownloading(int status) {
        return status > 0;
    }

    public static boolean isFailed(int status) {
        return status == FAILED;
    }
}
