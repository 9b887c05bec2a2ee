/*
 * Declares the contract for a full-screen video ad. Callers register an InteractionCallback, which
 * reports show, close, bar click, completion and skip, and may add a download callback and
 * download-bar setting. They then show the ad in an Activity, either plainly or with a scene enum
 * and a custom scene id.
 */
package com.ss.union.sdk.ad.type;

import android.app.Activity;
import android.support.annotation.MainThread;

import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.ss.union.sdk.ad.callback.LGAppDownloadCallback;

public interface LGFullScreenVideoAd extends LGBaseAd {

    /**
     * 全屏视频广告交互回调
     */
    interface InteractionCallback {
        void onAdShow();

        void onAdClose();

        void onAdVideoBarClick();

        void onVideoComplete();

        void onSkippedVideo();
    }

    /**
     * 获取全屏视频广告允许的交互类型
     * @return InteractionType
     */
    InteractionType getInteractionType();

    /**
     * 全屏视频广告交互回调
     */
    void setInteractionCallback(InteractionCallback interactionCallback);

    /**
     * 直接播放全屏视频广告
     * @param activity Activity 播放视频所在Activity
     */
    @MainThread
    void showFullScreenVideoAd(Activity activity);

    /**
     * 增加场景值的方式播放全屏视频广告
     * @param activity Activity 播放视频所在Activity
     * @param ritScenes 此次广告Scenes场景的枚举值
     * @param scenes 此次广告场景的自定义id
     */
    void showFullScreenVideoAd(Activity activity, TTAdConstant.RitScenes ritScenes, String scenes);

    /**
     * 设置应用下载回调
     */
    void setDownloadCallback(LGAppDownloadCallback downCallback);

    /**
     * 设置视频下载对话框是否显示
     */
    void setShowDownLoadBar(boolean show);


}
