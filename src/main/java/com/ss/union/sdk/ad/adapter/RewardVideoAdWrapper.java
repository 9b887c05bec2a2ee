/*
 * Adapts the ad library's TTRewardVideoAd to the SDK's LGRewardVideoAd, forwarding calls to the
 * wrapped ad. The caller's interaction and download callbacks are bridged into the library's
 * listener types. Show calls, the show callback, video errors and closes are also reported through
 * EventReporter under the "reward" tag. Only setDownloadCallback and getInteractionType handle a
 * null wrapped ad. setInteractionCallback, the show methods and setShowDownLoadBar call it
 * directly, so they need an ad.
 */
package com.ss.union.sdk.ad.adapter;

import android.app.Activity;
import android.support.annotation.MainThread;

import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.ss.union.login.sdk.util.EventReporter;
import com.ss.union.sdk.ad.callback.LGAppDownloadCallback;
import com.ss.union.sdk.ad.type.LGBaseAd;
import com.ss.union.sdk.ad.type.LGRewardVideoAd;
import com.ss.union.sdk.debug.DebugLog;

public class RewardVideoAdWrapper implements LGRewardVideoAd {
    private TTRewardVideoAd rewardVideoAd;

    /**
     * The constructor is package-private, so wrappers are created only inside this adapter
     * package.
     */
    RewardVideoAdWrapper(TTRewardVideoAd rewardVideoAd) {
        this.rewardVideoAd = rewardVideoAd;
    }

    @Override
    public void setInteractionCallback(InteractionCallback callback) {
        // This requires a non-null ad and callback: the listener is set on the ad directly, and it
        // calls the callback on every event.
        rewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
            @Override
            public void onAdShow() {
                callback.onAdShow();
                // The event is reported only after the caller's callback returns normally.
                EventReporter.reportAdEvent("ad_show_callback", null, "reward", 1);
            }

            @Override
            public void onAdVideoBarClick() {
                callback.onAdVideoBarClick();
            }

            @Override
            public void onAdClose() {
                callback.onAdClose();
                EventReporter.reportAdEvent("ad_close", null, "reward", -1);
            }

            @Override
            public void onVideoComplete() {
                callback.onVideoComplete();
            }

            @Override
            public void onVideoError() {
                callback.onVideoError();
                // A video error reports the same "ad_show_callback" event as onAdShow, but with 0
                // in place of 1 as the last argument.
                EventReporter.reportAdEvent("ad_show_callback", null, "reward", 0);
            }

            @Override
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                // The library's verification flag, amount and name are passed through unchanged;
                // nothing here acts on them.
                callback.onRewardVerify(rewardVerify, rewardAmount, rewardName);
            }

            @Override
            public void onSkippedVideo() {
                callback.onSkippedVideo();
            }
        });
    }

    @Override
    public void setDownloadCallback(final LGAppDownloadCallback downloadCallback) {
        // Both the ad and the callback must be non-null for a listener to be set; otherwise the
        // call does nothing.
        if (null != rewardVideoAd && null != downloadCallback) {
            rewardVideoAd.setDownloadListener(new TTAppDownloadListener() {

                @Override
                public void onIdle() {
                    downloadCallback.onIdle();
                }

                @Override
                public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                    downloadCallback.onDownloadActive(totalBytes, currBytes, fileName, appName);
                }

                @Override
                public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                    downloadCallback.onDownloadPaused(totalBytes, currBytes, fileName, appName);
                }

                @Override
                public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                    downloadCallback.onDownloadFailed(totalBytes, currBytes, fileName, appName);
                }

                @Override
                public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                    downloadCallback.onDownloadFinished(totalBytes, fileName, appName);
                }

                @Override
                public void onInstalled(String fileName, String appName) {
                    downloadCallback.onInstalled(fileName, appName);
                }

            });
        }
    }

    @Override
    public LGBaseAd.InteractionType getInteractionType() {
        // A null ad yields UNKNOWN; otherwise the library's raw type is mapped through
        // InteractionType.getType.
        return null == rewardVideoAd ? LGBaseAd.InteractionType.UNKNOWN : LGBaseAd.InteractionType.getType(rewardVideoAd.getInteractionType());
    }

    @Override
    @MainThread
    public void showRewardVideoAd(Activity activity) {
        DebugLog.log("LightGameLog", "fun_ad 网盟广告", "showRewardVideoAd()");
        // "ad_show" is reported after the library call returns, separately from the
        // "ad_show_callback" event sent from onAdShow.
        rewardVideoAd.showRewardVideoAd(activity);
        EventReporter.reportAdEvent("ad_show", null, "reward", -1);
    }

    @Override
    public void showRewardVideoAd(Activity activity, TTAdConstant.RitScenes ritScenes, String scenes) {
        DebugLog.log("LightGameLog", "fun_ad 网盟广告", "showRewardVideoAd()");
        // Same as the single-argument overload, but forwards the scene enum and scene string to
        // the library.
        rewardVideoAd.showRewardVideoAd(activity,ritScenes,scenes);
        EventReporter.reportAdEvent("ad_show", null, "reward", -1);
    }

    @Override
    public void setShowDownLoadBar(boolean autoShow) {
        // Forwarded without a null check, so this needs a wrapped ad.
        rewardVideoAd.setShowDownLoadBar(autoShow);
    }
}
