/*
 * Stand-in for the ad SDK's ad loader (the TTAdNative that createAdNative gives) and the ads it
 * loads. There is no ad network: a load answers at once with ads built from its AdSlot. A click on
 * an ad only tells its listener (onAdClicked), or, from a slot that the settings name
 * (AppDownload), downloads an app.
 * Showing a video plays nothing; its listener hears that the ad showed, the video completed, the
 * slot's reward was earned (reward video only) and the ad closed. An app ad's video ends on a
 * dialog with the app: its download button starts the download, and closing it closes the ad. An
 * express ad renders a plain view with a close button, and a splash ad gives a plain view that
 * times out after a short countdown.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for TTAdNative without any ad request: each load calls its listener on the caller's
 * thread before returning, and never through onError, whereas the real SDK answers later from its
 * servers and can fail or have no fill. Ads carry only what their AdSlot gives, and the user's
 * side of showing, clicking and closing is played out by main-thread posts or plain dialogs.
 */
class AdLoader implements TTAdNative {
    static final int INTERACTION_TYPE_LANDING_PAGE = 3;
    private static final long SPLASH_COUNTDOWN_MILLIS = 3000;

    private final Context context;

    AdLoader(Context context) {
        this.context = context;
    }

    @Override
    public void loadRewardVideoAd(AdSlot adSlot, RewardVideoAdListener listener) {
        listener.onRewardVideoAdLoad(new RewardVideoAd(adSlot, AppDownload.forSlot(context, adSlot)));
        // Reported as cached at once, since no video is fetched; the real SDK reports this only
        // after the video is downloaded.
        listener.onRewardVideoCached();
    }

    @Override
    public void loadFullScreenVideoAd(AdSlot adSlot, FullScreenVideoAdListener listener) {
        listener.onFullScreenVideoAdLoad(new FullScreenVideoAd(AppDownload.forSlot(context, adSlot)));
        listener.onFullScreenVideoCached();
    }

    @Override
    public void loadNativeAd(AdSlot adSlot, NativeAdListener listener) {
        List<TTNativeAd> ads = new ArrayList<>();
        // Gives exactly adCount ads, or one when adCount is 0 or less, where the real SDK may
        // return fewer.
        for (int i = 0; i < Math.max(adSlot.adCount, 1); i++) {
            ads.add(new NativeAd(adSlot, AppDownload.forSlot(context, adSlot)));
        }
        listener.onNativeAdLoad(ads);
    }

