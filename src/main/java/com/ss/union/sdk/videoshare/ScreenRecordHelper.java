/*
 * Runs one screen recording from the start request to a saved file and reports the outcome to a
 * game callback. handleOperate checks the recorder state and posts numbered messages to a worker
 * HandlerThread, where the recorder is started, paused, resumed and stopped. Callback
 * notifications are posted back to the main looper through uiHandler. Starting is split in two:
 * message 101 launches MobileActivity.startScreenRecord, and startWithProjection later takes the
 * resulting MediaProjection and queues the real start. Every success or failure ends in release,
 * which quits the worker thread and tells ShareManager to forget this helper, so each helper
 * serves one recording.
 */
package com.ss.union.sdk.videoshare;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.ss.union.game.sdk.GameSdkManager;
import com.ss.union.game.sdk.GameStatsStore;
import com.ss.union.gamecommon.util.CallbackHelper;
import com.ss.union.gamecommon.util.DimenUtils;
import com.ss.union.gamecommon.util.ToastUtil;
import com.ss.union.gamecommon.util.VideoFileUtils;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.callback.LGRequestPermissionCallback;
import com.ss.union.login.sdk.util.EventReporter;
import com.ss.union.sdk.common.permission.checker.PermissionChecker;
import com.ss.union.sdk.common.result.GameSDKResult;
import com.ss.union.sdk.debug.DebugLog;
import com.ss.union.sdk.videoshare.callback.LGScreenRecordCallback;
import com.ss.union.sdk.videoshare.dto.enums.LGScreenRecordOperate;
import com.ss.union.sdk.videoshare.util.VideoCacheStore;
import com.ss.union.sdk.videoshare.result.LGScreenRecordResult;
import com.ss.union.sdk.videoshare.service.RecordMediaProjectService;
import com.ss.union.sdk.videoshare.service.RecordStatus;

import java.util.HashMap;
import java.util.List;

public class ScreenRecordHelper implements CallbackHelper.Callback2 {
    public static final RecordMode DEFAULT_MODE = RecordMode.LIGHT;
    private Activity activity;
    private LGScreenRecordCallback callback;
    private RecordStatus recorder;
    /**
     * Replaced by startRecord, then shared by stop, storage checks and recorder callbacks, which
     * set its errno before it is delivered.
     */
    private LGScreenRecordResult result;
    /**
     * Posts to the main looper and routes its own messages to handleMsg on this object.
     */
    private CallbackHelper uiHandler = new CallbackHelper(Looper.getMainLooper(), this);
    /**
     * Worker handler created in setup on a dedicated thread; recorder start, pause, resume and
     * finish run through it, and release quits its looper.
     */
    private Handler handler;
    private Application application;
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    public enum RecordMode {
        LIGHT,
        UNION
    }

    /**
     * Lifecycle watching, the worker thread and the recorder are all set up here, so the helper is
     * ready for the first operation.
     */
    ScreenRecordHelper(Activity activity, LGScreenRecordCallback callback) {
        this.activity = activity;
        this.callback = callback;
        setup();
    }

