/*
 * Wraps a download library behind a lazily created singleton that binds download models by id,
 * starts and cancels downloads, and turns the library's events into game analytics. bindDownload
 * stores each model in downloadModels and registers it with the controller. download writes a
 * DownloadExtra row to the database and then starts a bound model, so handleEvent can later
 * recover the game, recommendation, notice and position for that download. Events reach
 * handleEvent from two places: the logger installed by initDownloader and the one installed on a
 * TTAdConfig by setAdConfig. Both report only events whose e() equals the constant
 * buildDownloadModel sets, and storage permission is checked before a download and requested
 * through GameSdkManager when it is missing.
 */
package com.ss.union.sdk.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTDownloadEventLogger;
import com.ss.android.c.a.a.d;
import com.ss.android.c.a.a.e;
import com.ss.android.c.a.a.h;
import com.ss.android.c.a.a.i;
import com.ss.android.c.a.a.k;
import com.ss.android.c.a.a.o;
import com.ss.android.c.a.a.p;
import com.ss.android.c.a.a.q;
import com.ss.android.c.a.b.f;
import com.ss.android.c.a.b.g;
import com.ss.android.downloadlib.a.j;
import com.ss.android.downloadlib.d_2;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.impls.InMemoryDownloadCache;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.union.game.sdk.GameSdkManager;
import com.ss.union.gamecommon.util.DimenUtils;
import com.ss.union.gamecommon.util.ResourceUtil;
import com.ss.union.gamecommon.util.ToastUtil;
import com.ss.union.login.sdk.callback.LGRequestPermissionCallback;
import com.ss.union.login.sdk.util.EventReporter;
import com.ss.union.sdk.common.db.DatabaseHelper;
import com.ss.union.sdk.common.device.DeviceInfo;
import com.ss.union.sdk.common.permission.checker.PermissionChecker;
import com.ss.union.sdk.debug.DebugLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadManager2 {
    public static String TAG = "DownloadManager";
    /**
     * Single shared instance, created only by getInstance(Context); the no-argument getInstance
     * reads it as already set.
     */
    private static DownloadManager2 instance;
    private Context context;

    /**
     * Models keyed by the id given to bindDownload; binding the same id again replaces the earlier
     * model, and both cancelDownload and download read from this map.
     */
    private Map<Long, com.ss.android.c.a.b.c> downloadModels = new HashMap<>();


    /**
     * Private, so instances come only from getInstance(Context), which passes in the application
     * context.
     */
    private DownloadManager2(Context context) {
        this.context = context;
    }

    public static DownloadManager2 getInstance() {
        // When the library's j.b() returns null, the downloader is set up on the existing
        // instance; this dereferences instance, so getInstance(Context) must have run first.
        if (j.b() == null) {
            instance.initDownloader();
        }
        return instance;
    }

    public static synchronized DownloadManager2 getInstance(Context context) {
        // Creates the singleton lazily under the class lock and keeps the application context
        // rather than the caller's; later calls ignore their context argument.
        if (instance == null) {
            instance = new DownloadManager2(context.getApplicationContext());
        }
        return instance;
    }

    private com.ss.android.c.a.b.c buildDownloadModel(long downloadID, String downloadUrl, String packageName, String appName, String extra) {
        // The constant passed to b(...) here is the value handleEvent compares eventModel.e()
        // against, so only events from models built by this method are reported.
        com.ss.android.c.a.b.c downloadModel = new g.a_2()
                .a(downloadID)
                .d(extra)
                .a(downloadUrl)
                .c(packageName)
                .b(appName)
                .b(100001L)
                .a();
        return downloadModel;
    }

    /**
     * 设置取消对话框回调，回调返回 !enabled
     */
    public void setCancelDialogEnabled(Context context, final boolean enabled) {
        // Registers a callback that answers with the inverse of enabled: passing true makes it
        // return false on every call, whatever isBackDialog is.
        com.ss.android.downloadlib.g.a(context.getApplicationContext()).a().a(new d() {
            @Override
            public boolean a(boolean isBackDialog) {
                return !enabled;
            }
        });
    }

    /**
     * 关联下载
     */
    public void bindDownload(Context context, long downloadID, String downloadUrl, String packageName, String appName, String extra, com.ss.android.c.a.b.d downloadEventListener) {
        DebugLog.d("LightGameLog", "bind downloadID:" + downloadID + "，downloadUrl：" + downloadUrl + ",packageName :" + packageName + ",appnamne:" + appName);

        com.ss.android.c.a.b.c downloadModel = buildDownloadModel(downloadID, downloadUrl, packageName, appName, extra);
        // The model is stored under the download id, and later lookups use that key; download
        // looks it up by viewToken, so a download only starts when the viewToken matches an id
        // bound here.
        downloadModels.put(downloadID, downloadModel);
        // The controller takes an int id, so the long is narrowed to its low 32 bits; for example,
        // 4294967297L is passed as 1.
        getDownloadController().a(context, (int) downloadID, downloadEventListener, downloadModel);
    }


    public void cancelDownload(long downloadId) {
        com.ss.android.c.a.b.c downloadModel = downloadModels.get(downloadId);
        // Ids that were never bound are ignored; for a bound id, the model's a() value is handed
        // to the controller together with 0.
        if (downloadModel != null) {
            getDownloadController().a(downloadModel.a(), 0);
        }
    }

    /**
     * 下载，缺少存储权限时先申请权限
     *
     * @param gameID      游戏ID
     * @param noticeID    游戏公告ID
     * @param position    事件对应的位置
     * @param packageName 推荐游戏包名
     */
    public void download(Activity activity, long viewToken, long gameID, long recID, long noticeID, String position, String packageName) {
        DebugLog.d("LightGameLog", "download()" + "viewToken" + viewToken + ",gameID:" + gameID + ",recID:" + recID + ",noticeID:" + noticeID + ",position:" + position + ",packageName:" + packageName);
        // Both read and write external storage must be held; if either is missing, the request
        // branch below runs instead.
        String[] permissions = new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
        if (PermissionChecker.INSTANCE.hasPermissions(activity, permissions)) {
            // The extra row is written before the model lookup, so it is stored even when no model
            // is bound under viewToken.
            DownloadExtra extra = new DownloadExtra(viewToken, recID, gameID, noticeID, position, packageName);
            DatabaseHelper.getInstance(GameSdkManager.getInstance().getContext()).insertDownloadExtra(extra);
            f settings = buildSettings();
            com.ss.android.c.a.b.c downloadModel = downloadModels.get(viewToken);
            if (downloadModel != null) {
                // Passes the model's a() value, the viewToken, the fixed 2 and the click labels
                // from buildSettings to the controller.
                getDownloadController().a(downloadModel.a(), viewToken, 2, settings, null);
            }
        } else {
            // Asks GameSdkManager for the permissions and reruns the whole download only when
            // nothing was denied; a null or empty deny list counts as all granted, and any denial
            // ends the attempt without a download or a message.
            GameSdkManager.getInstance().requestPermissions(permissions, new LGRequestPermissionCallback() {
                @Override
                public void onRequestPermissionResult(List<String> grantPermissions, List<String> denyPermissions) {
                    if (denyPermissions == null || denyPermissions.size() <= 0) {
                        download(activity, viewToken, gameID, recID, noticeID, position, packageName);
                    }
                }
            });
        }
    }

    /**
     * 配置 穿山甲SDK
     */
    public void setAdConfig(TTAdConfig config) {
        // A null config is ignored, and in that case neither the event logger nor the o callback
        // is installed.
        if (config != null) {
            // Download events from the ad SDK's logger go through the same handleEvent as those
            // from initDownloader, so both paths produce the same analytics; onV3Event is only
            // logged.
            config.setTTDownloadEventLogger(new TTDownloadEventLogger() {
                @Override
                public boolean shouldFilterOpenSdkLog() {
                    return false;
                }

                @Override
                public void onV3Event(com.ss.android.c.a.d.d downloadEventModel) {
                    DebugLog.d("LightGameLog", "setTTAdConfig:onV3Even:" + downloadEventModel.toString());
                }

                @Override
                public void onEvent(com.ss.android.c.a.d.d downloadEventModel) {
                    DebugLog.d("LightGameLog", "setTTAdConfig:onEvent:" + downloadEventModel.toString());
                    handleEvent(downloadEventModel);
                }
            });
            // Also registers on the shared controller an o callback that returns true on every
            // call.
            getDownloadController().a().a(new o() {
                @Override
                public boolean a() {
                    return true;
                }
            });
        }
    }

    /**
     * Each call looks up the controller again by application context instead of caching it in a
     * field.
     */
    private com.ss.android.downloadlib.g getDownloadController() {
        return com.ss.android.downloadlib.g.a(context.getApplicationContext());
    }

    private f buildSettings() {
        // Sets the event labels for the button states (click, start, pause, continue, install,
        // open) and for the failure event, plus three boolean flags.
        return new f.a_2().a("click_button").b("click_start").c("click_pause").d("click_continue").e("click_install").f("click_open").g("download_failed").a(true).c(true).b(true).a();
    }

    /**
     * Maps a library event to an analytics event and reports it through DeviceInfo.onEvent under
     * "Light_GAME". For example, a "click" event whose stored extra has recId 5, noticeId -1, an
     * empty position and package "p" is reported as "click_item" with position video_window,
     * rec_id 5 and rec_package_name p. Only JSONException is caught; any other exception leaves
     * this method.
     */
    private void handleEvent(com.ss.android.c.a.d.d eventModel) {
        try {
            String eventName = eventModel.b();
            // Events outside EventReporter.CLICK_EVENTS, or from models not built with the
            // constant set in buildDownloadModel, are dropped without logging.
            if (EventReporter.CLICK_EVENTS.contains(eventName) && eventModel.e() == 100001L) {
                JSONObject extra = new JSONObject();
                extra.put("position", "video_window");
                DatabaseHelper databaseHelper = DatabaseHelper.getInstance(GameSdkManager.getInstance().getContext());
                // The extra is looked up by the event's d() value; if no row matches, nothing is
                // reported.
                DownloadExtra downloadExtra = databaseHelper.queryDownloadExtra(eventModel.d());
                DebugLog.d("LightGameLog", "eventModel:label:" + eventModel.b());
                if (downloadExtra != null) {
                    // Only "click", and a failed download with fail status -4, change the event
                    // name; the other listed cases and any unlisted event keep their original
                    // name.
                    switch (eventModel.b()) {
                        case "click":
                            eventName = "click_item";
                            break;
                        case "download_finish":
                            eventName = "download_finish";
                            break;
                        case "install_finish":
                            eventName = "install_finish";
                            break;
                        case "install_window_show":
                            eventName = "install_window_show";
                            break;
                        case "download_failed"://下载失败
                            int failStatus = getFailStatus(eventModel);
                            // A fail status of -4 is reported as "click_delete" from
                            // "download_notification"; any other status stays "download_failed",
                            // including the MAX_VALUE returned when the event carries no extra.
                            if (failStatus == -4) {
                                downloadExtra.position = "download_notification";
                                eventName = "click_delete";
                            }
                            break;
                    }
                    // -1 marks an absent recommendation or notice id, so that key is left out of
                    // the payload.
                    if (downloadExtra.recId != -1) {
                        extra.put("rec_id", downloadExtra.recId);
                    }
                    if (downloadExtra.noticeId != -1) {
                        extra.put("notice_id", downloadExtra.noticeId);
                    }
                    // Position precedence: the default "video_window" first, then the stored
                    // position when it is non-empty, then "download_notification" when the event's
                    // a() equals "download_notificaion", which overrides both.
                    if (!TextUtils.isEmpty(downloadExtra.position)) {
                        extra.put("position", downloadExtra.position);
                    }

                    if (!TextUtils.isEmpty(downloadExtra.recPackageName)) {
                        extra.put("rec_package_name", downloadExtra.recPackageName);
                    }

                    if ((eventModel.a()).equals("download_notificaion")) {
                        extra.put("position", "download_notification");
                    }
                    // The game id comes from the stored extra, not from the event.
                    DeviceInfo.onEvent("Light_GAME", eventName, downloadExtra.gameId, extra);
                }
            }
        } catch (JSONException e) {
            DebugLog.e("LightGameLog", "JSONException:" + e.getMessage());
        }
    }

    /**
     * Row saved by download and read back by handleEvent, holding the ids and position for one
     * download; -1 in recId or noticeId means the id is absent.
     */
    public static class DownloadExtra {
        public long viewToken;
        public long recId;
        public long gameId;
        public long noticeId;
        public String position;
        public String recPackageName;

        public DownloadExtra() {
        }

        DownloadExtra(long viewToken, long recId, long gameId,
                      long noticeId, String position,
                      String recPackageName) {
            this.viewToken = viewToken;
            this.recId = recId;
            this.gameId = gameId;
            this.noticeId = noticeId;
            this.position = position;
            this.recPackageName = recPackageName;
        }
    }


    private int getFailStatus(com.ss.android.c.a.d.d eventModel) {
        // Starts at Integer.MAX_VALUE so that a missing event JSON or a missing "extra" object
        // never equals -4 in handleEvent.
        int failStatus = Integer.MAX_VALUE;
        JSONObject jsonObject = eventModel.f();
        if (jsonObject != null) {
            JSONObject extraJson = jsonObject.optJSONObject("extra");
            if (extraJson != null) {
                // optInt gives 0 when "fail_status" is absent or not numeric, so only an explicit
                // -4 reaches the delete branch.
                failStatus = extraJson.optInt("fail_status");
            }
        }

        return failStatus;
    }

    /**
     * 初始化 下载器
     */
    private void initDownloader() {
        // Setup is chained on one builder: permissions, event logging, toasts and dialogs, HTTP,
        // click hooks, config, background state, file provider authority, cleanup and the
        // downloader's in-memory cache.
        com.ss.android.downloadlib.g.a(context).a().a(createPermissionHandler()).a(new com.ss.android.c.a.a.f() {
            // onEvent forwards to handleEvent for reporting; onV3Event is only logged.
            @Override
            public void onV3Event(@NonNull com.ss.android.c.a.d.d event) {
                DebugLog.d("LightGameLog", "onV3Event :" + event.b());
            }

            @Override
            public void onEvent(@NonNull com.ss.android.c.a.d.d eventModel) {
                DebugLog.d("LightGameLog", "onEvent:" + eventModel.b());

                handleEvent(eventModel);
            }
        }).a(new k() {
            @Override
            public void showToastWithDuration(int type, @Nullable Context context, @Nullable com.ss.android.c.a.b.c downloadModel, String message, Drawable icon, int duration) {
                // Toasts show only the message text; type, model, icon and duration are ignored.
                ToastUtil.show(context, message);
            }

            @Override
            public Dialog showAlertDialog(@NonNull com.ss.android.c.a.d.c info) {
                // Dialog requests are built and shown by createAlertDialog, which returns null for
                // a null info.
                return createAlertDialog(info);
            }
        }).a(new com.ss.android.c.a.a.g() {
            @Override
            public void execute(String method, String url, Map<String, Object> params, p httpCallback) {
                try {
                    // Only "GET" and "POST" are served; for any other method the callback is never
                    // called. An exception thrown by HttpUtils, including IO failures, is logged,
                    // and the callback is not called then either.
                    switch (method) {
                        case "GET":
                            HttpUtils.get(url, httpCallback);
                            break;
                        case "POST":
                            HttpUtils.post(url, params, httpCallback);
                            break;
                    }

                } catch (Exception e) {
                    DebugLog.e("LightGameLog", "Exception:" + e.getMessage());
                }
            }
        }).a(
                new com.ss.android.c.a.a.c() {
                    @Override
                    public void a(@Nullable Context context, @NonNull com.ss.android.c.a.b.c model, @Nullable com.ss.android.c.a.b.a_2 downloadModel, @Nullable com.ss.android.c.a.b.b clickEventModel) {
                        // The item-click and open-app hooks only log.
                        DebugLog.d("LightGameLog", "onItemClick");
                    }

                    @Override
                    public void a(@Nullable Context context, @NonNull com.ss.android.c.a.b.c model, @Nullable com.ss.android.c.a.b.a_2 downloadModel, @Nullable com.ss.android.c.a.b.b clickEventModel, String packageName) {
                        DebugLog.d("LightGameLog", "onOpenApp");
                    }
                }
        ).a(new d_2() {
            @Override
            public void a(DownloadInfo downloadInfo, BaseException e, int status) {
                // Status changes are left to the base d_2 behaviour, with nothing added.
                super.a(downloadInfo, e, status);

            }
        }).a(
                new i() {
                    @Override
                    public JSONObject get() {
                        // The library reads its config from getDownloadConfig, which builds a new
                        // object on each call.
                        return getDownloadConfig();
                    }
                }

        ).a(new com.ss.android.c.a.a.b() {
            @Override
            public boolean isAppInBackground() {
                // Reports the app as never being in the background.
                return false;
            }
        }).a(new d() {
            @Override
            public boolean a(boolean isDownloadComplete) {
                // This d callback returns false on every call.
                return false;
            }
        }).a(context.getPackageName() + ".TTSSFileProvider"
        ).a(new e() {
            @Override
            public void a() {
                // The storage-cleanup hook only logs; no files are removed here.
                DebugLog.d("LightGameLog", "clearStorageSpace 开始清理空间");
            }
        }).a(new com.ss.android.socialbase.downloader.downloader.g(context).a(new InMemoryDownloadCache()));

    }

    private h createPermissionHandler() {
        // Adapts the library's permission interface to GameSdkManager. When all permissions are
        // already held, the callback's a() runs at once. Otherwise the SDK is asked, and the
        // callback gets a() on a full grant or a(first denied permission) when any is denied; for
        // example, a deny list [WRITE, READ] yields a(WRITE). A null callback is skipped in both
        // paths.
        return new h() {
            @Override
            public void requestPermission(@NonNull Activity activity, @NonNull String[] permissions, final q iPermissionCallback) {
                if (PermissionChecker.INSTANCE.hasPermissions(activity, permissions)) {
                    if (iPermissionCallback != null) {
                        iPermissionCallback.a();
                    }
                } else {
                    GameSdkManager.getInstance().requestPermissions(permissions, new LGRequestPermissionCallback() {

                        @Override
                        public void onRequestPermissionResult(List<String> grantPermissions, List<String> denyPermissions) {
                            if (iPermissionCallback != null) {
                                if (denyPermissions != null && denyPermissions.size() > 0) {
                                    iPermissionCallback.a(denyPermissions.get(0));

                                } else {
                                    iPermissionCallback.a();
                                }
                            }
                        }
                    });
                }
            }

            @Override
            public boolean hasPermission(@NonNull Context context, @NonNull String permission) {
                // Single-permission checks are delegated to DimenUtils.hasPermission.
                return DimenUtils.hasPermission(context, permission);
            }

            // Left empty; results arrive through the LGRequestPermissionCallback in
            // requestPermission instead.
            @Override
            public void onRequestPermissionsResult(@NonNull Activity activity, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

            }
        };
    }

    private static Dialog createAlertDialog(com.ss.android.c.a.d.c info) {
        // A null info gives a null dialog, which the dialog hook passes back to the library.
        if (info == null) {
            return null;
        }
        // A supplied custom view replaces the title, message and buttons; the dialog is
        // non-cancelable, shown here and then returned.
        if (info.i != null) {
            AlertDialog dialog = new AlertDialog.Builder(info.a).create();
            dialog.setView(info.i);
            dialog.setCancelable(false);
            dialog.show();
            return dialog;
        }

        int theme;
        // API 21 and above use Theme.Dialog.TTDownload and older versions use the Old variant;
        // both are resolved by name through ResourceUtil.
        if (Build.VERSION.SDK_INT >= 21) {
            theme = ResourceUtil.getInstance().getResourceId("style", "Theme.Dialog.TTDownload");
        } else {
            theme = ResourceUtil.getInstance().getResourceId("style", "Theme.Dialog.TTDownloadOld");
        }

        AlertDialog.Builder builder = new AlertDialog
                .Builder(info.a, theme)
                .setTitle(info.b)
                .setMessage(info.c_3)
                .setPositiveButton(info.d, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Positive, negative and cancel each go to a different method of info.h
                        // (a, b and c), and only when info.h is set.
                        if (info.h != null) {
                            info.h.a(dialog);
                        }
                    }
                })
                .setNegativeButton(info.e, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (info.h != null) {
                            info.h.b(dialog);
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (info.h != null) {
                            info.h.c(dialog);
                        }
                    }
                });
        // The icon is optional and left unset when info.g is null.
        if (info.g != null) {
            builder.setIcon(info.g);
        }
        AlertDialog dialog = builder.show();
        // Applied after show, from info.f, so tapping outside cancels the dialog only when that
        // flag is true.
        dialog.setCanceledOnTouchOutside(info.f);
        return dialog;
    }

    private JSONObject getDownloadConfig() {
        JSONObject json = new JSONObject();
        try {
            // The notification config is stored as a JSON string, not a nested object, so readers
            // of this key get a string value.
            json.put("download_notification_config", "{\"min_resume_failed_interval_time\":10000,\"min_resume_uninstall_interval_time\":10000,\"max_resume_failed_notification_show_count\":3,\"max_resume_uninstall_notification_show_count\":3}");
            json.put("hook", 1);
            json.put("check_hijack", 1);
            json.put("need_backup", 1);
            json.put("is_enable_start_install_again", 0);
            json.put("next_install_min_interval", 10000);
        } catch (JSONException e) {
            // On a JSONException, the keys put so far are kept and the partial object is returned.
            DebugLog.e("LightGameLog", "JSONException:" + e.getMessage());
        }

        return json;
    }


}
