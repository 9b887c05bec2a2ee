/*
 * Stand-in for the downloader library's AIDL interface of a download listener, the form a listener
 * takes on the service's binder: it hears each change of a download's status or progress.
 */
package com.ss.android.socialbase.downloader.depend;

import android.os.RemoteException;

import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

public interface IAidlDownloadListener {

    /** failure is set only when the download has just failed. */
    void onStatusChanged(DownloadInfo info, BaseException failure) throws RemoteException;
}
