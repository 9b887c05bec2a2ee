/*
 * Exposes the download engine through the IDownloadRemoteService binder interface, so another
 * process can drive it. Each call goes to one DownloadHandler built in the constructor, after
 * AIDL-side types are converted into local ones by AidlConverter and ListenerTypeUtils. Local
 * callbacks are converted back into their AIDL forms on the way out. When the handler reference is
 * null, methods fall back to 0, false, null or doing nothing. setTaskEnabled and getTaskState are
 * the only calls routed to the DownloadProcessController singleton instead of the handler.
 */
package com.ss.android.socialbase.downloader.impls;

import android.app.Notification;
import android.os.RemoteException;

import com.ss.android.socialbase.downloader.depend.IAidlDownloadCallback;
import com.ss.android.socialbase.downloader.depend.IAidlDownloadListener;
import com.ss.android.socialbase.downloader.depend.IAidlFileProvider;
import com.ss.android.socialbase.downloader.depend.IAidlNotificationClickCallback;
import com.ss.android.socialbase.downloader.depend.IAidlProcessCallback;
import com.ss.android.socialbase.downloader.downloader.DownloadHandler;
import com.ss.android.socialbase.downloader.downloader.DownloadProcessController;
import com.ss.android.socialbase.downloader.downloader.IDownloadRemoteService;
import com.ss.android.socialbase.downloader.model.AidlDownloadTask;
import com.ss.android.socialbase.downloader.model.DownloadChunk;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.utils.AidlConverter;
import com.ss.android.socialbase.downloader.utils.ListenerTypeUtils;

import java.util.List;

/**
 * Binder calls arrive on the hosting process's binder thread pool, so several remote clients may
 * reach the delegate concurrently.
 */
public class RemoteDownloadBinder extends IDownloadRemoteService.Stub {

    /**
     * Assigned once in the constructor and final; every handler-backed method still checks it for
     * null before use.
     */
    private final DownloadHandler delegate;
    private static final String logTag = RemoteDownloadBinder.class.getSimpleName();

    /**
     * Builds the handler as a DefaultDownloadHandler, passing true to its constructor.
     */
    public RemoteDownloadBinder() {
        this.delegate = new DefaultDownloadHandler(true);
    }

    @Override
    public void tryDownload(AidlDownloadTask config) throws RemoteException {
        if (this.delegate != null) {
            this.delegate.tryDownload(AidlConverter.toDownloadTask(config));
        }
    }

    @Override
    public void pause(int downloadId) throws RemoteException {
        if (this.delegate != null) {
            this.delegate.pause(downloadId);
        }
    }

    @Override
    public void setWifiRequired(int id, boolean isWifiRequired) throws RemoteException {
        if (this.delegate != null) {
            this.delegate.setWifiRequired(id, isWifiRequired);
        }
    }

    @Override
    public boolean isDownloading(int id) throws RemoteException {
        // Boolean queries answer false when there is no handler.
        return this.delegate != null && this.delegate.isDownloading(id);
    }

    @Override
    public void resume(int id) throws RemoteException {
        if (this.delegate != null) {
            this.delegate.resume(id);
        }
    }

    @Override
    public void restart(int id) throws RemoteException {
        if (this.delegate != null) {
            this.delegate.restart(id);
        }
    }

    @Override
    public void pauseAll() throws RemoteException {
        if (this.delegate != null) {
            this.delegate.pauseAll();
        }
    }

    @Override
    public long getCurBytes(int id) throws RemoteException {
        // Numeric queries fall back to 0 without a handler, which a caller cannot tell apart from
        // a real zero.
        return this.delegate == null ? 0 : this.delegate.getCurBytes(id);
    }

    @Override
    public int getStatus(int id) throws RemoteException {
        return this.delegate == null ? 0 : this.delegate.getStatus(id);
    }

    @Override
    public boolean isDownloaded(int id) throws RemoteException {
        return this.delegate != null && this.delegate.isDownloaded(id);
    }

    @Override
    public DownloadInfo getDownloadInfo(int id) throws RemoteException {
        // Object queries fall back to null without a handler, so remote callers must cope with
        // null results.
        return this.delegate == null ? null : this.delegate.getDownloadInfo(id);
    }

    @Override
    public List<DownloadInfo> getDownloadInfosByName(String name) throws RemoteException {
        return this.delegate == null ? null : this.delegate.getDownloadInfosByName(name);
    }

