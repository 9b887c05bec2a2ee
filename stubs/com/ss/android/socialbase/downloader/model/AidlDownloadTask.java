/*
 * Stand-in for the downloader library's AidlDownloadTask, a download task in the form that crosses
 * the service's binder: the download's record.
 */
package com.ss.android.socialbase.downloader.model;

public class AidlDownloadTask {
    private final DownloadInfo downloadInfo;

    public AidlDownloadTask(DownloadInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
    }

    public DownloadInfo getDownloadInfo() {
        return downloadInfo;
    }
}
