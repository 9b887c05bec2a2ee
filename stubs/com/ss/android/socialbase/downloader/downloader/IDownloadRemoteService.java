/*
 * Stand-in for the downloader library's AIDL interface of its download service, with its Stub.
 * The stand-in runs in one process, so the Stub is a plain Binder and nothing is marshalled.
 */
package com.ss.android.socialbase.downloader.downloader;

import android.app.Notification;
import android.os.Binder;
import android.os.RemoteException;

import com.ss.android.socialbase.downloader.depend.IAidlDownloadCallback;
import com.ss.android.socialbase.downloader.depend.IAidlDownloadListener;
import com.ss.android.socialbase.downloader.depend.IAidlFileProvider;
import com.ss.android.socialbase.downloader.depend.IAidlNotificationClickCallback;
import com.ss.android.socialbase.downloader.depend.IAidlProcessCallback;
import com.ss.android.socialbase.downloader.model.AidlDownloadTask;
import com.ss.android.socialbase.downloader.model.DownloadChunk;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import java.util.List;

public interface IDownloadRemoteService {

    void tryDownload(AidlDownloadTask config) throws RemoteException;

    void pause(int downloadId) throws RemoteException;

    void setWifiRequired(int id, boolean isWifiRequired) throws RemoteException;

    boolean isDownloading(int id) throws RemoteException;

    void resume(int id) throws RemoteException;

    void restart(int id) throws RemoteException;

    void pauseAll() throws RemoteException;

    long getCurBytes(int id) throws RemoteException;

    int getStatus(int id) throws RemoteException;

    boolean isDownloaded(int id) throws RemoteException;

    DownloadInfo getDownloadInfo(int id) throws RemoteException;

    List<DownloadInfo> getDownloadInfosByName(String name) throws RemoteException;

    List<DownloadChunk> getDownloadChunks(int id) throws RemoteException;

    int getDownloadId(String url, String name) throws RemoteException;

    DownloadInfo getDownloadInfoByUrl(String url, String name) throws RemoteException;

    List<DownloadInfo> getActiveDownloadInfos(String url) throws RemoteException;

    List<DownloadInfo> getDownloadedDownloadInfos(String url) throws RemoteException;

    List<DownloadInfo> getFailedDownloadInfos(String url) throws RemoteException;

    void setUnsupportedList(List<String> unsupported) throws RemoteException;

    void setSucceededList(List<String> success) throws RemoteException;

    void setDumpEnabled(int id, boolean dumpEnabled) throws RemoteException;

    void setDebugEnabled(int id, boolean debug) throws RemoteException;

    void clearDownloadData(int id) throws RemoteException;

    void removeDownloadListener(int id, int eventType, IAidlDownloadListener config, int oldStatus, boolean allowOverride) throws RemoteException;

    void addDownloadListener(int id, int eventType, IAidlDownloadListener config, int oldStatus, boolean allowOverride) throws RemoteException;

    void setDownloadListener(int id, int eventType, IAidlDownloadListener config, int statusCode, boolean interrupted, boolean write) throws RemoteException;

    boolean updateDownloadInfo(DownloadInfo downloadInfo) throws RemoteException;

    void startForeground(int id, Notification notification) throws RemoteException;

    void stopForeground(boolean enabled) throws RemoteException;

    boolean isServiceForeground() throws RemoteException;

    void setDownloadTimeout(int id, long timeout) throws RemoteException;

    boolean isServiceReady() throws RemoteException;

    List<DownloadInfo> getUnfinishedDownloadInfos(String url) throws RemoteException;

    boolean canResume(int id) throws RemoteException;

    void restartDelayed(int id) throws RemoteException;

    boolean isInitialized() throws RemoteException;

    void setTaskEnabled(int id, boolean enable) throws RemoteException;

    int getTaskState(int id) throws RemoteException;

    void addDownloadChunk(DownloadChunk chunk) throws RemoteException;

    boolean saveDownloadInfo(DownloadInfo downloadInfo) throws RemoteException;

    boolean removeDownloadInfo(int id) throws RemoteException;

    void removeAllDownloadChunks(int id) throws RemoteException;

    void updateDownloadChunk(int id, int chunkIndex, long chunkCursor) throws RemoteException;

    void updateSubDownloadChunk(int id, int chunkIndex, int subChunkIndex, long chunkCursor) throws RemoteException;

    void updateSubDownloadChunkIndex(int id, int chunkIndex, int subChunkIndex, int flag) throws RemoteException;

    boolean removeDownloadTaskData(int id) throws RemoteException;

    void startService() throws RemoteException;

    void updateDownloadChunks(int id, List<DownloadChunk> chunks) throws RemoteException;

    void syncDownloadChunks(int id, List<DownloadChunk> chunks) throws RemoteException;

    void setProcessCallback(IAidlProcessCallback info) throws RemoteException;

    void setMobileNetEnabled(int id, int mobileNetEnable) throws RemoteException;

    IAidlNotificationClickCallback getNotificationClickCallback(int id) throws RemoteException;

    IAidlDownloadCallback getDownloadCallback(int id) throws RemoteException;

    void setNotificationClickCallback(int id, IAidlNotificationClickCallback notificationClickCallback) throws RemoteException;

    IAidlFileProvider getFileProvider(int id) throws RemoteException;

    /**
     * Unlike a Stub made by the AIDL tool, this one has no asInterface and no onTransact, and the
     * interface does not extend IInterface. A binder handed out by a service therefore cannot be
     * turned back into this interface, and incoming transactions fall to Binder's default
     * handling.
     */
    abstract class Stub extends Binder implements IDownloadRemoteService {
    }
}
