/*
 * Stand-in for the downloader library's AidlConverter, which turns the service's binder types into
 * local ones and back. In one process a task's record passes as it is, a binder listener is wrapped
 * as a local one, and the callbacks that nothing here calls are handed on unchanged.
 */
package com.ss.android.socialbase.downloader.utils;

import android.os.RemoteException;
import android.util.Log;

import com.ss.android.socialbase.downloader.depend.IAidlDownloadCallback;
import com.ss.android.socialbase.downloader.depend.IAidlDownloadListener;
import com.ss.android.socialbase.downloader.depend.IAidlFileProvider;
import com.ss.android.socialbase.downloader.depend.IAidlNotificationClickCallback;
import com.ss.android.socialbase.downloader.depend.IAidlProcessCallback;
import com.ss.android.socialbase.downloader.depend.IDownloadListener;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.AidlDownloadTask;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.model.DownloadTask;

public class AidlConverter {

    public static DownloadTask toDownloadTask(AidlDownloadTask task) {
        return task == null ? null : new DownloadTask(task.getDownloadInfo());
    }

    public static IDownloadListener toDownloadListener(IAidlDownloadListener listener) {
        return listener == null ? null : new LocalDownloadListener(listener);
    }

    public static IAidlProcessCallback toProcessCallback(IAidlProcessCallback callback) {
        return callback;
    }

    public static IAidlNotificationClickCallback toNotificationClickCallback(IAidlNotificationClickCallback callback) {
        return callback;
    }

    public static IAidlNotificationClickCallback toAidlNotificationClickCallback(IAidlNotificationClickCallback callback) {
        return callback;
    }

    public static IAidlDownloadCallback toAidlDownloadCallback(IAidlDownloadCallback callback) {
        return callback;
    }

    public static IAidlFileProvider toAidlFileProvider(IAidlFileProvider provider) {
        return provider;
    }

    /** Equal for the same binder listener, so a listener added once can be removed again. */
    private static class LocalDownloadListener implements IDownloadListener {
        private final IAidlDownloadListener remote;

        LocalDownloadListener(IAidlDownloadListener remote) {
            this.remote = remote;
        }

        @Override
        public void onStatusChanged(DownloadInfo info, BaseException failure) {
            try {
                remote.onStatusChanged(info, failure);
            } catch (RemoteException e) {
                Log.w("AidlConverter", "download listener is gone", e);
            }
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof LocalDownloadListener && ((LocalDownloadListener) other).remote.equals(remote);
        }

        @Override
        public int hashCode() {
            return remote.hashCode();
        }
    }
}
