/*
 * Keeps download records and their chunk lists in two process-local SparseArrays keyed by download
 * id, serving the DownloadCache operations with no storage behind them (isPersistent and
 * isRemoteCache both report false). Records are fetched through getDownloadInfo and then changed
 * in place by the mark methods and setInfoPriority, so anyone already holding a returned
 * DownloadInfo sees the change. Lookups by name or URL scan the whole info array while holding its
 * lock. Chunk lists grow through addChunk, are swapped as a whole by replaceChunks, and have
 * single offsets patched by the progress updaters; clearAll empties both arrays together.
 */
package com.ss.android.socialbase.downloader.impls;

import android.text.TextUtils;
import android.util.SparseArray;

import com.ss.android.socialbase.downloader.constants.DownloadStatus;
import com.ss.android.socialbase.downloader.downloader.DownloadCache;
import com.ss.android.socialbase.downloader.model.DownloadChunk;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Info access synchronizes on downloadInfoMap, while addChunk and removeChunks synchronize on the
 * cache instance; getChunks and the two progress updaters take no lock at all.
 */
public class InMemoryDownloadCache implements DownloadCache {

    /**
     * Maps a download id to its record; every access in this class other than the getter happens
     * inside synchronized(downloadInfoMap).
     */
    private final SparseArray<DownloadInfo> downloadInfoMap = new SparseArray();
    /**
     * Maps a download id to its chunks; when chunks arrive through replaceChunks, a host chunk's
     * sub-chunks sit in the same flat list right after it.
     */
    private final SparseArray<List<DownloadChunk>> chunkListMap = new SparseArray<>();

    /**
     * Returns the live array itself, not a copy, so changes made through it bypass the locks used
     * here.
     */
    public SparseArray<DownloadInfo> getDownloadInfoMap() {
        return this.downloadInfoMap;
    }

    public SparseArray<List<DownloadChunk>> getChunkListMap() {
        return this.chunkListMap;
    }

    @Override
    public DownloadInfo prepareDownload(int downloadId) {
        DownloadInfo info = getDownloadInfo(downloadId);
        if (info != null) {
            info.setStatus(2);
        }
        return info;
    }

