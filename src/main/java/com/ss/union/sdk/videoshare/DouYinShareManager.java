/*
 * Sends images or videos to the Douyin app through the open SDK and reports the outcome to one
 * game callback. share stores the callback and request, runs the checks in shouldAbortShare (which
 * may move a screen recording to its save path), then hands a built request to the SDK. Success
 * arrives later as the stay-in-app broadcast, which notifies the callback and asks the
 * ShareManager singleton to release this object. Failure is reported at once through
 * notifyShareError. The receiver and a lifecycle watcher are registered in the constructor and
 * removed either by release or when the sharing activity is destroyed.
 */
package com.ss.union.sdk.videoshare;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.bytedance.sdk.open.aweme.TikTokOpenApiFactory;
import com.bytedance.sdk.open.aweme.api.TiktokOpenApi;
import com.bytedance.sdk.open.aweme.base.TikTokImageObject;
import com.bytedance.sdk.open.aweme.base.TikTokMediaContent;
import com.bytedance.sdk.open.aweme.base.TikTokVideoObject;
import com.bytedance.sdk.open.aweme.share.Share;
import com.ss.union.game.sdk.GameStatsStore;
import com.ss.union.gamecommon.util.DimenUtils;
import com.ss.union.gamecommon.util.MiuiUtils;
import com.ss.union.gamecommon.util.ToastUtil;
import com.ss.union.gamecommon.util.VideoFileUtils;
import com.ss.union.login.sdk.util.EventReporter;
import com.ss.union.sdk.common.result.GameSDKResult;
import com.ss.union.sdk.debug.DebugLog;
import com.ss.union.sdk.videoshare.activity.TikTokShareEntryActivity;
import com.ss.union.sdk.videoshare.callback.LGDouYinShareCallback;
import com.ss.union.sdk.videoshare.dto.LGDouYinShareDTO;
import com.ss.union.sdk.videoshare.result.LGDouYinShareResult;
import com.ss.union.sdk.videoshare.service.VideoStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class DouYinShareManager {

    /**
     * Held so the same instance can be unregistered, both from its own onActivityDestroyed and
     * from release.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;
    /**
     * Any broadcast with the stay-in action counts as a successful share; the intent's contents
     * are not read.
     */
    private BroadcastReceiver stayInDouYinReceiver = new BroadcastReceiver() {
        @Override // android.content.BroadcastReceiver
        public void onReceive(Context context, Intent intent) {
            DouYinShareManager.this.onShareSuccess();
        }
    };
    /**
     * Callback and request are replaced on each share and cleared by release; onShareSuccess and
     * the getters read whatever the latest share left here.
     */
    private LGDouYinShareCallback callback;
    private LGDouYinShareDTO shareDto;
    /**
     * The context ShareManager passes in, which is the first share's activity; the receiver is
     * registered on it and the application is reached through it.
     */
    private Context context;

    /**
     * Receiver and lifecycle watcher are registered here only, not in share, so they are in place
     * before the first request is sent.
     */
    DouYinShareManager(Context context) {
        this.context = context;
        registerLifecycleCallbacks();
    }

    /**
     * Runs when the stay-in-app broadcast arrives. With no callback held, the callback step is
     * skipped, but the analytics event and the release still happen. The event name defaults to
     * the video action when no request is held and otherwise follows the request type.
     */
    private void onShareSuccess() {
        if (this.callback != null) {
            LGDouYinShareResult result = new LGDouYinShareResult();
            result.stayInDouYin = true;
            result.setErrno(GameSDKResult.ERRNO_SUCCESS);
            this.callback.onSuc(result);
            // Status 1 marks success in the share_result debug event; notifyShareError sends 0.
            reportShareResult(1);
        }
        String actionSuc = "douyin_share_type_video_success";
        if (this.shareDto != null) {
            actionSuc = this.shareDto.type == LGDouYinShareDTO.Type.VIDEO ? "douyin_share_type_video_success" : "douyin_share_type_image_success";
        }
        EventReporter.reportEvent("Light_GAME", "share_douyin", actionSuc);
        // Release goes through the singleton so it also drops its reference; after this the
        // callback and request here are null.
        ShareManager.getInstance().releaseDouYinShare();
    }

    /**
     * The lifecycle watcher is attached to the Application, so it keeps firing after the sharing
     * activity is gone and has to be removed explicitly.
     */
    @TargetApi(14)
    private void registerLifecycleCallbacks() {
        registerShareReceiver();
        this.lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override // android.app.Application.ActivityLifecycleCallbacks
            public void onActivityCreated(Activity activity, Bundle bundle) {
            }

            @Override // android.app.Application.ActivityLifecycleCallbacks
            public void onActivityStarted(Activity activity) {
            }

            @Override // android.app.Application.ActivityLifecycleCallbacks
            public void onActivityResumed(Activity activity) {
            }

            @Override // android.app.Application.ActivityLifecycleCallbacks
            public void onActivityPaused(Activity activity) {
            }

            @Override // android.app.Application.ActivityLifecycleCallbacks
            public void onActivityStopped(Activity activity) {
            }

            @Override // android.app.Application.ActivityLifecycleCallbacks
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override // android.app.Application.ActivityLifecycleCallbacks
            public void onActivityDestroyed(Activity activity) {
                // Only the activity of the current request triggers cleanup; other activities
                // coming and going leave both registrations in place.
                if (DouYinShareManager.this.shareDto != null && DouYinShareManager.this.shareDto.activity == activity) {
                    ((Application) DouYinShareManager.this.context.getApplicationContext()).unregisterActivityLifecycleCallbacks(DouYinShareManager.this.lifecycleCallbacks);
                    // Dropping the receiver here keeps it from staying registered on the activity
                    // that is going away.
                    DouYinShareManager.this.unregisterShareReceiver();
                }
            }
        };
        ((Application) this.context.getApplicationContext()).registerActivityLifecycleCallbacks(this.lifecycleCallbacks);
    }

    /**
     * A failure to register is only logged, so a share can still be sent, but its success will not
     * arrive by broadcast.
     */
    private void registerShareReceiver() {
        try {
            IntentFilter filter = new IntentFilter("com.aweme.opensdk.action.stay.in.dy");
            // The broadcast comes from the Douyin app; from API 33 such a receiver must say so.
            if (Build.VERSION.SDK_INT >= 33) {
                this.context.registerReceiver(this.stayInDouYinReceiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                this.context.registerReceiver(this.stayInDouYinReceiver, filter);
            }
        } catch (Exception e) {
            DebugLog.logTagged("LightGameLog", "fun_dy_share 抖音分享", "registerShareSucReceiver() Exception" + Log.getStackTraceString(e));
        }
    }

    /**
     * Exceptions are swallowed because this can run twice, from onActivityDestroyed and then from
     * release, and unregistering a receiver that is no longer registered throws.
     */
    private void unregisterShareReceiver() {
        try {
            this.context.unregisterReceiver(this.stayInDouYinReceiver);
        } catch (Exception e) {
            DebugLog.logTagged("LightGameLog", "fun_dy_share 抖音分享", "unRegisterShareSucReceiver()" + Log.getStackTraceString(e));
        }
    }

    /**
     * Creates a fresh API client for each check and asks whether the installed app can take a
     * share; nothing is stored.
     */
    static boolean isDouYinSupported(Context activity) {
        TiktokOpenApi douYinApi = TikTokOpenApiFactory.create(activity, 1);
        return douYinApi.isAppSupportShare();
    }

    /**
     * Callback and request are stored before any check, because notifyShareError and the later
     * broadcast read them from the fields. The SDK client is built on the request's activity, not
     * on the stored context.
     */
    void share(LGDouYinShareCallback callback, LGDouYinShareDTO shareDto) {
        DebugLog.logTagged("LightGameLog", "fun_dy_share 抖音分享", "douYinShare()");
        EventReporter.reportDebugEvent("share", "call_share", null);
        this.callback = callback;
        this.shareDto = shareDto;
        TiktokOpenApi douYinApi = TikTokOpenApiFactory.create(shareDto.activity, 1);
        if (!shouldAbortShare(shareDto, douYinApi)) {
            sendShareRequest(shareDto, douYinApi);
        }
    }

    /**
     * Returns true after reporting a failure, and false when the request may be sent. Checks run
     * in order: app support, an empty path list, storage permission and the move of the recording,
     * then file existence. Example: paths [record path] with both permissions granted become [save
     * path] after the move, and that path must exist for the share to go on.
     */
    private boolean shouldAbortShare(LGDouYinShareDTO shareDTO, TiktokOpenApi douYinApi) {
        LGDouYinShareResult result = new LGDouYinShareResult();
        if (!douYinApi.isAppSupportShare()) {
            // An unsupported result is split by whether the app package is installed at all.
            if (!MiuiUtils.isAppInstalled(this.context, "com.ss.android.ugc.aweme")) {
                result.setErrno(LGDouYinShareResult.ERRNO_NOT_INSTALLED);
                notifyShareError(shareDTO.activity, result, "douyin_app_un_installed");
            } else {
                result.setErrno(LGDouYinShareResult.ERRNO_NOT_SUPPORTED);
                notifyShareError(shareDTO.activity, result, "douyin_app_un_sup");
            }
            return true;
        } else if (shareDTO.pathList.isEmpty()) {
            result.setErrno(LGDouYinShareResult.ERRNO_NO_PATH);
            notifyShareError(shareDTO.activity, result, "douyin_error_other");
            return true;
        } else {
            if (hasRecordFile(shareDTO.pathList)) {
                if (!hasStoragePermission(shareDTO)) {
                    result.setErrno(LGDouYinShareResult.ERRNO_NO_STORAGE_PERMISSION);
                    notifyShareError(shareDTO.activity, result, "douyin_error_other");
                    return true;
                }
                // The request's own list is replaced, so sendShareRequest later sends the moved
                // paths.
                shareDTO.pathList = saveRecordsToAlbum(shareDTO);
            }
            // One existing file is enough; missing entries stay in the list and are still sent.
            if (!anyPathMatches(shareDTO)) {
                result.setErrno(LGDouYinShareResult.ERRNO_NO_FILE);
                notifyShareError(shareDTO.activity, result, "douyin_error_other");
                return true;
            }
            return false;
        }
    }

    /**
     * Video and image requests differ only in the media object that carries the path list.
     */
    private void sendShareRequest(LGDouYinShareDTO shareDTO, TiktokOpenApi douYinApi) {
        Share.Request request = new Share.Request();
        TikTokMediaContent mediaContent = new TikTokMediaContent();
        if (shareDTO.type == LGDouYinShareDTO.Type.VIDEO) {
            TikTokVideoObject videoObject = new TikTokVideoObject();
            videoObject.mVideoPaths = shareDTO.pathList;
            mediaContent.mMediaObject = videoObject;
        } else {
            TikTokImageObject imageObject = new TikTokImageObject();
            imageObject.mImagePaths = shareDTO.pathList;
            mediaContent.mMediaObject = imageObject;
        }
        // The hashtag comes from the video config held by GameStatsStore, not from the request.
        request.mHashTag = GameStatsStore.getInstance().getVideoConfig().sharingTopic;
        request.mMediaContent = mediaContent;
        request.mState = shareDTO.type.getName();
        // The entry activity is named by class so the SDK can route its response there.
        request.callerLocalEntry = TikTokShareEntryActivity.class.getName();
        // this.shareDto and the shareDTO parameter are the same object when called from share.
        if (this.shareDto.dyMicroAppInfo != null) {
            request.mMicroAppInfo = this.shareDto.dyMicroAppInfo;
        }
        douYinApi.share(request);
        // The send event is reported as soon as the request is handed over, whatever the app later
        // does.
        EventReporter.reportEvent("Light_GAME", "share_douyin", shareDTO.type == LGDouYinShareDTO.Type.VIDEO ? "douyin_share_type_video" : "douyin_share_type_image");
    }

    /**
     * True if any path equals the recorder's fixed output path; a null or empty list gives false.
     */
    private boolean hasRecordFile(ArrayList<String> filePaths) {
        if (filePaths != null && !filePaths.isEmpty()) {
            for (String filePath : filePaths) {
                if (ScreenRecordHelper.isRecordPath(filePath)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    // Moves recorded videos to a new record path and reports the resulting list through onSaveAlbum.
    private ArrayList<String> saveRecordsToAlbum(LGDouYinShareDTO shareDTO) {
        // Image shares are returned unchanged; only a video list is scanned for the recording.
        if (shareDTO.type != LGDouYinShareDTO.Type.VIDEO) {
            return shareDTO.pathList;
        }
        boolean saveAlbum = false;
        ArrayList<String> result = new ArrayList<>();
        for (String path : shareDTO.pathList) {
            boolean isRecordFilePath = ScreenRecordHelper.isRecordPath(path);
            if (isRecordFilePath) {
                String galleryPath = VideoStorage.getSavePath();
                File sourceFile = new File(path);
                // A failed rename keeps the original record path in the list, and saveAlbum is
                // still set, so the callback hears about the list either way. Example: [clip.mp4,
                // record path] becomes [clip.mp4, save path] when the rename succeeds.
                boolean success = sourceFile.renameTo(new File(galleryPath));
                if (success) {
                    result.add(galleryPath);
                } else {
                    result.add(path);
                }
                saveAlbum = true;
            } else {
                result.add(path);
            }
            DebugLog.logTagged("LightGameLog", "fun_dy_share 抖音分享", "recordVideoCheck() path:" + path + ",isRecordFilePath:" + isRecordFilePath + ",saveAlbum:" + saveAlbum);
        }
        if (saveAlbum && this.callback != null) {
            this.callback.onSaveAlbum(result);
        }
        return result;
    }

    /**
     * Both read and write storage permissions are required; either one missing aborts the share.
     */
    @TargetApi(16)
    private boolean hasStoragePermission(LGDouYinShareDTO shareDTO) {
        return DimenUtils.hasPermission(shareDTO.activity, "android.permission.READ_EXTERNAL_STORAGE") && DimenUtils.hasPermission(shareDTO.activity, "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    /**
     * Returns true as soon as one path exists; an empty list returns false.
     */
    private boolean anyPathMatches(LGDouYinShareDTO shareDTO) {
        Iterator<String> it = shareDTO.pathList.iterator();
        while (it.hasNext()) {
            String path = it.next();
            if (VideoFileUtils.fileExists(path)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shared failure path: shows the result's message, reports the error code under the given
     * action, notifies the callback and logs status 0. It does not release the manager.
     */
    private void notifyShareError(Activity activity, LGDouYinShareResult result, String action) {
        ToastUtil.showToast(activity, result.getErrMsg());
        EventReporter.reportEventCode("Light_GAME", "share_douyin_error_code", action, result.getErrNo());
        this.callback.onFail(result);
        reportShareResult(0);
    }

    private void reportShareResult(int status) {
        HashMap<String, Object> map = new HashMap<>(1);
        map.put("status", Integer.valueOf(status));
        EventReporter.reportDebugEvent("share", "share_result", map);
    }

    LGDouYinShareDTO getShareDto() {
        return this.shareDto;
    }

    LGDouYinShareCallback getCallback() {
        return this.callback;
    }

    /**
     * Clears the callback and request so later broadcasts or getters see null; reached through
     * ShareManager.releaseDouYinShare, which also drops its reference.
     */
    public void release() {
        ((Application) this.context.getApplicationContext()).unregisterActivityLifecycleCallbacks(this.lifecycleCallbacks);
        unregisterShareReceiver();
        this.callback = null;
        this.shareDto = null;
    }
}
