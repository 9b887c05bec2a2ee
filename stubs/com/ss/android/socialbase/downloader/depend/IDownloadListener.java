/*
 * Stand-in for the downloader library's local download listener, the form the download handler
 * calls: it hears each change of a download's status or progress.
 */
package com.ss.android.socialbase.downloader.depend;

import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

public interface IDownloadListener {

    /** failure is set only when the download has just failed. */
    void onStatusChanged(DownloadInfo info, BaseException failure);
}
