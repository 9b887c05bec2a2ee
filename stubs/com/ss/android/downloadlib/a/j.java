/*
 * Stand-in for the download library's global state (obfuscated as com.ss.android.downloadlib.a.j):
 * the download service, once the downloader is set up.
 */
package com.ss.android.downloadlib.a;

import com.ss.android.socialbase.downloader.downloader.IDownloadRemoteService;

public class j {
    private static volatile IDownloadRemoteService downloadService;

    public static void a(IDownloadRemoteService service) {
        downloadService = service;
    }

    /** Null until the downloader is set up. */
    public static IDownloadRemoteService b() {
        return downloadService;
    }
}
