/*
 * Adapts the ad library's TTFullScreenVideoAd to the SDK's LGFullScreenVideoAd interface by
 * forwarding each call to the wrapped ad. The caller's interaction and download callbacks are
 * wrapped in the library's listener types, so library events reach them. Show calls, the show
 * callback and the close callback also report an ad event tagged "full" through EventReporter. The
 * wrapped ad is fixed at construction. The setters and getInteractionType skip or fall back when
 * it is null, while the show methods and setShowDownLoadBar call it directly.
 */
package com.ss.union.sdk.ad.adapter;

import android.app.Activity;
import android.support.annotation.MainThread;

import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.ss.union.login.sdk.util.EventReporter;
import com.ss.union.sdk.ad.callback.LGAppDownloadCallback;
import com.ss.union.sdk.ad.type.LGBaseAd;
import com.ss.union.sdk.ad.type.LGFullScreenVideoAd;
import com.ss.union.sdk.debug.DebugLog;

public class FullScreenVideoAdWrapper implements LGFullScreenVideoAd {

    private TTFullScreenVideoAd fullScreenVideoAd;

    /**
     * The constructor is package-private, so only code in this adapter package creates wrappers.
     * The ad may be null, which the null-checking members tolerate.
     */
    FullScreenVideoAdWrapper(TTFullScreenVideoAd fullScreenVideoAd) {
        this.fullScreenVideoAd = fullScreenVideoAd;
    }

    @Override
    public void setInteractionCallback(InteractionCallback callback) {
        if (fullScreenVideoAd != null) {
            // The callback must be non-null: it is captured by this listener and called on every
            // event without a check.
            fullScreenVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                @Override
                public void onAdShow() {
                    callback.onAdShow();
                    // The show event is reported after the caller's callback returns, so an
                    // exception thrown there skips the report.
                    EventReporter.reportAdEvent("ad_show_callback", null, "full", 1);
                }

                @Override
                public void onAdVideoBarClick() {
                    callback.onAdVideoBarClick();
                }

                @Override
                public void onAdClose() {
                    callback.onAdClose();
                    // Close reports with -1 as its last argument, the same value the show methods
                    // send, unlike the 1 sent from onAdShow.
                    EventReporter.reportAdEvent("ad_close", null, "full", -1);
                }

                @Override
                public void onVideoComplete() {
                    callback.onVideoComplete();
                }

                @Override
                public void onSkippedVideo() {
                    callback.onSkippedVideo();
                }
            });
        }
    }

    @Override
    public void setDownloadCallback(final LGAppDownloadCallback downloadCallback) {
        // If either the ad or the callback is null, nothing is set, and whatever listener the ad
        // already had is left untouched.
        if (null != fullScreenVideoAd && null != downloadCallback) {
            fullScreenVideoAd.setDownloadListener(new TTAppDownloadListener() {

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
        // Maps the library's raw interaction type through InteractionType.getType. A null ad
        // yields UNKNOWN instead of throwing.
        return null == fullScreenVideoAd ? LGBaseAd.InteractionType.UNKNOWN : LGBaseAd.InteractionType.getType(fullScreenVideoAd.getInteractionType());
    }

    @Override
    @MainThread
    public void showFullScreenVideoAd(Activity activity) {
        DebugLog.log("LightGameLog", "fun_ad 网盟广告", "showFullScreenVideoAd()");
        // This needs a wrapped ad, since it is dereferenced without a check. "ad_show" is reported
        // after the library call returns, separately from the "ad_show_callback" event sent from
        // onAdShow.
        fullScreenVideoAd.showFullScreenVideoAd(activity);
        EventReporter.reportAdEvent("ad_show", null, "full", -1);
    }

    @Override
    public void showFullScreenVideoAd(Activity activity, TTAdConstant.RitScenes ritScenes, String scenes) {
        DebugLog.log("LightGameLog", "fun_ad 网盟广告", "showFullScreenVideoAd()");
        // Same as the single-argument overload, but passes the scene enum and scene string through
        // to the library unchanged.
        fullScreenVideoAd.showFullScreenVideoAd(activity,ritScenes,scenes);
        EventReporter.reportAdEvent("ad_show", null, "full", -1);
    }

    @Override
    public void setShowDownLoadBar(boolean autoShow) {
        // Forwarded without a null check, so this also needs a wrapped ad.
        fullScreenVideoAd.setShowDownLoadBar(autoShow);
    }
}
