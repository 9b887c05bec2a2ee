/*
 * Declares the contract for a native ad whose layout the host app builds itself. The ad exposes
 * creative fields such as title, description, source, button text, icon, image list, video cover,
 * image mode and app size, score and comment count. The app then registers its container and click
 * views so that taps lead to a jump or a download. The three registerViewForInteraction overloads
 * differ in whether click views come as one view or a list, and whether creative and dislike views
 * are passed. Dislike support comes from getDislikeDialog and getFilterWords, and downloads are
 * steered through setDownloadCallback, setActivityForDownloadApp and IDownloadStatusController.
 */
package com.ss.union.sdk.ad.type;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTDislikeDialogAbstract;
import com.ss.union.sdk.ad.bean.LGFilterWord;
import com.ss.union.sdk.ad.bean.LGImage;
import com.ss.union.sdk.ad.callback.LGAppDownloadCallback;
import com.ss.union.sdk.ad.views.LGAdDislike;

import java.util.List;
import java.util.Map;

/**
 * Extends LGBaseAd, so getInteractionType returns the shared InteractionType enum.
 * AdInteractionCallback separates creative-area clicks from other clicks, and each call passes the
 * tapped View and the ad.
 */
public interface LGNativeAd extends LGBaseAd {

    /**
     * 广告交互回调
     */
    interface AdInteractionCallback {
        /**
         * 广告展示
         */
        void onAdShow(LGNativeAd ad);

        /**
         * 广告创意部分被点击
         */
        void onAdCreativeClick(View view, LGNativeAd ad);

        /**
         * 广告创意之外部分被点击
         */
        void onAdClicked(View view, LGNativeAd ad);
    }

    /**
     * 下载状态控制器
     */
    interface IDownloadStatusController {
        /**
         * 改变下载状态，用于下载控制
         */
        void changeDownloadStatus();

        /**
         * 取消下载，用于下载控制
         */
        void cancelDownload();
    }

    /**
     * 获取icon
     */
    LGImage getIcon();

    /**
     * 广告标题
     */
    String getTitle();

    /**
     * 广告描述
     */
    String getDescription();

    /**
     * 广告来源
     */
    String getSource();

    /**
     * 行动按钮文案
     */
    String getButtonText();

    /**
     * 获取广告视图
     */
    View getAdView();

    /**
     * 广告的交互类型
     **/
    InteractionType getInteractionType();

    /**
     * 图片海报
     */
    List<LGImage> getImageList();

    /**
     * 获取视频播放的封面图
     */
    @Nullable
    LGImage getVideoCoverImage();

    /**
     * 图片模式
     */
    int getImageMode();

    /**
     * 安卓app详情页 - 应用大小
     */
    int getAppSize();

    /**
     * 安卓app详情页 - 应用星级评分
     */
    int getAppScore();

    /**
     * android app 详情页 - 评论数量
     */
    int getAppCommentNum();

    /**
     * 设置应用下载回调
     */
    void setDownloadCallback(LGAppDownloadCallback callback);

    /**
     * 获取下载状态控制器
     */
    IDownloadStatusController getDownloadStatusController();

    /**
     * 用于注册广告，点击会有跳转或下载。
     *
     * @param container 点击会有跳转或下载的布局容器
     * @param clickView 点击会有跳转或下载的View的引用，不能传null
     */
    void registerViewForInteraction(@NonNull ViewGroup container, @NonNull View clickView, AdInteractionCallback callback);

    /**
     * 用于注册广告，点击会有跳转或下载。
     *
     * @param container 点击会有跳转或下载的布局容器
     * @param clickView 点击会有跳转或下载的View的引用，不能传null
     */
    void registerViewForInteraction(@NonNull ViewGroup container, @NonNull List<View> clickView,
                                    @Nullable List<View> creativeView, @Nullable View dislikeView,
                                    AdInteractionCallback callback);

    /**
     * 用于注册广告，点击会有跳转或下载。
     *
     * @param container    点击会有跳转或下载的布局容器
     * @param clickViews   点击会有跳转或下载的View的引用，不能传null
     * @param creativeView 创意部分的View的引用，可以传null
     */
    void registerViewForInteraction(@NonNull ViewGroup container, @NonNull List<View> clickViews,
                                    @Nullable List<View> creativeView, AdInteractionCallback callback);

    /**
     * 获取广告logo
     */
    Bitmap getAdLogo();

    /**
     * 设置下载应用所用的Activity
     */
    void setActivityForDownloadApp(@NonNull Activity act);

    /**
     * 获取媒体扩展信息
     */
    Map<String, Object> getMediaExtraInfo();

    /**
     * 获取dislike弹出框
     */
    LGAdDislike getDislikeDialog(Activity activity);

    /**
     * Variant of getDislikeDialog that takes a caller-supplied TTDislikeDialogAbstract in place of
     * an Activity. It also returns the LGAdDislike wrapper, so callers handle both variants the
     * same way.
     */
    LGAdDislike getDislikeDialog(TTDislikeDialogAbstract dialog);

    /**
     * 获取过滤按钮内部的关键词列表，主要用来构造 Dislike 弹出框
     */
    List<LGFilterWord> getFilterWords();
}
