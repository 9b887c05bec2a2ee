package com.ss.union.sdk.ad.type;

import android.app.Activity;
import android.support.annotation.MainThread;

import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.ss.union.sdk.ad.callback.LGAppDownloadCallback;

/**
 * Reward video ad. The reward result arrives only through onRewardVerify: true means verification
 * passed, with the amount and name alongside. onVideoError reports a failed playback and
 * onSkippedVideo a skip. Callbacks are set through setInteractionCallback; the show methods take
 * none.
 */
public interface LGRewardVideoAd extends LGBaseAd {

    /**
     * 广告交互回调
     */
    interface InteractionCallback {

        /**
         * 奖励验证结果，true 为验证成功
         */
        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);

        /**
         * 广告展示，视频播放
         */
        void onAdShow();

        /**
         * 广告关闭回调
         */
        void onAdClose();

        /**
         * 广告点击
         */
        void onAdVideoBarClick();

        /**
         * 广告播放完成回调
         */
        void onVideoComplete();

        /**
         * 视频播放失败
         */
        void onVideoError();

        /**
         * 跳过视频回调
         */
        void onSkippedVideo();
    }

    /**
     * 获取激励视频广告允许的交互类型
     * @return InteractionType
     */
    InteractionType getInteractionType();

    /**
     * 广告交互回调
     * @param interactionCallback 广告交互回调
     */
    void setInteractionCallback(InteractionCallback interactionCallback);

    /**
     * 直接展示激励视频广告
     * @param activity Activity 展示视频的Activity
     */
    @MainThread
    void showRewardVideoAd(Activity activity);

    /**
     * 增加场景值的方式展示激励视频广告
     * @param activity Activity 展示视频的Activity
     * @param ritScenes 此次广告Scenes场景的枚举值
     * @param scenes    此次广告场景的自定义id
     */
    void showRewardVideoAd(Activity activity, TTAdConstant.RitScenes ritScenes, String scenes);

    /**
     * 设置应用下载回调
     */
    void setDownloadCallback(LGAppDownloadCallback downCallback);

    /**
     * 设置视频下载对话框是否显示
     */
    void setShowDownLoadBar(boolean show);
}
