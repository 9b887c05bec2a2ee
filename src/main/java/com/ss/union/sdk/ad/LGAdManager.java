/*
 * Declares the game-facing ad API: loading native express, strategy splash, full-screen video,
 * reward video and native ads, showing express and splash ads, and offering an install dialog when
 * the app exits. Each load is asynchronous and reports back through one of the nested listener
 * interfaces, which pair onError(code, message) with a success callback. The exit dialog method
 * answers synchronously with a boolean saying whether a dialog was shown.
 */
package com.ss.union.sdk.ad;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.ss.union.sdk.ad.callback.LGExitInstallCallback;
import com.ss.union.sdk.ad.callback.LGStrategySplashAdListener;
import com.ss.union.sdk.ad.dto.LGFullScreenVideoAdDTO;
import com.ss.union.sdk.ad.dto.LGNativeBannerAdDTO;
import com.ss.union.sdk.ad.dto.LGRewardVideoAdDTO;
import com.ss.union.sdk.ad.type.LGFullScreenVideoAd;
import com.ss.union.sdk.ad.type.LGNativeAd;
import com.ss.union.sdk.ad.type.LGRewardVideoAd;

import java.util.List;

/**
 * 广告管理接口
 */
public interface LGAdManager {

    /**
     * 信息流模板广告
     */
    void loadNativeExpressAd(@NonNull Context context, AdSlot adSlotExpress, @NonNull TTAdNative.NativeExpressAdListener nativeExpressAdListener);

    /**
     * 展示adSdk的banner广告
     */
    @Deprecated
    void showNativeExpressAd(@NonNull Activity activity, TTNativeExpressAd nativeExpressAd, TTNativeExpressAd.ExpressAdInteractionListener adInteractionListener, TTAdDislike.DislikeInteractionCallback callBack);

    /**
     * 展示开屏广告
     */
    void showSplashAd(@NonNull Activity activity, @NonNull TTSplashAd splashAd, @NonNull TTSplashAd.AdInteractionListener listener);

    /**
     * 策略开屏广告
     */
    void loadStrategySplashAd(@NonNull Context context, @NonNull AdSlot adSlotSplash, int timeOut, @NonNull LGStrategySplashAdListener strategySplashAdListener);

    /**
     * 预加载全屏广告
     */
    void loadFullScreenVideoAd(LGFullScreenVideoAdDTO lgFullScreenVideoAdDTO, FullScreenVideoAdListener fullScreenVideoAdListener);

    /**
     * 加载激励视频广告
     */
    void loadRewardVideoAd(LGRewardVideoAdDTO lgRewardVideoAdDTO, @NonNull RewardVideoAdListener rewardVideoAdListener);

    /**
     * 加载原生广告
     */
    void loadNativeAd(LGNativeBannerAdDTO config, @NonNull NativeAdListener nativeAdListener);

    /**
     * 当退出应用时，尝试弹出退出应用安装广告的dialog
     *
     * @param context  Activity context
     * @param callback 安装弹框show或取消回调
     * @return 本次是否弹出安装应用的dialog
     */
    boolean tryShowInstallDialogWhenExit(Context context, LGExitInstallCallback callback);

    /**
     * 开屏广告接口
     */
    interface SplashAdListener {
        /**
         * Receives the failure code and message when a splash load fails.
         */
        @MainThread
        void onError(int code, String message);

        /**
         * Called when the splash load runs past its timeout. Unlike the other two callbacks here,
         * it carries no main-thread annotation.
         */
        void onTimeout();

        @MainThread
        void onSplashAdLoad(TTSplashAd ad);
    }

    /**
     * 预加载全屏广告接口
     */
    interface FullScreenVideoAdListener {
        /**
         * In LGAdManagerImpl this receives either the SDK's own code and message, or the
         * not-initialized code. The not-initialized case is called synchronously on the caller's
         * thread.
         */
        @MainThread
        void onError(int code, String message);

        /**
         * LGAdManagerImpl calls this at most once per load, on the main thread. It fires when the
         * video is cached after the load arrived, or 500 ms after the load, whichever happens
         * first.
         */
        @MainThread
        void onFullScreenVideoAdLoad(LGFullScreenVideoAd fullScreenVideoAd);
    }

    /**
     * 加载激励视频广告接口
     */
    interface RewardVideoAdListener {
        @MainThread
        void onError(int code, String message);

        /**
         * Follows the same once-only rule as the full-screen callback: either on caching after the
         * load, or 500 ms after the load.
         */
        @MainThread
        void onRewardVideoAdLoad(LGRewardVideoAd rewardVideoAd);
    }

    /**
     * 加载原生广告接口
     */
    interface NativeAdListener {
        @MainThread
        void onError(int code, String message);

        /**
         * LGAdManagerImpl always passes a non-null list, with each SDK ad wrapped as an
         * LGNativeAd. The list is empty when the SDK returned none.
         */
        @MainThread
        void onNativeAdLoad(List<LGNativeAd> list);
    }
}
