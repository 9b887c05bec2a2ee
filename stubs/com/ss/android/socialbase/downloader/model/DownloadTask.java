/*
 * Stand-in for the downloader library's DownloadTask, a download task as the download handler takes
 * it: the download's record.
 */
package com.ss.android.socialbase.downloader.model;

public class DownloadTask {
    private final DownloadInfo downloadInfo;

    public DownloadTask(DownloadInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
    }

    public DownloadInfo getDownloadInfo() {
        return downloadInfo;
    }
}
