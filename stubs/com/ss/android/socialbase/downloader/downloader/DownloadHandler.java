/*
 * Stand-in for the downloader library's DownloadHandler, the download engine that the download
 * service hands each call to.
 */
package com.ss.android.socialbase.downloader.downloader;

import android.app.Notification;

import com.ss.android.socialbase.downloader.constants.ListenerType;
import com.ss.android.socialbase.downloader.depend.IAidlDownloadCallback;
import com.ss.android.socialbase.downloader.depend.IAidlFileProvider;
import com.ss.android.socialbase.downloader.depend.IAidlNotificationClickCallback;
import com.ss.android.socialbase.downloader.depend.IAidlProcessCallback;
import com.ss.android.socialbase.downloader.depend.IDownloadListener;
import com.ss.android.socialbase.downloader.model.DownloadChunk;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.model.DownloadTask;

import java.util.List;

public interface DownloadHandler {

    void tryDownload(DownloadTask task);

    void pause(int id);

    void setWifiRequired(int id, boolean wifiRequired);

    boolean isDownloading(int id);

    void resume(int id);

    void restart(int id);

    void pauseAll();

    long getCurBytes(int id);

    int getStatus(int id);

    boolean isDownloaded(int id);

    DownloadInfo getDownloadInfo(int id);

    List<DownloadInfo> getDownloadInfosByName(String name);

    List<DownloadChunk> getDownloadChunks(int id);

    int getDownloadId(String url, String name);

    DownloadInfo getDownloadInfoByUrl(String url, String name);

    List<DownloadInfo> getActiveDownloadInfos(String url);

    List<DownloadInfo> getDownloadedDownloadInfos(String url);

    List<DownloadInfo> getFailedDownloadInfos(String url);

    List<DownloadInfo> getUnfinishedDownloadInfos(String url);

    void setUnsupportedList(List<String> unsupported);

    void setSucceededList(List<String> succeeded);

    void setDumpEnabled(int id, boolean dumpEnabled);

    void setDebugEnabled(int id, boolean debug);

    void clearDownloadData(int id);

    void removeDownloadListener(int id, int eventType, IDownloadListener listener, ListenerType type, boolean allowOverride);

    void addDownloadListener(int id, int eventType, IDownloadListener listener, ListenerType type, boolean allowOverride);

    void setDownloadListener(int id, int eventType, IDownloadListener listener, ListenerType type, boolean interrupted, boolean write);

    boolean updateDownloadInfo(DownloadInfo info);

    void startForeground(int id, Notification notification);

    void stopForeground(boolean force, boolean removeNotification);

    boolean isServiceForeground();

    void setDownloadTimeout(int id, long timeout);

    boolean isServiceReady();

    boolean canResume(int id);

    void restartDelayed(int id);

    boolean isInitialized();

    void addDownloadChunk(DownloadChunk chunk);

    boolean saveDownloadInfo(DownloadInfo info);

    boolean removeDownloadInfo(int id);

    void removeAllDownloadChunks(int id);

    void updateDownloadChunk(int id, int chunkIndex, long offset);

    void updateSubDownloadChunk(int id, int chunkIndex, int subChunkIndex, long offset);

    void updateSubDownloadChunkIndex(int id, int chunkIndex, int subChunkIndex, int flag);

    boolean removeDownloadTaskData(int id);

    void startService();

    void updateDownloadChunks(int id, List<DownloadChunk> chunks);

    void syncDownloadChunks(int id, List<DownloadChunk> chunks);

    void setProcessCallback(IAidlProcessCallback callback);

    void setMobileNetEnabled(int id, int mobileNetEnabled);

    IAidlNotificationClickCallback getNotificationClickCallback(int id);

    IAidlDownloadCallback getDownloadCallback(int id);

    void setNotificationClickCallback(int id, IAidlNotificationClickCallback callback);

    IAidlFileProvider getFileProvider(int id);
}
