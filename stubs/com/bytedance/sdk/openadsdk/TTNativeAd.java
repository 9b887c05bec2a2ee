/*
 * Stand-in for the ad SDK's self-rendered (native) ad interface, its interaction listener and its
 * download controller.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.Map;

public interface TTNativeAd {

    TTImage getVideoCoverImage();

    TTImage getIcon();

    List<TTImage> getImageList();

    Bitmap getAdLogo();

    String getTitle();

    String getDescription();

    String getButtonText();

    String getSource();

    int getAppScore();

    int getAppCommentNum();

    int getAppSize();

    int getInteractionType();

    int getImageMode();

    List<FilterWord> getFilterWords();

    TTAdDislike getDislikeDialog(Activity activity);

    TTAdDislike getDislikeDialog(TTDislikeDialogAbstract dialog);

    DownloadStatusController getDownloadStatusController();

    void registerViewForInteraction(ViewGroup container, View clickView, AdInteractionListener listener);

    void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews, AdInteractionListener listener);

    void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews, View dislikeView, AdInteractionListener listener);

    void setDownloadListener(TTAppDownloadListener listener);

    void setActivityForDownloadApp(Activity activity);

    View getAdView();

    Map<String, Object> getMediaExtraInfo();

    interface AdInteractionListener {
        void onAdClicked(View view, TTNativeAd ad);

        void onAdCreativeClick(View view, TTNativeAd ad);

        void onAdShow(TTNativeAd ad);
    }

    interface DownloadStatusController {
        void changeDownloadStatus();

        void cancelDownload();
    }
}
