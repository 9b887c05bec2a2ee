/*
 * Part of the ad SDK stand-in: the app that a download ad advertises, and its download. The ad
 * network stand-in has no server: its app ads come from the app's settings (res/values/ad_stub.xml:
 * the slots that serve them, and the app's name, package and address). The download runs through
 * the download library (com.ss.android.downloadlib.g), which the ad SDK sets up on init, and the ad's
 * TTAppDownloadListener hears each status change. A finished download whose app is not installed is
 * what the exit-install dialog offers.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.ss.android.c.a.b.a_2;
import com.ss.android.c.a.b.c;
import com.ss.android.c.a.b.d;
import com.ss.android.c.a.b.f;
import com.ss.android.c.a.d.e;
import com.ss.android.downloadlib.g;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

class AppDownload implements d {
    static final int INTERACTION_TYPE_DOWNLOAD = 4;
    /** The downloads the user started, for the exit-install dialog. */
    private static final List<AppDownload> started = new CopyOnWriteArrayList<>();
    private static final AtomicInteger ids = new AtomicInteger();
    private static final f CLICK_EVENTS = new f.a_2().a("embeded_ad").b("click_start").c("click_pause")
            .d("click_continue").g("download_failed").a();

    private final Context context;
    private final int id = ids.incrementAndGet();
    private final c model;
    final String appName;
    final String packageName;
    private volatile TTAppDownloadListener listener;
    /** The APK, once downloaded. */
    private volatile File apk;
    private boolean bound;

    private AppDownload(Context context, String url, String appName, String packageName) {
        this.context = context;
        this.appName = appName;
        this.packageName = packageName;
        this.model = new com.ss.android.c.a.b.g.a_2().a(id).a(url).b(appName).c(packageName).a();
    }

    /** The app the slot's ads advertise, or null when the slot serves landing-page ads. */
    static AppDownload forSlot(Context context, AdSlot slot) {
        int slots = context.getResources().getIdentifier("ad_stub_app_slots", "array", context.getPackageName());
        if (slots == 0 || !Arrays.asList(context.getResources().getStringArray(slots)).contains(slot.codeId)) {
            return null;
        }
        return new AppDownload(context, setting(context, "ad_stub_app_url"), setting(context, "ad_stub_app_name"),
                setting(context, "ad_stub_app_package"));
    }

    private static String setting(Context context, String name) {
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }

    static int interactionType(AppDownload app) {
        return app == null ? AdLoader.INTERACTION_TYPE_LANDING_PAGE : INTERACTION_TYPE_DOWNLOAD;
    }

    /** Binds the listener to the app's download; it hears where the download stands at once. */
    synchronized void setListener(TTAppDownloadListener listener) {
        this.listener = listener;
        g.a(context).a(context, id, this, model);
        bound = true;
    }

    /** The download button: starts the download, pauses it while it runs, or resumes it. */
    synchronized void click() {
        if (!bound) {
            setListener(listener);
        }
        g.a(context).a(model.a(), id, 2, CLICK_EVENTS, null);
        if (!started.contains(this)) {
            started.add(this);
        }
    }

    void cancel() {
        g.a(context).cancel(model.a());
    }

    /** A downloaded app that is not installed, the latest started first; null when there is none. */
    static AppDownload notInstalled(Context context) {
        for (int i = started.size() - 1; i >= 0; i--) {
            AppDownload app = started.get(i);
            if (app.apk != null && app.apk.isFile() && !installed(context, app.packageName)) {
                return app;
            }
        }
        return null;
    }

    private static boolean installed(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Hands the APK to the system's installer. */
    void install(Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    public void onIdle() {
        TTAppDownloadListener current = listener;
        if (current != null) {
            current.onIdle();
        }
    }

    @Override
    public void onDownloadStart(c model, a_2 controller) {
    }

    @Override
    public void onDownloadActive(e info, int percent) {
        TTAppDownloadListener current = listener;
        if (current != null) {
            current.onDownloadActive(info.totalBytes, info.currentBytes, info.fileName, info.appName);
        }
    }

    @Override
    public void onDownloadPaused(e info, int percent) {
        TTAppDownloadListener current = listener;
        if (current != null) {
            current.onDownloadPaused(info.totalBytes, info.currentBytes, info.fileName, info.appName);
        }
    }

    @Override
    public void onDownloadFailed(e info) {
        TTAppDownloadListener current = listener;
        if (current != null) {
            current.onDownloadFailed(info.totalBytes, info.currentBytes, info.fileName, info.appName);
        }
    }

    @Override
    public void onInstalled(e info) {
        TTAppDownloadListener current = listener;
        if (current != null) {
            current.onInstalled(info.fileName, info.appName);
        }
    }

    @Override
    public void onDownloadFinished(e info) {
        apk = new File(com.ss.android.socialbase.downloader.downloader.g.getDownloadDirectory(), info.fileName);
        TTAppDownloadListener current = listener;
        if (current != null) {
            current.onDownloadFinished(info.totalBytes, info.fileName, info.appName);
        }
    }
}