    @TargetApi(21)
    private void setup() {
        this.application = (Application) this.activity.getApplicationContext();
        this.application.registerActivityLifecycleCallbacks(this.lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override // android.app.Application.ActivityLifecycleCallbacks
            public void onActivityCreated(Activity activity2, Bundle savedInstanceState) {
            }

            @Override // android.app.Application.ActivityLifecycleCallbacks
            public void onActivityStarted(Activity activity2) {
                ScreenRecordHelper.this.log("onActivityStarted record resume");
            }

            @Override // android.app.Application.ActivityLifecycleCallbacks
            public void onActivityResumed(Activity activity2) {
            }

            @Override // android.app.Application.ActivityLifecycleCallbacks
            public void onActivityPaused(Activity activity2) {
            }

            @Override // android.app.Application.ActivityLifecycleCallbacks
            public void onActivityStopped(Activity activity2) {
                // Leaving the app while recording stops with ERRNO_IN_BACKGROUND, which
                // finishRecord treats as a failure and deletes the file.
                if (!DimenUtils.isAppInForeground(activity2) && ScreenRecordHelper.this.recorder != null && ScreenRecordHelper.this.recorder.getState() == RecordStatus.State.RECORDING) {
                    ScreenRecordHelper.this.log("onActivityStopped record pause");
                    ScreenRecordHelper.this.stopRecord(LGScreenRecordResult.ERRNO_IN_BACKGROUND);
                }
            }

            @Override // android.app.Application.ActivityLifecycleCallbacks
            public void onActivitySaveInstanceState(Activity activity2, Bundle outState) {
            }

            @Override // android.app.Application.ActivityLifecycleCallbacks
            public void onActivityDestroyed(Activity activity2) {
                // Only the helper's own activity counts, and only if it is destroyed while the app
                // is in the background and the recorder is recording or paused. The stop uses the
                // success code, so a long enough file is kept.
                if (!DimenUtils.isAppInForeground(activity2) && ScreenRecordHelper.this.recorder != null && (ScreenRecordHelper.this.recorder.getState() == RecordStatus.State.RECORDING || ScreenRecordHelper.this.recorder.getState() == RecordStatus.State.PUASED) && ScreenRecordHelper.this.activity == activity2) {
                    ScreenRecordHelper.this.log("onActivityDestroyed record stop");
                    ScreenRecordHelper.this.stopRecord(GameSDKResult.ERRNO_SUCCESS);
                }
            }
        });
        // Each helper starts its own thread; release quits it, so a released helper cannot process
        // messages again.
        HandlerThread handlerThread = new HandlerThread("tt_game_handler_thread");
        handlerThread.start();
        this.handler = new Handler(handlerThread.getLooper()) {
            @Override // android.os.Handler
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                ScreenRecordHelper.this.log("handleMessage" + msg.what);
                // Codes: 101 asks for a projection, 102 starts with one, 103 pauses, 104 resumes,
                // 105 finishes, 106 polls free storage.
                switch (msg.what) {
                    case 101:
                        // The capture activity is launched only if the recorder is still idle
                        // after the 200 ms delay; the launch is moved to the main thread.
                        if (ScreenRecordHelper.this.recorder.getState() == RecordStatus.State.END) {
                            ScreenRecordHelper.this.uiHandler.post(new Runnable() {
                                @Override // java.lang.Runnable
                                public void run() {
                                    MobileActivity.startScreenRecord(ScreenRecordHelper.this.activity, 15);
                                }
                            });
                            return;
                        }
                        return;
                    case 102:
                        MediaProjection projection = (MediaProjection) msg.obj;
                        ScreenRecordHelper.this.recorder.setProjection(projection);
                        ScreenRecordHelper.this.recorder.start();
                        // Storage polling begins only after the recorder has started.
                        ScreenRecordHelper.this.scheduleStorageCheck();
                        return;
                    case 103:
                        ScreenRecordHelper.this.recorder.pause();
                        return;
                    case 104:
                        ScreenRecordHelper.this.recorder.resume();
                        return;
                    case 105:
                        LGScreenRecordResult screenRecordResult = (LGScreenRecordResult) msg.obj;
                        ScreenRecordHelper.this.finishRecord(screenRecordResult);
                        return;
                    case 106:
                        ScreenRecordHelper.this.checkStorage();
                        return;
                    default:
                        return;
                }
            }
        };
        createRecorder();
    }

    private void createRecorder() {
        this.result = new LGScreenRecordResult();
        // onFail reports an unknown error without calling finishRecord. onError sends its code
        // through finishRecord, so the file is kept or deleted by the same rules as a normal stop.
        this.recorder = new RecordStatus(this.activity, new RecordStatus.Callback() {
            @Override
            public void onFail() {
                ScreenRecordHelper.this.log("onFail");
                ScreenRecordHelper.this.result.setErrno(GameSDKResult.ERRNO_UNKNOWN);
                ScreenRecordHelper.this.notifyFailure(ScreenRecordHelper.this.result);
            }

            @Override
            public void onError(int errorCode) {
                ScreenRecordHelper.this.result.setErrno(errorCode);
                ScreenRecordHelper.this.finishRecord(ScreenRecordHelper.this.result);
            }
        });
    }

    /**
     * Each operation runs only from its matching state and is ignored otherwise; for example,
     * START or RESUME while recording does nothing. delayMs is used only by RESUME.
     */
    void handleOperate(LGScreenRecordOperate operate, int delayMs) {
        switch (operate) {
            case START:
                if (this.recorder.getState() == RecordStatus.State.END) {
                    startRecord();
                    return;
                }
                return;
            case PAUSE:
                if (this.recorder.getState() == RecordStatus.State.RECORDING) {
                    pauseRecord();
                    return;
                }
                return;
            case RESUME:
                if (this.recorder.getState() == RecordStatus.State.PUASED) {
                    resumeRecord(delayMs);
                    return;
                }
                return;
            case STOP:
                if (this.recorder.getState() != RecordStatus.State.END) {
                    stopRecord(GameSDKResult.ERRNO_SUCCESS);
                    return;
                }
                return;
            default:
                return;
        }
    }

    private void startRecord() {
        EventReporter.reportEvent("Light_GAME", "screen_record", "screen_record_start");
        // The support check puts a new result in place, so an errno from an earlier run does not
        // carry over.
        this.result = checkRecordSupport();
        if (this.result.getErrNo() != GameSDKResult.ERRNO_SUCCESS) {
            notifyFailure(this.result);
        } else {
            // When storage access is already granted, the capture request is queued after 200 ms
            // without asking.
            if (PermissionChecker.INSTANCE.hasPermissions(this.activity, "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE")) {
                this.handler.sendEmptyMessageDelayed(101, 200L);
            } else {
                // Audio is requested too, but only storage denials abort; for example,
                // failPermission [RECORD_AUDIO] still goes on to message 101.
                String[] permissions = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO"};
                GameSdkManager.getInstance().requestPermissions(permissions, new LGRequestPermissionCallback() {
                    @Override // com.ss.union.login.sdk.callback.LGRequestPermissionCallback
                    public void onRequestPermissionResult(List<String> successPermission, List<String> failPermission) {
                        if (failPermission != null && failPermission.size() > 0) {
                            if (failPermission.contains("android.permission.WRITE_EXTERNAL_STORAGE") || failPermission.contains("android.permission.READ_EXTERNAL_STORAGE")) {
                                ScreenRecordHelper.this.result.setErrno(LGScreenRecordResult.ERRNO_NO_STORAGE_PERMISSION);
                                ScreenRecordHelper.this.notifyFailure(ScreenRecordHelper.this.result);
                                return;
                            }
                            ScreenRecordHelper.this.handler.sendEmptyMessageDelayed(101, 200L);
                            return;
                        }
                        ScreenRecordHelper.this.handler.sendEmptyMessageDelayed(101, 200L);
                    }
                });
            }
            // Logged right after the permission request is made, before its result arrives.
            EventReporter.reportDebugEvent("record", "permission", null);
        }
    }

    void startWithProjection(MediaProjection projection) {
        EventReporter.reportDebugEvent("record", "start", null);
        // With 10 MB or less free, the start fails before the projection is used.
        if (DimenUtils.getAvailableExternalStorageMb() <= 10) {
            this.result.setErrno(LGScreenRecordResult.ERRNO_STORAGE_FULL);
            notifyFailure(this.result);
            return;
        }
        Message message = this.handler.obtainMessage(102);
        message.obj = projection;
        // The start runs 100 ms later on the worker thread.
        this.handler.sendMessageDelayed(message, 100L);
    }

    private void pauseRecord() {
        EventReporter.reportDebugEvent("record", "pause", null);
        pauseRecorder(0);
    }

    /**
     * Pauses immediately; delayMs is only the code attached to the pause event, and pauseRecord
     * passes 0.
     */
    private void pauseRecorder(int delayMs) {
        this.handler.sendEmptyMessage(103);
        EventReporter.reportEventCode("Light_GAME", "screen_record", "screen_record_pause", delayMs);
    }

    /**
     * Resume waits for the caller's delay; ShareManager passes 0.
     */
    private void resumeRecord(int delayed) {
        Message message = this.handler.obtainMessage(104);
        this.handler.sendMessageDelayed(message, delayed);
        EventReporter.reportDebugEvent("record", "continue", null);
        EventReporter.reportEvent("Light_GAME", "screen_record", "screen_record_resume");
    }

    /**
     * Writes the errno into the shared result and hands that same object to message 105, so
     * finishRecord decides on it.
     */
    private void stopRecord(int finishStatus) {
        this.result.setErrno(finishStatus);
        Message message = this.handler.obtainMessage(105);
        message.obj = this.result;
        this.handler.sendMessage(message);
        EventReporter.reportDebugEvent("record", "stop", null);
    }

    /**
     * Stops the recorder and its service first, then takes one of three outcomes. A background
     * stop deletes the file and fails. A recording under 3000 ms is deleted and fails with
     * ERRNO_TOO_SHORT. Otherwise the duration is reported in whole seconds and success is sent;
     * for example, 12,800 ms gives record_time 12.
     */
    private void finishRecord(LGScreenRecordResult result) {
        this.recorder.stop();
        stopProjectService();
        if (result.getErrNo() == LGScreenRecordResult.ERRNO_IN_BACKGROUND) {
            VideoFileUtils.deleteFile(this.recorder.getFilePath());
            EventReporter.reportEventCode("Light_GAME", "screen_record", "screen_record_end", result.getErrNo());
            notifyFailure(result);
        } else if (isTooShort(this.recorder.getFilePath())) {
            VideoFileUtils.deleteFile(this.recorder.getFilePath());
            EventReporter.reportEventCode("Light_GAME", "screen_record", "screen_record_end", result.getErrNo());
            result.setErrno(LGScreenRecordResult.ERRNO_TOO_SHORT);
            notifyFailure(result);
        } else {
            VideoCacheStore.VideoInfo cacheInfo = VideoCacheStore.getVideoInfo(this.recorder.getFilePath());
            HashMap<String, Object> params = new HashMap<>();
            params.put("record_time", Long.valueOf(cacheInfo.durationMs / 1000));
            EventReporter.reportEventCodeDurationParams("Light_GAME", "screen_record", "screen_record_end", result.getErrNo(), 0L, params);
            notifySuccess(result);
        }
    }

    private void stopProjectService() {
        // The projection service is stopped only when both the device and the app's target are API
        // 29 or above.
        if (Build.VERSION.SDK_INT >= 29 && this.activity.getApplicationInfo().targetSdkVersion >= 29) {
            Intent service = new Intent(this.activity, RecordMediaProjectService.class);
            this.activity.stopService(service);
        }
    }

    /**
     * Polling starts only when under 500 MB is free at start; with more space, no check is
     * scheduled for this recording.
     */
    private void scheduleStorageCheck() {
        if (DimenUtils.getAvailableExternalStorageMb() < 500) {
            this.handler.sendEmptyMessageDelayed(106, 2000L);
        }
    }

    /**
     * Reschedules itself every 2000 ms until free space drops to 10 MB or less, then finishes with
     * ERRNO_STORAGE_FULL; release removes any pending check. Example: 400 MB free at start polls
     * every 2 s, while 600 MB schedules nothing.
     */
    private void checkStorage() {
        long size = DimenUtils.getAvailableExternalStorageMb();
        log("checkExternalStorage() size:" + size);
        if (size <= 10) {
            this.result.setErrno(LGScreenRecordResult.ERRNO_STORAGE_FULL);
            finishRecord(this.result);
            return;
        }
        this.handler.sendEmptyMessageDelayed(106, 2000L);
    }

    /**
     * Exact string match against the recorder's output path, so a differently written path to the
     * same file does not match.
     */
    public static boolean isRecordPath(String path) {
        return RecordStatus.getRecordPath().equals(path);
    }

    /**
     * Durations below 3000 ms count as too short; exactly 3000 ms is kept.
     */
    private boolean isTooShort(String path) {
        VideoCacheStore.VideoInfo cacheInfo = VideoCacheStore.getVideoInfo(path);
        return cacheInfo.durationMs < 3000;
    }

    public CallbackHelper getUiHandler() {
        return this.uiHandler;
    }

    /**
     * Only code 1001 is handled, as a failure carrying its result in obj; other codes are dropped.
     */
    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {
            case 1001:
                notifyFailure((LGScreenRecordResult) msg.obj);
                return;
            default:
                return;
        }
    }

    /**
     * Static so ShareManager can check support without a helper. In the disabled case, both the
     * code and the message come from GameStatsStore.
     */
    static LGScreenRecordResult checkRecordSupport() {
        EventReporter.reportDebugEvent("record", "judge", null);
        LGScreenRecordResult result = new LGScreenRecordResult();
        if (Build.VERSION.SDK_INT < 21) {
            result.setErrno(LGScreenRecordResult.ERRNO_SYSTEM_UNSUPPORTED);
        } else if (!GameStatsStore.getInstance().isRecordScreenEnabled()) {
            result.setErrno(GameStatsStore.getInstance().getRecordScreenCode());
            result.setErrMsg(GameStatsStore.getInstance().getRecordScreenMsg());
        } else {
            result.setErrno(GameSDKResult.ERRNO_SUCCESS);
        }
        return result;
    }

    private void reportErrorCode(int code) {
        EventReporter.reportEventCode("Light_GAME", "screen_record", "screen_record_error", code);
    }

    /**
     * The file path is read from the recorder on the main thread just before the callback; release
     * follows, so this helper is finished afterwards.
     */
    private void notifySuccess(final LGScreenRecordResult result) {
        this.uiHandler.post(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                result.recordFilePath = ScreenRecordHelper.this.recorder.getFilePath();
                ScreenRecordHelper.this.callback.onSuc(result);
                ScreenRecordHelper.this.log("onSuc(),errNo:" + result.getErrNo() + ",errMsg:" + result.getErrMsg() + ",recordFilePath:" + result.recordFilePath);
                EventReporter.reportDebugEvent("record", "success", null);
                EventReporter.reportEvent("Light_GAME", "screen_record", "screen_record_save");
                ScreenRecordHelper.this.release();
            }
        });
    }

    /**
     * Logs on the calling thread, then on the main thread notifies the callback, shows the message
     * as a toast, reports the code and releases.
     */
    private void notifyFailure(final LGScreenRecordResult result) {
        log("onFail(),errNo:" + result.getErrNo() + ",errMsg:" + result.getErrMsg());
        this.uiHandler.post(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                ScreenRecordHelper.this.callback.onFail(result);
                ToastUtil.showToast(ScreenRecordHelper.this.activity, result.getErrMsg());
                ScreenRecordHelper.this.reportErrorCode(result.getErrNo());
                ScreenRecordHelper.this.release();
            }
        });
    }

    private void log(String msg) {
        DebugLog.logTagged("LightGameLog", "fun_screen_record 屏幕录制", msg);
    }

    /**
     * Clears references and pending messages, quits the worker looper and removes the lifecycle
     * watcher; ShareManager then drops this helper, so the next operation builds a new one.
     */
    public void release() {
        log("release");
        this.activity = null;
        this.callback = null;
        this.uiHandler.removeCallbacksAndMessages(null);
        this.handler.removeCallbacksAndMessages(null);
        this.handler.getLooper().quit();
        this.application.unregisterActivityLifecycleCallbacks(this.lifecycleCallbacks);
        ShareManager.getInstance().clearScreenRecordHelper();
    }
}