    @Override
    public void loadNativeExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
        List<TTNativeExpressAd> ads = new ArrayList<>();
        for (int i = 0; i < Math.max(adSlot.adCount, 1); i++) {
            ads.add(new ExpressAd(adSlot));
        }
        listener.onNativeExpressAdLoad(ads);
    }

    /** The ad is ready at once, so the timeout never passes. */
    @Override
    public void loadSplashAd(AdSlot adSlot, SplashAdListener listener, int timeout) {
        listener.onSplashAdLoad(new SplashAd());
    }

    private static TextView label(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.DKGRAY);
        return view;
    }

    /**
     * Ends a video: at once for a landing-page ad; for an app ad, on a dialog with the app whose
     * download button tells of the click and starts the download.
     */
    private static void endVideo(Activity activity, AppDownload app, Runnable onBarClick, Runnable onClose) {
        if (app == null) {
            onClose.run();
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(app.appName)
                .setPositiveButton("Download", (dialog, which) -> {
                    onBarClick.run();
                    app.click();
                })
                .setNegativeButton("Close", null)
                .setOnDismissListener(dialog -> onClose.run())
                .show();
    }

    private static List<FilterWord> dislikeReasons() {
        return Collections.singletonList(new FilterWord("1", "Not interested"));
    }

    /** What a reward and a full-screen video share: the app they may advertise. */
    private abstract static class VideoAd {
        final AppDownload app;
        final Handler handler = new Handler(Looper.getMainLooper());

        VideoAd(AppDownload app) {
            this.app = app;
        }

        public void setDownloadListener(TTAppDownloadListener listener) {
            if (app != null) {
                app.setListener(listener);
            }
        }

        public int getInteractionType() {
            return AppDownload.interactionType(app);
        }

        /**
         * Does nothing here, unlike the real SDK, where it sets whether the video shows a download
         * bar.
         */
        public void setShowDownLoadBar(boolean show) {
        }
    }

    private static class RewardVideoAd extends VideoAd implements TTRewardVideoAd {
        private final AdSlot adSlot;
        private RewardAdInteractionListener listener;

        RewardVideoAd(AdSlot adSlot, AppDownload app) {
            super(app);
            this.adSlot = adSlot;
        }

        @Override
        public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
            this.listener = listener;
        }

        @Override
        public void showRewardVideoAd(Activity activity) {
            play(activity);
        }

        @Override
        public void showRewardVideoAd(Activity activity, TTAdConstant.RitScenes ritScenes, String scene) {
            play(activity);
        }

        private void play(Activity activity) {
            handler.post(() -> {
                RewardAdInteractionListener current = listener;
                if (current != null) {
                    current.onAdShow();
                    current.onVideoComplete();
                    // Always verified with the slot's amount and name, where the real SDK can
                    // report an unverified reward.
                    current.onRewardVerify(true, adSlot.rewardAmount, adSlot.rewardName);
                    endVideo(activity, app, current::onAdVideoBarClick, current::onAdClose);
                }
            });
        }
    }

    private static class FullScreenVideoAd extends VideoAd implements TTFullScreenVideoAd {
        private FullScreenVideoAdInteractionListener listener;

        FullScreenVideoAd(AppDownload app) {
            super(app);
        }

        @Override
        public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
            this.listener = listener;
        }

        @Override
        public void showFullScreenVideoAd(Activity activity) {
            play(activity);
        }

        @Override
        public void showFullScreenVideoAd(Activity activity, TTAdConstant.RitScenes ritScenes, String scene) {
            play(activity);
        }

        private void play(Activity activity) {
            handler.post(() -> {
                FullScreenVideoAdInteractionListener current = listener;
                if (current != null) {
                    current.onAdShow();
                    current.onVideoComplete();
                    endVideo(activity, app, current::onAdVideoBarClick, current::onAdClose);
                }
            });
        }
    }

    /** A text ad: no images, no logo and no video. A click on an app ad downloads the app. */
    private static class NativeAd implements TTNativeAd {
        private final AdSlot adSlot;
        private final AppDownload app;
        private final List<FilterWord> filterWords = dislikeReasons();

        NativeAd(AdSlot adSlot, AppDownload app) {
            this.adSlot = adSlot;
            this.app = app;
        }

        @Override
        public TTImage getVideoCoverImage() {
            return null;
        }

        @Override
        public TTImage getIcon() {
            return null;
        }

        @Override
        public List<TTImage> getImageList() {
            return new ArrayList<>();
        }

        @Override
        public Bitmap getAdLogo() {
            return null;
        }

        @Override
        public String getTitle() {
            return "Ad";
        }

        @Override
        public String getDescription() {
            return "Ad " + adSlot.codeId;
        }

        @Override
        public String getButtonText() {
            return app == null ? "Open" : "Download";
        }

        @Override
        public String getSource() {
            return "Ad";
        }

        /**
         * Fixed zeros here; the real SDK fills score, comment count and size from the advertised
         * app.
         */
        @Override
        public int getAppScore() {
            return 0;
        }

        @Override
        public int getAppCommentNum() {
            return 0;
        }

        @Override
        public int getAppSize() {
            return 0;
        }

        @Override
        public int getInteractionType() {
            return AppDownload.interactionType(app);
        }

        @Override
        public int getImageMode() {
            return 0;
        }

        @Override
        public List<FilterWord> getFilterWords() {
            return filterWords;
        }

        @Override
        public TTAdDislike getDislikeDialog(Activity activity) {
            return new Dislike(activity, filterWords, null);
        }

        @Override
        public TTAdDislike getDislikeDialog(TTDislikeDialogAbstract dialog) {
            return new Dislike(dialog.getContext(), filterWords, dialog);
        }

        /** An app ad's download: a change pauses or resumes it; null for a landing-page ad. */
        @Override
        public DownloadStatusController getDownloadStatusController() {
            if (app == null) {
                return null;
            }
            return new DownloadStatusController() {
                @Override
                public void changeDownloadStatus() {
                    app.click();
                }

                @Override
                public void cancelDownload() {
                    app.cancel();
                }
            };
        }

        @Override
        public void registerViewForInteraction(ViewGroup container, View clickView, AdInteractionListener listener) {
            registerViewForInteraction(container, Collections.singletonList(clickView), null, null, listener);
        }

        @Override
        public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews, AdInteractionListener listener) {
            registerViewForInteraction(container, clickViews, creativeViews, null, listener);
        }

        @Override
        public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews, View dislikeView, AdInteractionListener listener) {
            for (View view : clickViews) {
                view.setOnClickListener(clicked -> {
                    listener.onAdClicked(clicked, this);
                    download();
                });
            }
            if (creativeViews != null) {
                for (View view : creativeViews) {
                    view.setOnClickListener(clicked -> {
                        listener.onAdCreativeClick(clicked, this);
                        download();
                    });
                }
            }
            if (dislikeView != null) {
                dislikeView.setOnClickListener(clicked -> new Dislike(clicked.getContext(), filterWords, null).showDislikeDialog());
            }
            // Posted to the container, so it runs once the container is on screen.
            container.post(() -> listener.onAdShow(this));
        }

        private void download() {
            if (app != null) {
                app.click();
            }
        }

        @Override
        public void setDownloadListener(TTAppDownloadListener listener) {
            if (app != null) {
                app.setListener(listener);
            }
        }

        /** The stand-in asks nothing of the user before a download, so it needs no activity. */
        @Override
        public void setActivityForDownloadApp(Activity activity) {
        }

        @Override
        public View getAdView() {
            return null;
        }

        @Override
        public Map<String, Object> getMediaExtraInfo() {
            return new HashMap<>();
        }
    }

    private class ExpressAd implements TTNativeExpressAd {
        private final AdSlot adSlot;
        private ExpressAdInteractionListener listener;
        private Activity dislikeActivity;
        private TTAdDislike.DislikeInteractionCallback dislikeCallback;

        ExpressAd(AdSlot adSlot) {
            this.adSlot = adSlot;
        }

        @Override
        public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
            this.listener = listener;
        }

        @Override
        public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
            this.dislikeActivity = activity;
            this.dislikeCallback = callback;
        }

        @Override
        public void render() {
            // Renders synchronously and only if a listener is already set, so
            // setExpressInteractionListener must come before render; the real SDK renders
            // asynchronously and can call onRenderFail.
            ExpressAdInteractionListener current = listener;
            if (current == null) {
                return;
            }
            LinearLayout view = new LinearLayout(context);
            TextView ad = label(context, "Ad");
            ad.setOnClickListener(clicked -> current.onAdClicked(view, INTERACTION_TYPE_LANDING_PAGE));
            TextView close = label(context, "X");
            close.setOnClickListener(clicked -> {
                if (dislikeActivity != null) {
                    Dislike dislike = new Dislike(dislikeActivity, dislikeReasons(), null);
                    dislike.setDislikeInteractionCallback(dislikeCallback);
                    dislike.showDislikeDialog();
                }
            });
            view.addView(ad, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            view.addView(close, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            current.onRenderSuccess(view, adSlot.expressWidth, adSlot.expressHeight);
            // Show is reported right after render, before the view is attached, whereas the real
            // SDK reports it once the view appears.
            current.onAdShow(view, INTERACTION_TYPE_LANDING_PAGE);
        }
    }

    private class SplashAd implements TTSplashAd {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private View view;
        private boolean finished;

        @Override
        public View getSplashView() {
            if (view == null) {
                view = label(context, "Ad");
            }
            return view;
        }

        @Override
        public void setSplashInteractionListener(AdInteractionListener listener) {
            View splash = getSplashView();
            splash.setOnClickListener(clicked -> {
                if (finish()) {
                    listener.onAdClicked(clicked, INTERACTION_TYPE_LANDING_PAGE);
                }
            });
            handler.post(() -> listener.onAdShow(splash, INTERACTION_TYPE_LANDING_PAGE));
            handler.postDelayed(() -> {
                if (finish()) {
                    listener.onAdTimeOver();
                }
            }, SPLASH_COUNTDOWN_MILLIS);
        }

        /** True only the first time, so a click and the countdown end the ad once between them. */
        private boolean finish() {
            boolean first = !finished;
            finished = true;
            return first;
        }
    }

    /** The dislike dialog: a list of reasons, or the app's own dialog when it gives one. */
    private static class Dislike implements TTAdDislike {
        private final Context context;
        private final List<FilterWord> reasons;
        private final TTDislikeDialogAbstract customDialog;
        private DislikeInteractionCallback callback;

        Dislike(Context context, List<FilterWord> reasons, TTDislikeDialogAbstract customDialog) {
            this.context = context;
            this.reasons = reasons;
            this.customDialog = customDialog;
        }

        @Override
        public void setDislikeInteractionCallback(DislikeInteractionCallback callback) {
            this.callback = callback;
        }

        @Override
        public void showDislikeDialog() {
            if (customDialog != null) {
                customDialog.show();
                return;
            }
            String[] names = new String[reasons.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = reasons.get(i).getName();
            }
            new AlertDialog.Builder(context)
                    .setItems(names, (dialog, which) -> {
                        if (callback != null) {
                            callback.onSelected(which, names[which]);
                        }
                    })
                    .setOnCancelListener(dialog -> {
                        if (callback != null) {
                            callback.onCancel();
                        }
                    })
                    .show();
        }
    }
}
