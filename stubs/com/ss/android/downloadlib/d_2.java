/*
 * Stand-in for the download library's download status monitor (obfuscated as
 * com.ss.android.downloadlib.d_2). The library calls it on each status change of a bound download;
 * the base logs failures, and an app's subclass may watch more.
 */
package com.ss.android.downloadlib;

import android.util.Log;

import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

public class d_2 {

    public void a(DownloadInfo info, BaseException failure, int status) {
        if (failure != null) {
            Log.w("DownloadStatus", "download " + info.getId() + " failed with status " + status, failure);
        }
    }
}
