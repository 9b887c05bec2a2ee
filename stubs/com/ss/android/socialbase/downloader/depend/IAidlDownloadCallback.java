/*
 * Stand-in for the downloader library's AIDL interface IAidlDownloadCallback. Only its type crosses the
 * service here: nothing in one process calls it.
 */
package com.ss.android.socialbase.downloader.depend;

public interface IAidlDownloadCallback {
}