    @Override
    public List<DownloadChunk> getDownloadChunks(int id) throws RemoteException {
        return this.delegate == null ? null : this.delegate.getDownloadChunks(id);
    }

    @Override
    public int getDownloadId(String url, String name) throws RemoteException {
        // Passes url and name straight through; the id itself is worked out by the handler.
        return this.delegate == null ? 0 : this.delegate.getDownloadId(url, name);
    }

    @Override
    public DownloadInfo getDownloadInfoByUrl(String url, String name) throws RemoteException {
        return this.delegate == null ? null : this.delegate.getDownloadInfoByUrl(url, name);
    }

    @Override
    public List<DownloadInfo> getActiveDownloadInfos(String url) throws RemoteException {
        return this.delegate == null ? null : this.delegate.getActiveDownloadInfos(url);
    }

    @Override
    public List<DownloadInfo> getDownloadedDownloadInfos(String url) throws RemoteException {
        return this.delegate == null ? null : this.delegate.getDownloadedDownloadInfos(url);
    }

    @Override
    public List<DownloadInfo> getFailedDownloadInfos(String url) throws RemoteException {
        return this.delegate == null ? null : this.delegate.getFailedDownloadInfos(url);
    }

    @Override
    public void setUnsupportedList(List<String> unsupported) throws RemoteException {
        if (this.delegate != null) {
            this.delegate.setUnsupportedList(unsupported);
        }
    }

    @Override
    public void setSucceededList(List<String> success) throws RemoteException {
        if (this.delegate != null) {
            this.delegate.setSucceededList(success);
        }
    }

    @Override
    public void setDumpEnabled(int id, boolean dumpEnabled) throws RemoteException {
        if (this.delegate != null) {
            this.delegate.setDumpEnabled(id, dumpEnabled);
        }
    }

    @Override
    public void setDebugEnabled(int id, boolean debug) throws RemoteException {
        if (this.delegate != null) {
            this.delegate.setDebugEnabled(id, debug);
        }
    }

    @Override
    public void clearDownloadData(int id) throws RemoteException {
        if (this.delegate != null) {
            this.delegate.clearDownloadData(id);
        }
    }

    @Override
    public void removeDownloadListener(int id, int eventType, IAidlDownloadListener config, int oldStatus, boolean allowOverride) throws RemoteException {
        if (this.delegate != null) {
            this.delegate.removeDownloadListener(id, eventType, AidlConverter.toDownloadListener(config), ListenerTypeUtils.toListenerType(oldStatus), allowOverride);
        }
    }

    @Override
    public void addDownloadListener(int id, int eventType, IAidlDownloadListener config, int oldStatus, boolean allowOverride) throws RemoteException {
        if (this.delegate != null) {
            this.delegate.addDownloadListener(id, eventType, AidlConverter.toDownloadListener(config), ListenerTypeUtils.toListenerType(oldStatus), allowOverride);
        }
    }

    @Override
    public void setDownloadListener(int id, int eventType, IAidlDownloadListener config, int statusCode, boolean interrupted, boolean write) throws RemoteException {
        if (this.delegate != null) {
            this.delegate.setDownloadListener(id, eventType, AidlConverter.toDownloadListener(config), ListenerTypeUtils.toListenerType(statusCode), interrupted, write);
        }
    }

    @Override
    public boolean updateDownloadInfo(DownloadInfo downloadInfo) throws RemoteException {
        return this.delegate != null && this.delegate.updateDownloadInfo(downloadInfo);
    }

    @Override
    public void startForeground(int id, Notification notification) throws RemoteException {
        if (this.delegate != null) {
            this.delegate.startForeground(id, notification);
        }
    }

    @Override
    public void stopForeground(boolean enabled) throws RemoteException {
        if (this.delegate != null) {
            this.delegate.stopForeground(true, enabled);
        }
    }

    @Override
    public boolean isServiceForeground() throws RemoteException {
        return this.delegate != null && this.delegate.isServiceForeground();
    }

    @Override
    public void setDownloadTimeout(int id, long timeout) throws RemoteException {
        if (this.delegate != null) {
            this.delegate.setDownloadTimeout(id, timeout);
        }
    }

    @Override
    public boolean isServiceReady() throws RemoteException {
        return this.delegate != null && this.delegate.isServiceReady();
    }

    @Override
    public List<DownloadInfo> getUnfinishedDownloadInfos(String url) throws RemoteException {
        return this.delegate == null ? null : this.delegate.getUnfinishedDownloadInfos(url);
    }

