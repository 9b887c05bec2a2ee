/*
 * Stand-in for the downloader library's DownloadCache, the store of downloads and their chunks that
 * the download handler keeps its records in.
 */
package com.ss.android.socialbase.downloader.downloader;

import com.ss.android.socialbase.downloader.model.DownloadChunk;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import java.util.List;

public interface DownloadCache {

    DownloadInfo prepareDownload(int downloadId);

    DownloadInfo getDownloadInfo(int downloadId);

    List<DownloadInfo> getInfosByName(String string);

    List<DownloadInfo> getActiveInfosByUrl(String str);

    List<DownloadInfo> getDownloadedInfosByUrl(String str);

    List<DownloadInfo> getFailedInfosByUrl(String str);

    List<DownloadChunk> getChunks(int downloadId);

    void removeChunks(int downloadId);

    void addChunk(DownloadChunk downloadChunk);

    void onChunkChanged(DownloadChunk downloadChunk);

    void updateChunkProgress(int id, int chunkIndex, long downloadBytes);

    void updateSubChunkProgress(int id, int chunkIndex, int subChunkIndex, long downloadBytes);

    void onSubChunkChanged(int id, int chunkIndex, int subChunkIndex, int status);

    DownloadInfo setInfoPriority(int id, int priority);

    boolean putInfo(DownloadInfo info);

    boolean removeInfo(int downloadId);

    boolean removeInfoAndChunks(int downloadId);

    void clearAll();

    DownloadInfo markDownloading(int downloadId, long totalBytes, String etag, String finalUrl);

    DownloadInfo markRetryPending(int downloadId, long currentBytes);

    DownloadInfo markFailed(int downloadId, long currentBytes);

    DownloadInfo markCompleting(int downloadId);

    DownloadInfo markDownloaded(int downloadId, long totalBytes);

    DownloadInfo markPaused(int downloadId, long currentBytes);

    DownloadInfo markQueued(int downloadId);

    DownloadInfo markConflict(int downloadId);

    boolean isPersistent();

    boolean isRemoteCache();

    void saveInfo(DownloadInfo info);

    void replaceChunks(int downloadId, List<DownloadChunk> newChunks);

    void onChunksSaved(int downloadId, List<DownloadChunk> chunks);
}
