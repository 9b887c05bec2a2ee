/*
 * Adapts LGAdManager onto the TTAdSdk ad SDK. Every LGAdManager method first checks
 * LGSDK.isSdkInitSuccess and answers with a not-initialized result when it fails. Otherwise it
 * builds or takes an AdSlot, creates an ad-native object from the application context, and relays
 * the SDK's callbacks to the caller's listener. Full-screen and reward video loads wrap the SDK
 * ad, report EventReporter events, and deliver the result once, on caching or after a 500 ms
 * fallback. Splash display attaches the SDK view through WindowManager on the main thread. The
 * strategy splash path reads the stored config and GameStatsStore counters to decide between
 * loading an ad and reporting a strategy code.
 */
package com.ss.union.sdk.ad.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.bytedance.applog.AppLog;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.bytedance.sdk.openadsdk.downloadnew.core.ExitInstallListener;
import com.ss.union.game.sdk.GameSDKOption;
import com.ss.union.game.sdk.GameSdkManager;
import com.ss.union.game.sdk.GameStatsStore;
import com.ss.union.game.sdk.LGSDK;
import com.ss.union.gamecommon.util.DimenUtils;
import com.ss.union.gamecommon.util.ResourceUtil;
import com.ss.union.gamecommon.util.TimeUtils;
import com.ss.union.login.sdk.util.EventReporter;
import com.ss.union.sdk.ad.LGAdManager;
import com.ss.union.sdk.ad.callback.LGExitInstallCallback;
import com.ss.union.sdk.ad.callback.LGStrategySplashAdListener;
import com.ss.union.sdk.ad.dto.LGBaseConfigAdDTO;
import com.ss.union.sdk.ad.dto.LGFullScreenVideoAdDTO;
import com.ss.union.sdk.ad.dto.LGNativeBannerAdDTO;
import com.ss.union.sdk.ad.dto.LGRewardVideoAdDTO;
import com.ss.union.sdk.ad.type.LGNativeAd;
import com.ss.union.sdk.common.result.GameSDKResult;
import com.ss.union.sdk.debug.DebugLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no per-request state; each load keeps its own state inside the anonymous listener it
 * creates, so concurrent requests do not share flags or wrappers.
 */
public class LGAdManagerImpl implements LGAdManager {
    /**
     * Created lazily by getInstance; this is the class's only field.
     */
    private static LGAdManagerImpl instance;

    /**
     * Double-checked creation. The outer check skips the lock once the instance exists. The inner
     * check stops two threads that both saw null from each constructing one.
     */
    public static LGAdManagerImpl getInstance() {
        if (instance == null) {
            synchronized (LGAdManagerImpl.class) {
                if (instance == null) {
                    instance = new LGAdManagerImpl();
                }
            }
        }
        return instance;
    }

    @Override
    public void loadNativeExpressAd(@NonNull Context context, AdSlot adSlotExpress, @NonNull final TTAdNative.NativeExpressAdListener nativeExpressAdListener) {
        // The listener is null-checked despite @NonNull because the annotation is not enforced at
        // runtime.
        if (!LGSDK.isSdkInitSuccess()) {
            if (nativeExpressAdListener != null) {
                nativeExpressAdListener.onError(GameSDKResult.ERRNO_SDK_HAS_NOT_INITIALIZED, GameSDKResult.ERRMSG_SDK_HAS_NOT_INITIALIZED);
            }
            return;
        }
        // The ad-native object receives the application context rather than the passed Context,
        // which may be an Activity.
        Context appContext = context.getApplicationContext();
        (TTAdSdk.getAdManager().createAdNative(appContext)).loadNativeExpressAd(adSlotExpress, new TTAdNative.NativeExpressAdListener() {
            // Both callbacks are forwarded unchanged, so the caller sees the SDK's own error codes
            // and ad list.
            @Override
            public void onError(int code, String msg) {
                nativeExpressAdListener.onError(code, msg);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                nativeExpressAdListener.onNativeExpressAdLoad(list);
            }
        });
    }

