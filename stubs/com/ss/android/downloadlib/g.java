/*
 * Stand-in for the download library's facade (obfuscated as com.ss.android.downloadlib.g), the
 * layer between an app's download buttons and the downloader. A model is bound to its status
 * listeners; a click on its button starts, pauses or resumes its download in the download service
 * (the downloader's RemoteDownloadBinder, set up through a()), and sends the click's event to the
 * event logger. The listeners hear each status change on the main thread. The stand-in shows no UI,
 * asks no permission and installs nothing, so the set-up keeps only the event logger, the status
 * monitor and the downloader, and takes the other hooks without keeping them.
 */
package com.ss.android.downloadlib;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.ss.android.c.a.a.b;
import com.ss.android.c.a.a.c;
import com.ss.android.c.a.a.e;
import com.ss.android.c.a.a.f;
import com.ss.android.c.a.a.h;
import com.ss.android.c.a.a.i;
import com.ss.android.c.a.a.k;
import com.ss.android.c.a.a.o;
import com.ss.android.c.a.b.a_2;
import com.ss.android.c.a.b.d;
import com.ss.android.downloadlib.a.j;
import com.ss.android.socialbase.downloader.constants.DownloadStatus;
import com.ss.android.socialbase.downloader.downloader.IDownloadRemoteService;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.impls.RemoteDownloadBinder;
import com.ss.android.socialbase.downloader.model.AidlDownloadTask;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class g {
    private static final String TAG = "DownloadLib";
    private static g instance;

    private final Handler mainHandler;
    private final Configurator configurator = new Configurator();
    /** Bound models, by download address. */
    private final Map<String, Binding> bindings = new ConcurrentHashMap<>();
    private volatile f eventLogger;
    private volatile d_2 statusMonitor;

    private g(Context context) {
        this.mainHandler = new Handler(context.getMainLooper());
    }

    public static synchronized g a(Context context) {
        if (instance == null) {
            instance = new g(context.getApplicationContext());
        }
        return instance;
    }

    public Configurator a() {
        return configurator;
    }

    /**
     * Binds a status listener to a model's download and tells it where the download stands. A
     * listener bound again under the same id takes the place of the earlier one.
     */
    public void a(Context context, int id, d listener, com.ss.android.c.a.b.c model) {
        Binding binding = bindings.computeIfAbsent(model.a(), url -> new Binding(model));
        binding.listeners.put(id, listener);
        DownloadInfo info = null;
        IDownloadRemoteService service = j.b();
        if (service != null) {
            try {
                binding.listen(service);
                info = service.getDownloadInfo(binding.downloadId);
            } catch (RemoteException e) {
                Log.w(TAG, "download service failed", e);
            }
        }
        DownloadInfo current = info;
        mainHandler.post(report(listener, binding.model, current));
    }

    /**
     * Unbinds the model at the address, as its screen goes away: its listeners hear no more, and
     * its download goes on in the downloader.
     */
    public void a(String url, int id) {
        Binding binding = bindings.get(url);
        if (binding != null) {
            binding.listeners.clear();
        }
    }

    /** Cancels the download at the address (an ad's download controller): the downloader drops it and its file. */
    public void cancel(String url) {
        Binding binding = bindings.get(url);
        IDownloadRemoteService service = j.b();
        if (binding == null || service == null) {
            return;
        }
        try {
            service.clearDownloadData(binding.downloadId);
        } catch (RemoteException e) {
            Log.w(TAG, "download service failed", e);
        }
        for (d listener : binding.listeners.values()) {
            mainHandler.post(listener::onIdle);
        }
    }

    /**
     * A click on the download button of the model bound at the address: starts its download, pauses
     * it while it runs, or resumes it when paused or failed. A finished download is left as it is.
     * Events carry the click's id.
     */
    public void a(String url, long id, int type, com.ss.android.c.a.b.f eventConfig, a_2 controller) {
        Binding binding = bindings.get(url);
        IDownloadRemoteService service = j.b();
        if (binding == null || service == null) {
            Log.w(TAG, "nothing bound at " + url + ", or the downloader is not set up");
            return;
        }
        binding.clickId = id;
        binding.eventConfig = eventConfig;
        try {
            binding.listen(service);
            int status = service.getStatus(binding.downloadId);
            if (DownloadStatus.isDownloading(status)) {
                service.pause(binding.downloadId);
                sendEvent(binding, eventConfig.pauseLabel, null);
            } else if (service.canResume(binding.downloadId)) {
                service.resume(binding.downloadId);
                sendEvent(binding, eventConfig.continueLabel, null);
            } else if (status != DownloadStatus.SUCCEEDED) {
                service.tryDownload(new AidlDownloadTask(new DownloadInfo(url, binding.fileName, null)));
                sendEvent(binding, eventConfig.startLabel, null);
                for (d listener : binding.listeners.values()) {
                    mainHandler.post(() -> listener.onDownloadStart(binding.model, controller));
                }
            }
        } catch (RemoteException e) {
            Log.w(TAG, "download service failed", e);
        }
    }

    private void onStatusChanged(Binding binding, DownloadInfo info, BaseException failure) {
        d_2 monitor = statusMonitor;
        if (monitor != null) {
            monitor.a(info, failure, info.getStatus());
        }
        if (failure != null && binding.eventConfig != null) {
            JSONObject extra = new JSONObject();
            try {
                extra.put("extra", new JSONObject().put("fail_status", info.getStatus()));
            } catch (JSONException e) {
                Log.w(TAG, "event extra", e);
            }
            sendEvent(binding, binding.eventConfig.failedLabel, extra);
        }
        for (d listener : binding.listeners.values()) {
            mainHandler.post(report(listener, binding.model, info));
        }
    }

    private void sendEvent(Binding binding, String label, JSONObject extra) {
        f logger = eventLogger;
        if (logger != null && label != null) {
            logger.onEvent(new com.ss.android.c.a.d.d(binding.eventConfig.clickTag, label, binding.clickId, binding.model.getExtraValue(), extra));
        }
    }

    /** The listener's call for where the download stands now, to be run on the main thread. */
    private static Runnable report(d listener, com.ss.android.c.a.b.c model, DownloadInfo info) {
        if (info == null) {
            return listener::onIdle;
        }
        com.ss.android.c.a.d.e shortInfo = new com.ss.android.c.a.d.e(info.getId(), info.getTotalBytes(), info.getCurBytes(), info.getName(), model.getAppName());
        int percent = info.getTotalBytes() > 0 ? (int) (info.getCurBytes() * 100 / info.getTotalBytes()) : 0;
        int status = info.getStatus();
        if (DownloadStatus.isDownloading(status)) {
            return () -> listener.onDownloadActive(shortInfo, percent);
        } else if (status == DownloadStatus.PAUSED) {
            return () -> listener.onDownloadPaused(shortInfo, percent);
        } else if (DownloadStatus.isFailed(status)) {
            return () -> listener.onDownloadFailed(shortInfo);
        } else if (status == DownloadStatus.SUCCEEDED) {
            return () -> listener.onDownloadFinished(shortInfo);
        }
        return listener::onIdle;
    }

    /** A bound model: its listeners, its download in the downloader, and its last click. */
    private class Binding {
        final com.ss.android.c.a.b.c model;
        final String fileName;
        final int downloadId;
        final Map<Integer, d> listeners = new ConcurrentHashMap<>();
        volatile long clickId;
        volatile com.ss.android.c.a.b.f eventConfig;
        private IDownloadRemoteService listenedTo;

        Binding(com.ss.android.c.a.b.c model) {
            this.model = model;
            String lastSegment = Uri.parse(model.a()).getLastPathSegment();
            this.fileName = TextUtils.isEmpty(lastSegment) ? "download-" + Integer.toHexString(model.a().hashCode()) : lastSegment;
            this.downloadId = DownloadInfo.idOf(model.a(), fileName);
        }

        /** Listens to the download in the service, once. */
        synchronized void listen(IDownloadRemoteService service) throws RemoteException {
            if (listenedTo != service) {
                service.addDownloadListener(downloadId, 0, (info, failure) -> onStatusChanged(this, info, failure), 0, false);
                listenedTo = service;
            }
        }
    }

    /** The library's set-up, each call handing it one hook and returning it for the next. */
    public class Configurator {

        public Configurator a(h permissionHook) {
            return this;
        }

        public Configurator a(f logger) {
            eventLogger = logger;
            return this;
        }

        public Configurator a(k uiHook) {
            return this;
        }

        public Configurator a(com.ss.android.c.a.a.g networkExecutor) {
            return this;
        }

        public Configurator a(c clickHook) {
            return this;
        }

        public Configurator a(d_2 monitor) {
            statusMonitor = monitor;
            return this;
        }

        public Configurator a(i settings) {
            return this;
        }

        public Configurator a(b appStateHook) {
            return this;
        }

        public Configurator a(com.ss.android.c.a.a.d dialogHook) {
            return this;
        }

        /** The authority of the app's file provider, which an install would need. */
        public Configurator a(String fileProviderAuthority) {
            return this;
        }

        public Configurator a(e storageHook) {
            return this;
        }

        public Configurator a(o hook) {
            return this;
        }

        /** Applies the downloader's set-up and starts its download service. */
        public Configurator a(com.ss.android.socialbase.downloader.downloader.g downloader) {
            downloader.apply();
            j.a(new RemoteDownloadBinder());
            return this;
        }
    }
}
