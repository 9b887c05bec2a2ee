/*
 * Adapts the ad library's TTNativeAd to the SDK's LGNativeAd by forwarding getters to the wrapped
 * ad. Library types such as TTImage, FilterWord and the dislike dialogs are converted into the
 * SDK's LGImage, LGFilterWord and LGAdDislike. When the wrapped ad is null, getters return
 * fallbacks (empty string, 0, null, an empty list or UNKNOWN), and the registration and setter
 * methods do nothing. Callbacks passed to registerViewForInteraction go through the inner
 * InteractionListenerAdapter. It wraps each library ad it receives in a new NativeAdWrapper before
 * calling the SDK callback, so callers only ever see SDK types.
 */
package com.ss.union.sdk.ad.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTDislikeDialogAbstract;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.ss.union.sdk.ad.bean.LGFilterWord;
import com.ss.union.sdk.ad.bean.LGImage;
import com.ss.union.sdk.ad.callback.LGAppDownloadCallback;
import com.ss.union.sdk.ad.type.LGBaseAd;
import com.ss.union.sdk.ad.type.LGNativeAd;
import com.ss.union.sdk.ad.views.LGAdDislike;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NativeAdWrapper implements LGNativeAd {
    private TTNativeAd nativeAd;

    /**
     * The constructor is package-private; it is also used by InteractionListenerAdapter to wrap
     * ads reported in events.
     */
    NativeAdWrapper(TTNativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    @Nullable
    @Override
    public LGImage getVideoCoverImage() {
        // Only the ad is null-checked. Whatever cover image the library returns, even null, is
        // passed to LGImage, so the result is non-null whenever the ad exists.
        return null == nativeAd ? null : new LGImage(nativeAd.getVideoCoverImage());
    }

    @Override
    public Bitmap getAdLogo() {
        return nativeAd == null ? null : nativeAd.getAdLogo();
    }

    @Override
    public String getTitle() {
        // Text getters fall back to an empty string when there is no ad. Otherwise the library's
        // value is passed through unchanged.
        return nativeAd == null ? "" : nativeAd.getTitle();
    }

    @Override
    public String getDescription() {
        return nativeAd == null ? "" : nativeAd.getDescription();
    }

    @Override
    public String getButtonText() {
        return nativeAd == null ? "" : nativeAd.getButtonText();
    }

    @Override
    public int getAppScore() {
        // Numeric getters return 0 for a missing ad, which callers cannot tell apart from a real
        // score, count or size of 0.
        return nativeAd == null ? 0 : nativeAd.getAppScore();
    }

    @Override
    public int getAppCommentNum() {
        return nativeAd == null ? 0 : nativeAd.getAppCommentNum();
    }

    @Override
    public int getAppSize() {
        return nativeAd == null ? 0 : nativeAd.getAppSize();
    }

    @Override
    public String getSource() {
        return nativeAd == null ? "" : nativeAd.getSource();
    }

    @Override
    public LGImage getIcon() {
        // Like getVideoCoverImage, this wraps whatever icon the library returns and is null only
        // when the ad is missing.
        return nativeAd == null ? null : new LGImage(nativeAd.getIcon());
    }

    @Override
    public List<LGImage> getImageList() {
        // A new list is built on each call. It is empty when the ad or its image list is null, so
        // callers can iterate without a null check. For example, three TTImages give three
        // LGImages in the same order.
        List<LGImage> list = new ArrayList<>();
        if (null != nativeAd) {
            List<TTImage> imageList = nativeAd.getImageList();
            if (null != imageList) {
                for (TTImage ttImage : imageList) {
                    list.add(new LGImage(ttImage));
                }
            }
        }
        return list;
    }

    @Override
    public LGBaseAd.InteractionType getInteractionType() {
        return nativeAd == null ? LGBaseAd.InteractionType.UNKNOWN : LGBaseAd.InteractionType.getType(nativeAd.getInteractionType());
    }

    @Override
    public int getImageMode() {
        return nativeAd == null ? 0 : nativeAd.getImageMode();
    }

    @Override
    public List<LGFilterWord> getFilterWords() {
        // Same shape as getImageList: a fresh list, empty for a missing ad or word list, with one
        // LGFilterWord per library FilterWord in order.
        List<LGFilterWord> list = new ArrayList<>();
        if (null != nativeAd) {
            List<FilterWord> wordList = nativeAd.getFilterWords();
            if (null != wordList) {
                for (FilterWord lgFilterWord : wordList) {
                    list.add(new LGFilterWord(lgFilterWord));
                }
            }
        }
        return list;
    }

    @Override
    public LGAdDislike getDislikeDialog(Activity activity) {
        // Both dislike overloads wrap the library's dialog in an LGAdDislike and return null only
        // when there is no ad.
        return nativeAd == null ? null : new LGAdDislike(nativeAd.getDislikeDialog(activity));
    }

    @Override
    public LGAdDislike getDislikeDialog(TTDislikeDialogAbstract ttDislikeDialogAbstract) {
        return nativeAd == null ? null : new LGAdDislike(nativeAd.getDislikeDialog(ttDislikeDialogAbstract));
    }

    @Override
    public LGNativeAd.IDownloadStatusController getDownloadStatusController() {
        // A new controller is returned even when nativeAd is null. Each of its methods re-reads
        // the library's controller at call time and does nothing if the ad or that controller is
        // null.
        return new IDownloadStatusController() {
            @Override
            public void changeDownloadStatus() {
                if (null != nativeAd && null != nativeAd.getDownloadStatusController()) {
                    nativeAd.getDownloadStatusController().changeDownloadStatus();
                }
            }

            @Override
            public void cancelDownload() {
                if (null != nativeAd && null != nativeAd.getDownloadStatusController()) {
                    nativeAd.getDownloadStatusController().cancelDownload();
                }
            }
        };
    }

    @Override
    public void registerViewForInteraction(@NonNull ViewGroup container, @NonNull View clickView, AdInteractionCallback listener) {
        if (null != nativeAd) {
            // Each overload wraps its callback in a new InteractionListenerAdapter. With no ad,
            // the views are not registered and the callback never fires.
            nativeAd.registerViewForInteraction(container, clickView, new InteractionListenerAdapter(listener));
        }
    }

    @Override
    public void registerViewForInteraction(@NonNull ViewGroup container, @NonNull List<View> clickViews, @Nullable List<View> creativeViews, AdInteractionCallback listener) {
        if (null != nativeAd) {
            // The creativeViews list may be null, as annotated, and is passed to the library as
            // given.
            nativeAd.registerViewForInteraction(container, clickViews, creativeViews, new InteractionListenerAdapter(listener));
        }
    }

    @Override
    public void registerViewForInteraction(@NonNull ViewGroup container, @NonNull List<View> clickViews, @Nullable List<View> creativeViews, @Nullable View dislikeView, AdInteractionCallback callback) {
        if (null != nativeAd) {
            // This overload also hands the optional dislikeView to the library unchanged.
            nativeAd.registerViewForInteraction(container, clickViews, creativeViews, dislikeView, new InteractionListenerAdapter(callback));
        }
    }

    @Override
    public void setDownloadCallback(final LGAppDownloadCallback downloadCallback) {
        // A listener is only set when both the ad and the callback are non-null. Each library
        // download event is relayed with its byte counts and names unchanged.
        if (null != nativeAd && null != downloadCallback) {
            nativeAd.setDownloadListener(new TTAppDownloadListener() {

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
    public void setActivityForDownloadApp(@NonNull Activity activity) {
        if (null != nativeAd) {
            nativeAd.setActivityForDownloadApp(activity);
        }
    }

    @Override
    public View getAdView() {
        // Returns null when there is no ad; otherwise returns the library's own view.
        return nativeAd == null ? null : nativeAd.getAdView();
    }

    @Override
    public Map<String, Object> getMediaExtraInfo() {
        // Returns null, not an empty map, when there is no ad.
        return nativeAd == null ? null : nativeAd.getMediaExtraInfo();
    }

    /**
     * Translates the library's native-ad interaction events into calls on the SDK callback. The
     * callback is stored without a check and must be non-null by the time an event arrives.
     */
    private class InteractionListenerAdapter implements TTNativeAd.AdInteractionListener {
        private AdInteractionCallback callback;

        public InteractionListenerAdapter(AdInteractionCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onAdClicked(View view, TTNativeAd ttNativeAd) {
            // The wrapper is built from the ad the library reports, not from the outer wrapper. As
            // a result, each event gets a fresh NativeAdWrapper, and two events for the same ad
            // deliver different wrapper objects.
            NativeAdWrapper wrapper = new NativeAdWrapper(ttNativeAd);
            callback.onAdClicked(view, wrapper);
        }

        @Override
        public void onAdCreativeClick(View view, TTNativeAd ttNativeAd) {
            NativeAdWrapper wrapper = new NativeAdWrapper(ttNativeAd);
            callback.onAdCreativeClick(view, wrapper);
        }

        @Override
        public void onAdShow(TTNativeAd ttNativeAd) {
            NativeAdWrapper wrapper = new NativeAdWrapper(ttNativeAd);
            callback.onAdShow(wrapper);
        }
    }
}