    @Override
    public boolean canResume(int id) throws RemoteException {
        return this.delegate != null && this.delegate.canResume(id);
    }

    @Override
    public void restartDelayed(int id) throws RemoteException {
        if (this.delegate != null) {
            this.delegate.restartDelayed(id);
        }
    }

    @Override
    public boolean isInitialized() throws RemoteException {
        return this.delegate != null && this.delegate.isInitialized();
    }

    @Override
    public void setTaskEnabled(int id, boolean enable) throws RemoteException {
        DownloadProcessController.getInstance().setTaskEnabled(id, enable);
    }

    @Override
    public int getTaskState(int id) throws RemoteException {
        return DownloadProcessController.getInstance().getTaskState(id);
    }

    @Override
    public void addDownloadChunk(DownloadChunk chunk) throws RemoteException {
        if (this.delegate != null) {
            this.delegate.addDownloadChunk(chunk);
        }
    }

    @Override
    public boolean saveDownloadInfo(DownloadInfo downloadInfo) throws RemoteException {
        return this.delegate != null && this.delegate.saveDownloadInfo(downloadInfo);
    }

    @Override
    public boolean removeDownloadInfo(int id) throws RemoteException {
        return this.delegate != null && this.delegate.removeDownloadInfo(id);
    }

    @Override
    public void removeAllDownloadChunks(int id) throws RemoteException {
        if (this.delegate != null) {
            this.delegate.removeAllDownloadChunks(id);
        }
    }

    @Override
    public void updateDownloadChunk(int id, int chunkIndex, long chunkCursor) throws RemoteException {
        if (this.delegate != null) {
            this.delegate.updateDownloadChunk(id, chunkIndex, chunkCursor);
        }
    }

    @Override
    public void updateSubDownloadChunk(int id, int chunkIndex, int subChunkIndex, long chunkCursor) throws RemoteException {
        if (this.delegate != null) {
            this.delegate.updateSubDownloadChunk(id, chunkIndex, subChunkIndex, chunkCursor);
        }
    }

    @Override
    public void updateSubDownloadChunkIndex(int id, int chunkIndex, int subChunkIndex, int flag) throws RemoteException {
        if (this.delegate != null) {
            this.delegate.updateSubDownloadChunkIndex(id, chunkIndex, subChunkIndex, flag);
        }
    }

    @Override
    public boolean removeDownloadTaskData(int id) throws RemoteException {
        return this.delegate != null && this.delegate.removeDownloadTaskData(id);
    }

    @Override
    public void startService() throws RemoteException {
        if (this.delegate != null) {
            this.delegate.startService();
        }
    }

    @Override
    public void updateDownloadChunks(int id, List<DownloadChunk> chunks) throws RemoteException {
        if (this.delegate != null) {
            this.delegate.updateDownloadChunks(id, chunks);
        }
    }

    @Override
    public void syncDownloadChunks(int id, List<DownloadChunk> chunks) throws RemoteException {
        if (this.delegate != null) {
            this.delegate.syncDownloadChunks(id, chunks);
        }
    }

    @Override
    public void setProcessCallback(IAidlProcessCallback info) throws RemoteException {
        if (this.delegate != null) {
            this.delegate.setProcessCallback(AidlConverter.toProcessCallback(info));
        }
    }

    @Override
    public void setMobileNetEnabled(int id, int mobileNetEnable) throws RemoteException {
        if (this.delegate != null) {
            this.delegate.setMobileNetEnabled(id, mobileNetEnable);
        }
    }

    @Override
    public IAidlNotificationClickCallback getNotificationClickCallback(int id) throws RemoteException {
        return this.delegate == null ? null : AidlConverter.toAidlNotificationClickCallback(this.delegate.getNotificationClickCallback(id));
    }

    @Override
    public IAidlDownloadCallback getDownloadCallback(int id) throws RemoteException {
        return this.delegate == null ? null : AidlConverter.toAidlDownloadCallback(this.delegate.getDownloadCallback(id));
    }

    @Override
    public void setNotificationClickCallback(int id, IAidlNotificationClickCallback notificationClickCallback) throws RemoteException {
        if (this.delegate != null) {
            this.delegate.setNotificationClickCallback(id, AidlConverter.toNotificationClickCallback(notificationClickCallback));
        }
    }

    @Override
    public IAidlFileProvider getFileProvider(int id) throws RemoteException {
        return this.delegate == null ? null : AidlConverter.toAidlFileProvider(this.delegate.getFileProvider(id));
    }
}