    @Override
    public DownloadInfo getDownloadInfo(int downloadId) {
        DownloadInfo info = null;
        synchronized (this.downloadInfoMap) {
            try {
                info = this.downloadInfoMap.get(downloadId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return info;
        }
    }

    @Override
    public List<DownloadInfo> getInfosByName(String string) {
        List<DownloadInfo> list = new ArrayList<DownloadInfo>();
        synchronized (this.downloadInfoMap) {
            try {
                int size = this.downloadInfoMap.size();
                for (int i = 0; i < size; i++) {
                    DownloadInfo info = this.downloadInfoMap.valueAt(i);
                    if (string != null && string.equals(info.getName())) {
                        list.add(info);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    @Override
    public List<DownloadInfo> getActiveInfosByUrl(String str) {
        if (TextUtils.isEmpty(str))
            return null;
        synchronized (this.downloadInfoMap) {
            if (this.downloadInfoMap.size() == 0)
                return null;
            List<DownloadInfo> list = new ArrayList<DownloadInfo>();
            for (int i = 0; i < this.downloadInfoMap.size(); i++) {
                int j = this.downloadInfoMap.keyAt(i);
                DownloadInfo info = this.downloadInfoMap.get(j);
                if (info != null && !TextUtils.isEmpty(info.getUrl()) &&
                        info.getUrl().equals(str) && DownloadStatus.isDownloading(info.getStatus()))
                    list.add(info);
            }
            return list;
        }
    }

    @Override
    public List<DownloadInfo> getDownloadedInfosByUrl(String str) {
        if (TextUtils.isEmpty(str))
            return null;
        synchronized (this.downloadInfoMap) {
            if (this.downloadInfoMap.size() == 0)
                return null;
            List<DownloadInfo> list = new ArrayList<DownloadInfo>();
            for (int i = 0; i < this.downloadInfoMap.size(); i++) {
                int j = this.downloadInfoMap.keyAt(i);
                DownloadInfo info = this.downloadInfoMap.get(j);
                if (info != null && !TextUtils.isEmpty(info.getUrl()) &&
                        info.getUrl().equals(str) && info.getStatus() == -3)
                    list.add(info);
            }
            return list;
        }
    }

    @Override
    public List<DownloadInfo> getFailedInfosByUrl(String str) {
        if (TextUtils.isEmpty(str))
            return null;
        synchronized (this.downloadInfoMap) {
            if (this.downloadInfoMap.size() == 0)
                return null;
            List<DownloadInfo> list = new ArrayList<DownloadInfo>();
            for (int i = 0; i < this.downloadInfoMap.size(); i++) {
                int j = this.downloadInfoMap.keyAt(i);
                DownloadInfo info = this.downloadInfoMap.get(j);
                if (info != null && !TextUtils.isEmpty(info.getUrl()) &&
                        info.getUrl().equals(str) && DownloadStatus.isFailed(info.getStatus()))
                    list.add(info);
            }
            return list;
        }
    }

    @Override
    public List<DownloadChunk> getChunks(int downloadId) {
        return this.chunkListMap.get(downloadId);
    }

    @Override
    public synchronized void removeChunks(int downloadId) {
        this.chunkListMap.remove(downloadId);
    }

    @Override
    public synchronized void addChunk(DownloadChunk downloadChunk) {
        int downloadId = downloadChunk.getId();
        List<DownloadChunk> chunkList = this.chunkListMap.get(downloadId);
        if (chunkList == null) {
            chunkList = new ArrayList();
            this.chunkListMap.put(downloadId, chunkList);
        }
        chunkList.add(downloadChunk);
    }

    @Override
    public void onChunkChanged(DownloadChunk downloadChunk) {
    }

    @Override
    public void updateChunkProgress(int id, int chunkIndex, long downloadBytes) {
        List<DownloadChunk> cachedChunks = getChunks(id);
        if (cachedChunks != null) {
            Iterator<DownloadChunk> iterator = cachedChunks.iterator();
            while (iterator.hasNext()) {
                DownloadChunk chunk = iterator.next();
                if (chunk == null || chunk.getChunkIndex() != chunkIndex) {
                    continue;
                }
                chunk.setCurrentOffset(downloadBytes);
                break;
            }
        }
    }

    @Override
    public void updateSubChunkProgress(int id, int chunkIndex, int subChunkIndex, long downloadBytes) {
        List<DownloadChunk> cachedChunks = getChunks(id);
        if (cachedChunks != null) {
            Iterator<DownloadChunk> iterator = cachedChunks.iterator();
            while (true) {
                if (!iterator.hasNext()) {
                    break;
                }
                DownloadChunk chunk = iterator.next();
                // the outer chunk is matched by subChunkIndex, its child by chunkIndex
                if (chunk != null && chunk.getChunkIndex() == subChunkIndex && !chunk.isHostChunk()) {
                    if (chunk.getSubChunks() != null) {
                        Iterator<DownloadChunk> subIterator = chunk.getSubChunks().iterator();
                        while (subIterator.hasNext()) {
                            DownloadChunk subChunk = subIterator.next();
                            if (subChunk == null || subChunk.getChunkIndex() != chunkIndex) {
                                continue;
                            }
                            subChunk.setCurrentOffset(downloadBytes);
                            break;
                        }
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onSubChunkChanged(int id, int chunkIndex, int subChunkIndex, int status) {
    }

    @Override
    public DownloadInfo setInfoPriority(int id, int priority) {
        DownloadInfo info = getDownloadInfo(id);
        if (info != null) {
            info.setPriority(priority);
        }
        return info;
    }

    // returns whether an entry with the same id was already present; true for a null info
    @Override
    public boolean putInfo(DownloadInfo info) {
        if (info != null) {
            synchronized (this.downloadInfoMap) {
                // Checked under the same lock as the put, so the answer matches the replacement
                // just made.
                boolean contains = this.downloadInfoMap.get(info.getId()) != null;
                this.downloadInfoMap.put(info.getId(), info);
                return contains;
            }
        }
        return true;
    }

    @Override
    public boolean removeInfo(int downloadId) {
        synchronized (this.downloadInfoMap) {
            this.downloadInfoMap.remove(downloadId);
        }
        return true;
    }

    @Override
    public boolean removeInfoAndChunks(int downloadId) {
        boolean rst = removeInfo(downloadId);
        removeChunks(downloadId);
        return rst;
    }

    @Override
    public void clearAll() {
        synchronized (this.downloadInfoMap) {
            this.downloadInfoMap.clear();
            this.chunkListMap.clear();
        }
    }

    @Override
    public DownloadInfo markDownloading(int downloadId, long totalBytes, String etag, String finalUrl) {
        DownloadInfo info = getDownloadInfo(downloadId);
        if (info != null) {
            info.setTotalBytes(totalBytes);
            info.setEtag(etag);
            if (TextUtils.isEmpty(info.getFinalUrl()) && !TextUtils.isEmpty(finalUrl)) {
                info.setFinalUrl(finalUrl);
            }
            info.setStatus(3);
        }
        return info;
    }

    @Override
    public DownloadInfo markRetryPending(int downloadId, long currentBytes) {
        DownloadInfo info = getDownloadInfo(downloadId);
        if (info != null) {
            info.setCurBytes(currentBytes, false);
            if (info.getStatus() != -3 && info.getStatus() != -2 &&
                    !DownloadStatus.isDownloading(info.getStatus()) && info.getStatus() != -4) {
                info.setStatus(4);
            }
        }
        return info;
    }

    @Override
    public DownloadInfo markFailed(int downloadId, long currentBytes) {
        DownloadInfo info = getDownloadInfo(downloadId);
        if (info != null) {
            info.setCurBytes(currentBytes, false);
            info.setStatus(-1);
            info.setFirstDownload(false);
        }
        return info;
    }

    @Override
    public DownloadInfo markCompleting(int downloadId) {
        DownloadInfo info = getDownloadInfo(downloadId);
        if (info != null) {
            info.setStatus(5);
            info.setFirstDownload(false);
        }
        return info;
    }

    @Override
    public DownloadInfo markDownloaded(int downloadId, long totalBytes) {
        DownloadInfo info = getDownloadInfo(downloadId);
        if (info != null) {
            info.setCurBytes(totalBytes, false);
            info.setStatus(-3);
            info.setFirstDownload(false);
            info.setFirstSuccess(false);
        }
        return info;
    }

    @Override
    public DownloadInfo markPaused(int downloadId, long currentBytes) {
        DownloadInfo info = getDownloadInfo(downloadId);
        if (info != null) {
            info.setCurBytes(currentBytes, false);
            info.setStatus(-2);
        }
        return info;
    }

    @Override
    public DownloadInfo markQueued(int downloadId) {
        DownloadInfo info = getDownloadInfo(downloadId);
        if (info != null) {
            info.setStatus(1);
        }
        return info;
    }

    @Override
    public DownloadInfo markConflict(int downloadId) {
        DownloadInfo info = getDownloadInfo(downloadId);
        if (info != null) {
            info.setStatus(-7);
        }
        return info;
    }

    @Override
    public boolean isPersistent() {
        return false;
    }

    @Override
    public boolean isRemoteCache() {
        return false;
    }

    @Override
    public void saveInfo(DownloadInfo info) {
        putInfo(info);
    }

    @Override
    public void replaceChunks(int downloadId, List<DownloadChunk> newChunks) {
        if (newChunks != null) {
            removeChunks(downloadId);
            for (DownloadChunk chunk : newChunks) {
                if (chunk != null) {
                    addChunk(chunk);
                    if (chunk.isHostChunk()) {
                        for (DownloadChunk subChunk : chunk.getSubChunks()) {
                            addChunk(subChunk);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onChunksSaved(int downloadId, List<DownloadChunk> chunks) {
    }
}
