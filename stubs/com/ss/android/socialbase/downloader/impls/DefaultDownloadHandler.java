/*
 * Stand-in for the downloader library's DefaultDownloadHandler, the download engine behind the
 * download service. It keeps its downloads in the DownloadCache the downloader was set up with (a
 * new InMemoryDownloadCache when none was) and runs them one at a time on a worker thread. Each is
 * fetched through URLConnection as a single chunk into its save path, or the downloader's directory,
 * and its status moves through the cache: queued, prepare, downloading, completing, then downloaded,
 * paused or failed. A paused or failed download resumes from its chunk's offset when the server
 * sends the rest of the file.
 */
package com.ss.android.socialbase.downloader.impls;

import android.app.Notification;
import android.text.TextUtils;
import android.util.Log;

import com.ss.android.socialbase.downloader.constants.DownloadStatus;
import com.ss.android.socialbase.downloader.constants.ListenerType;
import com.ss.android.socialbase.downloader.depend.IAidlDownloadCallback;
import com.ss.android.socialbase.downloader.depend.IAidlFileProvider;
import com.ss.android.socialbase.downloader.depend.IAidlNotificationClickCallback;
import com.ss.android.socialbase.downloader.depend.IAidlProcessCallback;
import com.ss.android.socialbase.downloader.depend.IDownloadListener;
import com.ss.android.socialbase.downloader.downloader.DownloadCache;
import com.ss.android.socialbase.downloader.downloader.DownloadHandler;
import com.ss.android.socialbase.downloader.downloader.g;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadChunk;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.model.DownloadTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DefaultDownloadHandler implements DownloadHandler {
    private static final String TAG = "DefaultDownloadHandler";
    private static final int BUFFER_SIZE = 8192;

    private final DownloadCache cache;
    private final File directory;
    /**
     * One worker thread runs the downloads strictly in turn, so a second download stays queued
     * until the first one ends, whereas the library's handler can run several downloads at the
     * same time.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, TAG);
        thread.setDaemon(true);
        return thread;
    });
    /** Every download this handler has stored, so it can look over them all. */
    private final Set<Integer> ids = ConcurrentHashMap.newKeySet();
    /** Downloads asked to stop; the worker checks between reads. */
    private final Set<Integer> stopRequests = ConcurrentHashMap.newKeySet();
    private final Set<Integer> debugIds = ConcurrentHashMap.newKeySet();
    private final Map<Integer, List<IDownloadListener>> listeners = new ConcurrentHashMap<>();
    private final Map<Integer, Long> timeouts = new ConcurrentHashMap<>();
    private final Map<Integer, IAidlNotificationClickCallback> clickCallbacks = new ConcurrentHashMap<>();
    private volatile boolean foreground;

    /** The flag marks a handler that serves another process; in one process it changes nothing. */
    public DefaultDownloadHandler(boolean remote) {
        DownloadCache applied = g.getDownloadCache();
        this.cache = applied != null ? applied : new InMemoryDownloadCache();
        this.directory = g.getDownloadDirectory();
    }

    @Override
    public void tryDownload(DownloadTask task) {
        DownloadInfo info = task.getDownloadInfo();
        DownloadInfo known = cache.getDownloadInfo(info.getId());
        if (known != null && DownloadStatus.isDownloading(known.getStatus())) {
            return;
        }
        cache.putInfo(info);
        cache.removeChunks(info.getId());
        ids.add(info.getId());
        start(info.getId());
    }

    private void start(int id) {
        stopRequests.remove(id);
        notifyListeners(cache.markQueued(id), null);
        worker.execute(() -> transfer(id));
    }

    private void transfer(int id) {
        if (stopRequests.remove(id)) {
            DownloadInfo info = cache.getDownloadInfo(id);
            notifyListeners(cache.markPaused(id, info == null ? 0 : info.getCurBytes()), null);
            return;
        }
        DownloadInfo info = cache.prepareDownload(id);
        if (info == null) {
            return;
        }
        notifyListeners(info, null);
        List<DownloadChunk> chunks = cache.getChunks(id);
        if (chunks == null || chunks.isEmpty()) {
            cache.addChunk(new DownloadChunk(id, 0));
            chunks = cache.getChunks(id);
        }
        // Only the first chunk's offset is read and only chunk 0 is advanced. Extra chunks stored
        // through addDownloadChunk or updateDownloadChunks are never fetched, whereas the library
        // can split one download into several chunks and fetch them in parallel.
        long offset = chunks.get(0).getCurrentOffset();
        try {
            File folder = info.getSavePath() != null ? new File(info.getSavePath()) : directory;
            if (folder == null) {
                throw new IOException("no directory to save " + info.getName() + " in");
            }
            URLConnection connection = new URL(info.getUrl()).openConnection();
            Long timeout = timeouts.get(id);
            if (timeout != null) {
                connection.setConnectTimeout(timeout.intValue());
                connection.setReadTimeout(timeout.intValue());
            }
            if (offset > 0) {
                connection.setRequestProperty("Range", "bytes=" + offset + "-");
                if (!TextUtils.isEmpty(info.getEtag())) {
                    connection.setRequestProperty("If-Range", info.getEtag());
                }
            }
            InputStream input = connection.getInputStream();
            boolean append = offset > 0 && connection instanceof HttpURLConnection
                    && ((HttpURLConnection) connection).getResponseCode() == HttpURLConnection.HTTP_PARTIAL;
            if (!append) {
                offset = 0;
            }
            long length = connection.getContentLengthLong();
            long total = length < 0 ? -1 : offset + length;
            notifyListeners(cache.markDownloading(id, total, connection.getHeaderField("ETag"), connection.getURL().toString()), null);
            folder.mkdirs();
            int percent = -1;
            try (InputStream in = input; OutputStream out = new FileOutputStream(new File(folder, info.getName()), append)) {
                byte[] buffer = new byte[BUFFER_SIZE];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    if (stopRequests.remove(id)) {
                        notifyListeners(cache.markPaused(id, offset), null);
                        return;
                    }
                    out.write(buffer, 0, read);
                    offset += read;
                    cache.updateChunkProgress(id, 0, offset);
                    info.setCurBytes(offset, false);
                    if (total > 0 && offset * 100 / total != percent) {
                        percent = (int) (offset * 100 / total);
                        notifyListeners(info, null);
                    }
                }
            }
            notifyListeners(cache.markCompleting(id), null);
            notifyListeners(cache.markDownloaded(id, offset), null);
        } catch (IOException e) {
            notifyListeners(cache.markFailed(id, offset), new BaseException(e));
        }
    }

    /** A null info, from a download removed meanwhile, tells nobody. */
    private void notifyListeners(DownloadInfo info, BaseException failure) {
        if (info == null) {
            return;
        }
        if (debugIds.contains(info.getId())) {
            Log.d(TAG, "download " + info.getId() + " status " + info.getStatus() + " bytes " + info.getCurBytes(), failure);
        }
        List<IDownloadListener> current = listeners.get(info.getId());
        if (current != null) {
            for (IDownloadListener listener : current) {
                listener.onStatusChanged(info, failure);
            }
        }
    }

    @Override
    public void pause(int id) {
        if (isDownloading(id)) {
            stopRequests.add(id);
        }
    }

    /** The stand-in does not tell networks apart. */
    @Override
    public void setWifiRequired(int id, boolean wifiRequired) {
    }

    @Override
    public boolean isDownloading(int id) {
        DownloadInfo info = cache.getDownloadInfo(id);
        return info != null && DownloadStatus.isDownloading(info.getStatus());
    }

    @Override
    public void resume(int id) {
        if (canResume(id)) {
            start(id);
        }
    }

    @Override
    public void restart(int id) {
        DownloadInfo info = cache.getDownloadInfo(id);
        if (info != null && !DownloadStatus.isDownloading(info.getStatus())) {
            cache.removeChunks(id);
            info.setCurBytes(0, false);
            start(id);
        }
    }

    @Override
    public void pauseAll() {
        for (int id : ids) {
            pause(id);
        }
    }

    @Override
    public long getCurBytes(int id) {
        DownloadInfo info = cache.getDownloadInfo(id);
        return info == null ? 0 : info.getCurBytes();
    }

    /** 0 for a download the cache does not hold. */
    @Override
    public int getStatus(int id) {
        DownloadInfo info = cache.getDownloadInfo(id);
        return info == null ? 0 : info.getStatus();
    }

    @Override
    public boolean isDownloaded(int id) {
        return getStatus(id) == DownloadStatus.SUCCEEDED;
    }

    @Override
    public DownloadInfo getDownloadInfo(int id) {
        return cache.getDownloadInfo(id);
    }

    @Override
    public List<DownloadInfo> getDownloadInfosByName(String name) {
        return cache.getInfosByName(name);
    }

    @Override
    public List<DownloadChunk> getDownloadChunks(int id) {
        return cache.getChunks(id);
    }

    @Override
    public int getDownloadId(String url, String name) {
        return DownloadInfo.idOf(url, name);
    }

    @Override
    public DownloadInfo getDownloadInfoByUrl(String url, String name) {
        return cache.getDownloadInfo(getDownloadId(url, name));
    }

    @Override
    public List<DownloadInfo> getActiveDownloadInfos(String url) {
        return cache.getActiveInfosByUrl(url);
    }

    @Override
    public List<DownloadInfo> getDownloadedDownloadInfos(String url) {
        return cache.getDownloadedInfosByUrl(url);
    }

    @Override
    public List<DownloadInfo> getFailedDownloadInfos(String url) {
        return cache.getFailedInfosByUrl(url);
    }

    @Override
    public List<DownloadInfo> getUnfinishedDownloadInfos(String url) {
        List<DownloadInfo> unfinished = new ArrayList<>();
        for (int id : ids) {
            DownloadInfo info = cache.getDownloadInfo(id);
            if (info != null && TextUtils.equals(info.getUrl(), url) && info.getStatus() != DownloadStatus.SUCCEEDED) {
                unfinished.add(info);
            }
        }
        return unfinished;
    }

    /** The stand-in fetches every address alike, so it keeps no such list. */
    @Override
    public void setUnsupportedList(List<String> unsupported) {
    }

    @Override
    public void setSucceededList(List<String> succeeded) {
    }

    /** The stand-in writes no dumps. */
    @Override
    public void setDumpEnabled(int id, boolean dumpEnabled) {
    }

    /** A download with debug on has each status change logged. */
    @Override
    public void setDebugEnabled(int id, boolean debug) {
        if (debug) {
            debugIds.add(id);
        } else {
            debugIds.remove(id);
        }
    }

    /** Stops the download and forgets it, with its chunks and its file. */
    @Override
    public void clearDownloadData(int id) {
        pause(id);
        DownloadInfo info = cache.getDownloadInfo(id);
        cache.removeInfoAndChunks(id);
        ids.remove(id);
        if (info != null) {
            File folder = info.getSavePath() != null ? new File(info.getSavePath()) : directory;
            if (folder != null) {
                new File(folder, info.getName()).delete();
            }
        }
    }

    @Override
    public void removeDownloadListener(int id, int eventType, IDownloadListener listener, ListenerType type, boolean allowOverride) {
        // The event type, listener type and override flag are ignored, so the listener is dropped
        // from the download whatever type it was added under, whereas the library keeps a separate
        // listener list for each ListenerType.
        List<IDownloadListener> current = listeners.get(id);
        if (current != null) {
            current.remove(listener);
        }
    }

    /** The stand-in tells every listener of a download alike, whatever its type. */
    @Override
    public void addDownloadListener(int id, int eventType, IDownloadListener listener, ListenerType type, boolean allowOverride) {
        List<IDownloadListener> current = listeners.computeIfAbsent(id, key -> new CopyOnWriteArrayList<>());
        if (listener != null && !current.contains(listener)) {
            current.add(listener);
        }
    }

    /** Makes the listener the download's only one. */
    @Override
    public void setDownloadListener(int id, int eventType, IDownloadListener listener, ListenerType type, boolean interrupted, boolean write) {
        List<IDownloadListener> only = new CopyOnWriteArrayList<>();
        if (listener != null) {
            only.add(listener);
        }
        listeners.put(id, only);
    }

    /** True when the cache held the download before. */
    @Override
    public boolean updateDownloadInfo(DownloadInfo info) {
        if (info == null) {
            return false;
        }
        ids.add(info.getId());
        return cache.putInfo(info);
    }

    /** There is no service here; the handler only notes that it was asked to be in the foreground. */
    @Override
    public void startForeground(int id, Notification notification) {
        foreground = true;
    }

    /**
     * Both flags are ignored and only the value read by isServiceForeground is cleared. No
     * notification is taken down, whereas Android's Service.stopForeground removes it when asked
     * to.
     */
    @Override
    public void stopForeground(boolean force, boolean removeNotification) {
        foreground = false;
    }

    @Override
    public boolean isServiceForeground() {
        return foreground;
    }

    @Override
    public void setDownloadTimeout(int id, long timeout) {
        timeouts.put(id, timeout);
    }

    /** The handler runs in the app's own process, so it is ready once made. */
    @Override
    public boolean isServiceReady() {
        return true;
    }

    @Override
    public boolean canResume(int id) {
        int status = getStatus(id);
        return status == DownloadStatus.PAUSED || DownloadStatus.isFailed(status);
    }

    /** The stand-in keeps no retry schedule, so it restarts at once. */
    @Override
    public void restartDelayed(int id) {
        restart(id);
    }

    @Override
    public boolean isInitialized() {
        return true;
    }

    @Override
    public void addDownloadChunk(DownloadChunk chunk) {
        cache.addChunk(chunk);
    }

    @Override
    public boolean saveDownloadInfo(DownloadInfo info) {
        if (info == null) {
            return false;
        }
        ids.add(info.getId());
        cache.saveInfo(info);
        return true;
    }

    @Override
    public boolean removeDownloadInfo(int id) {
        ids.remove(id);
        return cache.removeInfo(id);
    }

    @Override
    public void removeAllDownloadChunks(int id) {
        cache.removeChunks(id);
    }

    @Override
    public void updateDownloadChunk(int id, int chunkIndex, long offset) {
        cache.updateChunkProgress(id, chunkIndex, offset);
    }

    @Override
    public void updateSubDownloadChunk(int id, int chunkIndex, int subChunkIndex, long offset) {
        cache.updateSubChunkProgress(id, chunkIndex, subChunkIndex, offset);
    }

    @Override
    public void updateSubDownloadChunkIndex(int id, int chunkIndex, int subChunkIndex, int flag) {
        cache.onSubChunkChanged(id, chunkIndex, subChunkIndex, flag);
    }

    @Override
    public boolean removeDownloadTaskData(int id) {
        ids.remove(id);
        return cache.removeInfoAndChunks(id);
    }

    /** The handler runs in the app's own process; there is no service to start. */
    @Override
    public void startService() {
    }

    @Override
    public void updateDownloadChunks(int id, List<DownloadChunk> chunks) {
        cache.replaceChunks(id, chunks);
    }

    @Override
    public void syncDownloadChunks(int id, List<DownloadChunk> chunks) {
        cache.onChunksSaved(id, chunks);
    }

    /** There is no other process to report on. */
    @Override
    public void setProcessCallback(IAidlProcessCallback callback) {
    }

    @Override
    public void setMobileNetEnabled(int id, int mobileNetEnabled) {
    }

    @Override
    public IAidlNotificationClickCallback getNotificationClickCallback(int id) {
        return clickCallbacks.get(id);
    }

    /** A stand-in task carries no download callback. */
    @Override
    public IAidlDownloadCallback getDownloadCallback(int id) {
        return null;
    }

    @Override
    public void setNotificationClickCallback(int id, IAidlNotificationClickCallback callback) {
        if (callback == null) {
            clickCallbacks.remove(id);
        } else {
            clickCallbacks.put(id, callback);
        }
    }

    /** Nor a file provider. */
    @Override
    public IAidlFileProvider getFileProvider(int id) {
        return null;
    }
}