    @Override
    public void showNativeExpressAd(@NonNull final Activity activity, final TTNativeExpressAd nativeExpressAd, final TTNativeExpressAd.ExpressAdInteractionListener adInteractionListener, final TTAdDislike.DislikeInteractionCallback callBack) {
        // With no error callback on this listener, not-initialized is reported as a render failure
        // with a null view. The message comes before the code, matching onRenderFail(View, String,
        // int).
        if (!LGSDK.isSdkInitSuccess()) {
            if (adInteractionListener != null) {
                adInteractionListener.onRenderFail(null, GameSDKResult.ERRMSG_SDK_HAS_NOT_INITIALIZED, GameSDKResult.ERRNO_SDK_HAS_NOT_INITIALIZED);
            }
            return;
        }
        // All view work is posted to the main looper, so this method returns before rendering
        // starts.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A one-element array lets the render and dislike listeners share the rendered
                // view, since captured locals must be effectively final. It stays null until
                // onRenderSuccess runs.
                final View[] banner = new View[1];
                nativeExpressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int i) {
                        adInteractionListener.onAdClicked(view, i);
                    }

                    @Override
                    public void onAdShow(View view, int i) {
                        adInteractionListener.onAdShow(view, i);
                    }

                    @Override
                    public void onRenderFail(View view, String s, int i) {
                        adInteractionListener.onRenderFail(view, s, i);
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float hight) {
                        // The caller is notified first. The view is then remembered for later
                        // removal and attached to the activity's content frame, sized from the
                        // reported width and height passed through DimenUtils.dip2px.
                        adInteractionListener.onRenderSuccess(view, width, hight);
                        banner[0] = view;
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DimenUtils.dip2px(activity, width), DimenUtils.dip2px(activity, hight));
                        ViewGroup container = (ViewGroup) activity.findViewById(android.R.id.content);
                        // Without a content frame the view is never attached, although the caller
                        // was already told rendering succeeded.
                        if (container != null) {
                            container.addView(view, params);
                        }
                    }
                });
                // Both a dislike selection and a cancel forward to callBack and then detach the
                // banner. If rendering never succeeded, banner[0] is null and nothing is removed.
                nativeExpressAd.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
                    @Override
                    public void onSelected(int i, String s) {
                        callBack.onSelected(i, s);
                        ViewGroup container = (ViewGroup) activity.findViewById(android.R.id.content);
                        if (container != null && banner[0] != null) {
                            container.removeView(banner[0]);
                        }
                    }

                    @Override
                    public void onCancel() {
                        callBack.onCancel();
                        ViewGroup container = (ViewGroup) activity.findViewById(android.R.id.content);
                        if (container != null && banner[0] != null) {
                            container.removeView(banner[0]);
                        }
                    }

                    @Override
                    public void onRefuse() {

                    }
                });
                // Listeners are registered before render() so that its success or failure reaches
                // them.
                nativeExpressAd.render();
            }
        });
    }

    /**
     * Uses GameSdkManager's ad-SDK flag rather than LGSDK's, and when that flag is false it only
     * logs.
     */
    private void loadSplashAdOnMainThread(@NonNull final Context context, final AdSlot adSlotSplash, @NonNull final TTAdNative.SplashAdListener splashAdListener, final int timeOut) {
        if (!GameSdkManager.getInstance().isAdSdkInitSuccess()) {
            Log.e("loadSplashAd", "adSdk is not  init ...");
            return;
        }
        // Off the main thread, the method re-posts itself with the same arguments and returns. The
        // posted run is on the main thread, so it proceeds on its second pass.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    loadSplashAdOnMainThread(context, adSlotSplash, splashAdListener, timeOut);
                }
            });
            return;

        }
        // timeOut goes straight to the SDK's loadSplashAd, and all three callbacks are forwarded
        // unchanged.
        Context appContext = context.getApplicationContext();
        (TTAdSdk.getAdManager().createAdNative(appContext)).loadSplashAd(adSlotSplash, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String msg) {
                splashAdListener.onError(code, msg);
            }

            @Override
            public void onTimeout() {
                splashAdListener.onTimeout();
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                splashAdListener.onSplashAdLoad(ad);
            }
        }, timeOut);
    }

    @Override
    public void showSplashAd(@NonNull final Activity activity, @NonNull final TTSplashAd splashAd, @NonNull final TTSplashAd.AdInteractionListener listener) {
        // Not-initialized is reported as onAdTimeOver, the same callback a finished splash gives,
        // so the caller continues as if the splash had ended.
        if (!LGSDK.isSdkInitSuccess()) {
            if (listener != null) {
                listener.onAdTimeOver();
            }
            return;
        }
        // The handler is kept so removeSplashView can also post its removal to the main thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The splash view is added directly to the WindowManager as a full-screen window
                // above the activity. If the service is null, nothing is shown and no interaction
                // listener is set.
                final View splashView = splashAd.getSplashView();
                final WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                WindowManager.LayoutParams param = new WindowManager.LayoutParams();
                param.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN;
                if (windowManager != null) {
                    windowManager.addView(splashView, param);
                    // Click, skip and time-over each remove the splash window and then forward;
                    // show only forwards. Because removal is posted, the caller's callback runs
                    // before the window is actually removed.
                    splashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, int i) {
                            removeSplashView(handler, windowManager, splashView);
                            listener.onAdClicked(view, i);
                        }

                        @Override
                        public void onAdShow(View view, int i) {
                            listener.onAdShow(view, i);
                        }

                        @Override
                        public void onAdSkip() {
                            removeSplashView(handler, windowManager, splashView);
                            listener.onAdSkip();
                        }

                        @Override
                        public void onAdTimeOver() {
                            removeSplashView(handler, windowManager, splashView);
                            listener.onAdTimeOver();
                        }
                    });
                }
            }
        });
    }


    @Override
    public void loadStrategySplashAd(@NonNull Context context, @NonNull AdSlot adSlotSplash, int timeOut, @NonNull LGStrategySplashAdListener strategySplashAdListener) {
        if (!LGSDK.isSdkInitSuccess()) {
            if (strategySplashAdListener != null) {
                strategySplashAdListener.onError(GameSDKResult.ERRNO_SDK_HAS_NOT_INITIALIZED, GameSDKResult.ERRMSG_SDK_HAS_NOT_INITIALIZED);
            }
            return;
        }
        // An ad is considered only when the stored config enables splash ads and AppLog has a
        // non-empty device id. Otherwise the listener gets onError 1005 with the
        // "no_show_splash_ad" string.
        GameSDKOption.SplashAdConfig configDto = GameStatsStore.getInstance().getSplashAdConfig();
        if (configDto.isSplashAdEnabled() && !TextUtils.isEmpty(AppLog.getDid())) {
            dispatchSplashStrategy(context, adSlotSplash, timeOut, strategySplashAdListener, configDto);
        } else {
            strategySplashAdListener.onError(1005, ResourceUtil.getInstance().getString("no_show_splash_ad"));
        }
    }

    /**
     * Removal is posted rather than run inline, so a call from an SDK callback never removes the
     * view mid-callback on a non-main thread.
     */
    private void removeSplashView(Handler handler, final WindowManager windowManager, final View splashView) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                windowManager.removeView(splashView);
            }
        });
    }

    /**
     * 预加载全屏广告
     */
    @Override
    public void loadFullScreenVideoAd(LGFullScreenVideoAdDTO lgFullScreenVideoAdDTO, final FullScreenVideoAdListener fullScreenVideoAdListener) {
        if (!LGSDK.isSdkInitSuccess()) {
            if (fullScreenVideoAdListener != null) {
                fullScreenVideoAdListener.onError(GameSDKResult.ERRNO_SDK_HAS_NOT_INITIALIZED, GameSDKResult.ERRMSG_SDK_HAS_NOT_INITIALIZED);
            }
            return;
        }
        // buildAdSlot throws IllegalArgumentException synchronously for a null or incomplete DTO;
        // this happens after the init check, so the listener is not called.
        AdSlot adSlot = buildAdSlot(lgFullScreenVideoAdDTO);
        final String codeId = adSlot.getCodeId();
        // Event sequence: init_code_id before the request, and ad_load once the request has been
        // issued. ad_load_callback follows later with 1 for a loaded ad or 0 for an error. Events
        // without an outcome pass -1.
        EventReporter.reportAdEvent("init_code_id", codeId, "full", -1);
        (TTAdSdk.getAdManager().createAdNative(lgFullScreenVideoAdDTO.context.getApplicationContext()))
                .loadFullScreenVideoAd(adSlot,
                        new TTAdNative.FullScreenVideoAdListener() {
                            // Per-request state. wrapper is set when the load arrives.
                            // callbackDone is volatile because SDK callbacks and the main-thread
                            // runnables both read it. handler posts to the main thread.
                            private FullScreenVideoAdWrapper wrapper;
                            private volatile boolean callbackDone = false;
                            private Handler handler = new Handler(Looper.getMainLooper());

                            @Override
                            public void onError(int code, String msg) {
                                // Errors are forwarded immediately on whatever thread the SDK
                                // uses, without the main-thread handler.
                                fullScreenVideoAdListener.onError(code, msg);
                                EventReporter.reportAdEvent("ad_load_callback", codeId, "full", 0);
                            }

                            @Override
                            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
                                DebugLog.log("LightGameLog", "fun_ad 网盟广告", "loadFullScreenVideoAd() AdLoaded");
                                EventReporter.reportAdEvent("ad_load_callback", codeId, "full", 1);
                                // After wrapping, a 500 ms fallback is scheduled so the caller is
                                // answered even if no cache callback follows.
                                wrapper = new FullScreenVideoAdWrapper(ttFullScreenVideoAd);
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!callbackDone) {
                                            callbackDone = true;
                                            fullScreenVideoAdListener.onFullScreenVideoAdLoad(wrapper);
                                        }
                                    }
                                }, 500); //未收到缓存回调时，延时500ms后回调

                            }

                            @Override
                            public void onFullScreenVideoCached() {
                                DebugLog.log("LightGameLog", "fun_ad 网盟广告", "loadFullScreenVideoAd() Cached");
                                // The cache callback delivers only if the load already arrived; a
                                // cache before the load leaves delivery to the fallback. The flag
                                // is re-checked inside the runnable because the fallback may run
                                // between posting and execution. For example, load at 0 ms and
                                // cache at 200 ms delivers at about 200 ms and cancels the
                                // fallback. Cache at 800 ms is ignored because the fallback fired
                                // at 500 ms.
                                if (wrapper != null && !callbackDone) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!callbackDone) {
                                                fullScreenVideoAdListener.onFullScreenVideoAdLoad(wrapper);
                                                callbackDone = true;
                                                // This clears only this request's handler, removing
                                                // its pending 500 ms fallback.
                                                handler.removeCallbacksAndMessages(null);
                                            }
                                        }
                                    });
                                }
                            }
                        });
        // Reported right after the asynchronous request is issued, so it normally precedes
        // ad_load_callback.
        EventReporter.reportAdEvent("ad_load", codeId, "full", -1);
    }

    @Override
    public void loadRewardVideoAd(LGRewardVideoAdDTO lgRewardVideoAdDTO, @NonNull final RewardVideoAdListener rewardVideoAdListener) {
        if (!LGSDK.isSdkInitSuccess()) {
            if (rewardVideoAdListener != null) {
                rewardVideoAdListener.onError(GameSDKResult.ERRNO_SDK_HAS_NOT_INITIALIZED, GameSDKResult.ERRMSG_SDK_HAS_NOT_INITIALIZED);
            }
            return;
        }
        AdSlot adSlot = buildAdSlot(lgRewardVideoAdDTO);
        final String codeId = adSlot.getCodeId();
        EventReporter.reportAdEvent("init_code_id", codeId, "reward", -1);
        (TTAdSdk.getAdManager().createAdNative(lgRewardVideoAdDTO.context.getApplicationContext()))
                .loadRewardVideoAd(adSlot,
                        new TTAdNative.RewardVideoAdListener() {
                            // Same once-only delivery scheme as the full-screen load, using this
                            // listener's own wrapper, flag and handler, with events tagged
                            // "reward".
                            private RewardVideoAdWrapper wrapper;
                            private volatile boolean callbackDone = false;
                            private Handler handler = new Handler(Looper.getMainLooper());

                            @Override
                            public void onError(int code, String msg) {
                                rewardVideoAdListener.onError(code, msg);
                                EventReporter.reportAdEvent("ad_load_callback", codeId, "reward", 0);
                            }

                            @Override
                            public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
                                DebugLog.log("LightGameLog", "fun_ad 网盟广告", "loadRewardVideoAd() AdLoaded");
                                wrapper = new RewardVideoAdWrapper(ttRewardVideoAd);
                                EventReporter.reportAdEvent("ad_load_callback", codeId, "reward", 1);
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!callbackDone) {
                                            DebugLog.log("LightGameLog", "fun_ad 网盟广告", "loadRewardVideoAd() 广告加载完毕并且延时500准备回调");
                                            callbackDone = true;
                                            rewardVideoAdListener.onRewardVideoAdLoad(wrapper);
                                        }
                                    }
                                }, 500);//未收到缓存回调时，延时500ms后回调
                            }

                            @Override
                            public void onRewardVideoCached() {
                                DebugLog.log("LightGameLog", "fun_ad 网盟广告", "loadRewardVideoAd() Cached");
                                if (wrapper != null && !callbackDone) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            DebugLog.log("LightGameLog", "fun_ad 网盟广告", "loadRewardVideoAd() 缓存完毕 准备回调");
                                            if (!callbackDone) {
                                                callbackDone = true;
                                                rewardVideoAdListener.onRewardVideoAdLoad(wrapper);
                                                // Cancels the still-pending 500 ms fallback so it
                                                // cannot run once delivery has happened.
                                                handler.removeCallbacksAndMessages(null);
                                            }
                                        }
                                    });
                                }
                            }
                        });
        // Reported once the request is issued, before its result arrives.
        EventReporter.reportAdEvent("ad_load", codeId, "reward", -1);
    }

    @Override
    public void loadNativeAd(LGNativeBannerAdDTO lgNativeBannerAdDTO, @NonNull final NativeAdListener nativeAdListener) {
        if (!LGSDK.isSdkInitSuccess()) {
            if (nativeAdListener != null) {
                nativeAdListener.onError(GameSDKResult.ERRNO_SDK_HAS_NOT_INITIALIZED, GameSDKResult.ERRMSG_SDK_HAS_NOT_INITIALIZED);
            }
            return;
        }
        // Native ads report no EventReporter events, unlike the two video loads.
        AdSlot adSlot = buildAdSlot(lgNativeBannerAdDTO);
        (TTAdSdk.getAdManager().createAdNative(lgNativeBannerAdDTO.context.getApplicationContext()))
                .loadNativeAd(adSlot, new TTAdNative.NativeAdListener() {
                    @Override
                    public void onError(int code, String msg) {
                        nativeAdListener.onError(code, msg);
                    }

                    @Override
                    public void onNativeAdLoad(List<TTNativeAd> list) {
                        DebugLog.log("LightGameLog", "fun_ad 网盟广告", "loadNativeAd() AdLoad");
                        // Each SDK ad becomes a NativeAdWrapper. A null list from the SDK yields
                        // an empty list, so the caller never receives null.
                        List<LGNativeAd> lgNativeAds = new ArrayList<>();
                        if (list != null) {
                            for (TTNativeAd ad : list) {
                                lgNativeAds.add(new NativeAdWrapper(ad));
                            }
                        }
                        nativeAdListener.onNativeAdLoad(lgNativeAds);
                    }
                });
    }

    @Override
    public boolean tryShowInstallDialogWhenExit(Context context, final LGExitInstallCallback callback) {
        // Returns false without asking the SDK. Otherwise the result is whatever the SDK returns,
        // and a null callback is tolerated.
        if (!LGSDK.isSdkInitSuccess()) {
            return false;
        }
        return TTAdSdk.getAdManager().tryShowInstallDialogWhenExit(context, new ExitInstallListener() {
            @Override
            public void onExitInstall() {
                if (callback != null) {
                    callback.onExitInstall();
                }
            }
        });
    }


    /**
     * 构建广告 AdSlot
     */
    private AdSlot buildAdSlot(LGBaseConfigAdDTO lgBaseConfigAdDTO) {
        // Checks run in this order, each throwing IllegalArgumentException: null DTO, null
        // context, then empty codeID.
        if (lgBaseConfigAdDTO == null) {
            throw new IllegalArgumentException("LGBaseConfigAdDTO can't be null, please init it");
        }
        if (lgBaseConfigAdDTO.context == null) {
            throw new IllegalArgumentException("LGBaseConfigAdDTO.context can't be null, please init it");
        }
        if (TextUtils.isEmpty(lgBaseConfigAdDTO.codeID)) {
            throw new IllegalArgumentException("LGBaseConfigAdDTO.codeID can't be empty");
        }
        // Common fields are copied for every type; expectedImageSize must be non-null here.
        AdSlot.Builder build = new AdSlot.Builder()
                .setCodeId(lgBaseConfigAdDTO.codeID)
                .setSupportDeepLink(lgBaseConfigAdDTO.supDeekLink)
                .setOrientation(lgBaseConfigAdDTO.videoPlayOrientation)
                .setImageAcceptedSize(lgBaseConfigAdDTO.expectedImageSize.width, lgBaseConfigAdDTO.expectedImageSize.height);
        // Express ads always request a fixed 500 by 500 express view size, whatever the image
        // size.
        if (lgBaseConfigAdDTO.isExpressAd) {
            build.setExpressViewAcceptedSize(500, 500);
        }
        switch (lgBaseConfigAdDTO.type) {
            case TYPE_BANNER: {
                // A banner-typed DTO must be an LGNativeBannerAdDTO, otherwise the cast throws
                // ClassCastException. Its requestAdCount becomes the ad count.
                build.setAdCount(((LGNativeBannerAdDTO) lgBaseConfigAdDTO).requestAdCount)
                        .setNativeAdType(LGBaseConfigAdDTO.Type.TYPE_BANNER.getType());
            }
            break;
            case TYPE_REWARD_VIDEO: {
                LGRewardVideoAdDTO rewardVideoDTO = (LGRewardVideoAdDTO) lgBaseConfigAdDTO;
                // Reward video additionally requires a non-empty userID before setting the user,
                // reward name, amount and extra. Other types add nothing.
                if (TextUtils.isEmpty(rewardVideoDTO.userID)) {
                    throw new IllegalArgumentException("rewardVideoDTO.userID can't be empty");
                }
                build.setUserID(rewardVideoDTO.userID)
                        .setRewardName(rewardVideoDTO.rewardName)
                        .setRewardAmount(rewardVideoDTO.rewardAmount)
                        .setMediaExtra(rewardVideoDTO.extra);
            }
            break;
            default:
                break;
        }

        // Logs the code id and requested image size for debugging.
        DebugLog.log("LightGameLog", "fun_ad 网盟广告", "codeID:" + lgBaseConfigAdDTO.codeID + ",height:" + lgBaseConfigAdDTO.expectedImageSize.height
                + ",width:" + lgBaseConfigAdDTO.expectedImageSize.width);
        return build.build();
    }

    /**
     * 根据不同的开屏广告策略进行加载开屏广告
     */
    private void dispatchSplashStrategy(@NonNull Context context, @NonNull AdSlot adSlotSplash, int timeOut, @NonNull LGStrategySplashAdListener strategySplashAdListener, GameSDKOption.SplashAdConfig config) {
        // Strategy codes are reported through triggerSplashStrategy: 1001 for any unlisted group,
        // 1002 for B1, and 1003 for B2. B3 always loads.
        switch (config.getGroupType()) {
            case B1: {
                // B1 allows one splash per calendar day. The last-show time is updated as soon as
                // the load starts, not on success, so a failed load still uses up the day.
                if (!TimeUtils.isSameDay(System.currentTimeMillis(), GameStatsStore.getInstance().getSplashB1LastShowTimeCopy())) {
                    loadSplashAdOnMainThread(context, adSlotSplash, strategySplashAdListener, timeOut);
                    //加载完即进入冷却时间
                    GameStatsStore.getInstance().updateSplashB1LastShowTime();
                } else {
                    strategySplashAdListener.triggerSplashStrategy(1002, ResourceUtil.getInstance().getString("splash_ad_b1_group_message"));
                }
                break;
            }
            case B2: {
                // On a new day the B2 interval counter is reset. A splash loads only when the
                // counter is 0; otherwise a skip message is shown.
                if (!TimeUtils.isSameDay(System.currentTimeMillis(), GameStatsStore.getInstance().getSplashB1LastShowTime())) {
                    GameStatsStore.getInstance().resetSplashB2Interval();
                }
                if (GameStatsStore.getInstance().getSplashB2IntervalTimes() == 0) {
                    loadSplashAdOnMainThread(context, adSlotSplash, strategySplashAdListener, timeOut);
                    // After starting a load, B2 records the show time for the day check above and
                    // decrements the counter.
                    GameStatsStore.getInstance().setSplashB1LastShowTime();
                    GameStatsStore.getInstance().decrementSplashB2Interval();
                } else {
                    // Skipped launches also decrement the counter, and the returned value is
                    // formatted into the message.
                    int remainingIntervals = GameStatsStore.getInstance().decrementSplashB2Interval();
                    strategySplashAdListener.triggerSplashStrategy(1003, String.format(ResourceUtil.getInstance().getString("splash_ad_b2_group_message"), remainingIntervals));
                }
                break;
            }
            case B3: {
                // B3 loads on every call and consults no stored counters or times.
                loadSplashAdOnMainThread(context, adSlotSplash, strategySplashAdListener, timeOut);
                break;
            }
            default:
                strategySplashAdListener.triggerSplashStrategy(1001, ResourceUtil.getInstance().getString("splash_ad_a_group_message"));

                break;
        }
    }
}
