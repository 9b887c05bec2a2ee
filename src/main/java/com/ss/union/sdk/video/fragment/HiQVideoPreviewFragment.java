/*
 * Shows a cover image and a video preview built from a share configuration passed as a Parcelable
 * argument, and turns the user's choice into an activity result. onCreate reads the type and the
 * config. onCreateView builds the player and its controller. onViewCreated wires the buttons and
 * starts preparing playback. Sharing first checks the network. It then finishes with success when
 * hasRequiredScopes() allows it, or else runs the loginWithDouyin authorization, whose outcome
 * comes back through handleMsg and re-enters the same scope check. Every exit goes through
 * finishWithResult, which sets RESULT_OK and finishes the host activity.
 */
package com.ss.union.sdk.video.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ss.union.game.sdk.GameSDKOption;
import com.ss.union.gamecommon.net.ApiException;
import com.ss.union.gamecommon.util.CallbackUtil;
import com.ss.union.gamecommon.util.ResourceUtil;
import com.ss.union.gamecommon.util.ToastUtil;
import com.ss.union.glide.Glide;
import com.ss.union.login.sdk.util.EventReporter;
import com.ss.union.login.sdk.fragment.AbsMobileFragment;
import com.ss.union.login.sdk.result.ApiResult;
import com.ss.union.login.sdk.result.UserAuthResult;
import com.ss.union.sdk.common.db.DatabaseHelper;
import com.ss.union.sdk.login.LoginManager;
import com.ss.union.sdk.video.NetworkState;
import com.ss.union.sdk.video.VideoPlayer;
import com.ss.union.sdk.video.VideoPlayerController;
import com.ss.union.sdk.video.VideoPlayerManager;

public class HiQVideoPreviewFragment extends AbsMobileFragment implements CallbackUtil.OnResultListener {
    ImageView closeButton;
    LinearLayout shareLayout;
    VideoPlayer videoPlayer;
    VideoPlayerController controller;
    /**
     * Captured once in onCreate. The layout listener reads it later, so the share row is only
     * resized for the orientation the fragment was created in.
     */
    int orientation;
    /**
     * When true, onCreate skips the window_show event. newInstance never puts "config_change", so
     * getBoolean falls back to false unless another caller adds it.
     */
    boolean configChange;
    GameSDKOption.VideoShareConfig shareConfig;
    /**
     * Passed to the player in onCreateView and echoed back in the result intent.
     */
    int type;
    String videoPath;
    int videoId;

    @Override
    public boolean isResultEnabled() {
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Read before the view exists so the one-shot layout listener can use it without querying
        // the configuration again.
        orientation = getResources().getConfiguration().orientation;
        if (arguments != null) {
            type = arguments.getInt("type");
            configChange = arguments.getBoolean("config_change");
            if (!configChange) {
                EventReporter.reportEvent("Light_GAME", "window_show", "good_video_preview_window");
            }
            shareConfig = arguments.getParcelable("hq_video");
            if (shareConfig != null) {
                // Without a config, videoPath stays null and videoId stays 0, and both still reach
                // the player.
                videoPath = shareConfig.videoUrl;
                videoId=shareConfig.videoId;
            }

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(ResourceUtil.getInstance().getResId("layout", "lg_hiq_video_preview"), container, false);
        videoPlayer = rootView.findViewById(ResourceUtil.getInstance().getResId("id", "video_player"));
        // Width can only be derived from the height after the first layout pass, so the sizing
        // waits for a global layout callback.
        videoPlayer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {
                    if (Build.VERSION.SDK_INT >= 16) {
                        // The listener removes itself first so the resize runs once. Otherwise
                        // setting layout params would trigger another layout and call it again.
                        videoPlayer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        videoPlayer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    int height = videoPlayer.getHeight();
                    ViewGroup.LayoutParams layoutParams = videoPlayer.getLayoutParams();
                    // The width follows a 9:16 portrait frame. For example, a height of 1600 gives
                    // 1600 * 9 / 16 = 900.
                    int actualWidth = (int) (height * 9f / 16f);
                    layoutParams.width = actualWidth;
                    // Only in portrait is the share row narrowed to match the video width. In
                    // landscape it keeps its inflated width.
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        if (shareLayout != null) {
                            ViewGroup.LayoutParams shareLayoutLayoutParams = shareLayout.getLayoutParams();
                            shareLayoutLayoutParams.width = actualWidth;
                            shareLayout.setLayoutParams(shareLayoutLayoutParams);
                        }
                    }

                    videoPlayer.setLayoutParams(layoutParams);
                } catch (Exception e) {
                    // Any failure is only printed, and the player keeps its inflated size.
                    e.printStackTrace();
                }

            }
        });
        closeButton = rootView.findViewById(ResourceUtil.getInstance().getResId("id", "image_close"));
        shareLayout =  rootView.findViewById(ResourceUtil.getInstance().getResId("id", "share"));

        // The player needs its type, id and controller before onViewCreated calls setVideoPath and
        // prepare.
        controller = new VideoPlayerController(getActivity());
        videoPlayer.setType(type);
        videoPlayer.setVideoID(videoId);
        videoPlayer.setController(controller);

        return rootView;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This relies on controller already being set, since onCreateView runs before
        // onViewCreated.
        applyTheme();
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventReporter.reportEvent("Light_GAME", "click_button", "share_button_video_preview_window");
                // Offline clicks only show a toast. No result is set and the preview stays open.
                if (!NetworkState.isNetworkConnected(getActivity())) {
                    ToastUtil.show(getActivity(), "请连接网络后再分享");
                    return;
                }
                trackAccountSuccess();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventReporter.reportEvent("Light_GAME", "click_button", "cancel_button_video_preview_window");
                // Cancelling finishes with code -2 and the fail result_code.
                finishWithResult(false, new ApiException(-2, "您已取消分享"));
            }
        });
        videoPlayer.setVideoPath(videoPath, null);
        videoPlayer.prepare();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    @Override
    public void onStart() {
        super.onStart();
        VideoPlayerManager.getInstance().resume();
    }

    @Override
    public void onStop() {
        super.onStop();
        VideoPlayerManager.getInstance().pause();
    }

    private boolean isActive;

    @Override
    public void onDestroy() {
        super.onDestroy();
        isActive = false;
    }

    private void applyTheme() {
        if (shareConfig != null) {
            String thumbnail = shareConfig.coverImage;
            Glide
                    .with(this)
                    .load(thumbnail).
                    into(controller.getThumbnailView());
            // The stored show count is the config's extra plus one. For example, extra = 3 writes
            // 4 for this videoId.
            int shareCount = shareConfig.extra;
            shareCount += 1;
            DatabaseHelper.getInstance(getActivity().getApplicationContext()).updateShareVideoShowCount(shareConfig.videoId, shareCount);
        }
    }

    private void trackAccountSuccess() {
        // Finishes with success only when hasRequiredScopes() passes. Otherwise it starts
        // authorization, and a successful authorization calls back into this method.
        if (hasRequiredScopes()) {
            finishWithResult(true, new ApiException());
        } else {
            finishSafely();
        }
    }

    private void finishSafely() {

        EventReporter.reportEvent("Light_GAME", "good_video_share_douyin_auth", "call_douyin_auth");
        LoginManager.getInstance().loginWithDouyin(getActivity(), new LoginManager.AuthCallback() {
            @Override
            public void onSuccess(String authCode) {
                // The auth code is exchanged through loginHelper with messageHandler, and the
                // outcome arrives in handleMsg as what 10 or 11.
                loginHelper.authorize(messageHandler, authCode, ApiResult.LoginType.LOGIN_TYPE_DY);
            }

            @Override
            public void onFail(int errorCode, String message) {
                //上报失败event
                EventReporter.reportEventValueCode("Light_GAME", "good_video_share_douyin_auth", "douyin_auth_result", "fail", errorCode);
                // A failed authorization only reports and shows the message. The fragment stays
                // open so the user can retry.
                ToastUtil.show(getActivity(), message);

            }
        });
    }


    private void finishWithResult(boolean sharedSuccess, ApiException exception) {
        final Activity activity = getActivity();
        // With no activity, or one already finishing, nothing is set or finished.
        if (activity != null && !activity.isFinishing()) {
            Intent intent = new Intent();
            if (sharedSuccess) {
                intent.putExtra("result_code", "dy_share_success");
            } else {
                intent.putExtra("result_code", "dy_share_fail");
                intent.putExtra("error_msg", exception.getErrorMessage());
                intent.putExtra("error_code", exception.getCode());
            }
            intent.putExtra("video_id", shareConfig.videoId);
            intent.putExtra("path", videoPath);
            intent.putExtra("type", type);
            // RESULT_OK is used for both outcomes. Callers tell them apart by the result_code
            // extra.
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

    /**
     * Only "hq_video" and "type" are put, so onCreate sees config_change as false.
     */
    public static HiQVideoPreviewFragment newInstance(int type, GameSDKOption.VideoShareConfig shareConfig) {
        Bundle args = new Bundle();

        HiQVideoPreviewFragment fragment = new HiQVideoPreviewFragment();
        args.putParcelable("hq_video", shareConfig);
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void handleMsg(Message msg) {
        // Messages with no payload, or arriving after detachment, are dropped.
        if (null == msg.obj || getActivity() == null) {
            return;
        }

        // 10: Douyin authorization succeeded, 11: it failed
        if (msg.what == 10) {
            if (msg.obj instanceof UserAuthResult) {
                //上报event
                EventReporter.reportEventValue("Light_GAME", "good_video_share_douyin_auth", "douyin_auth_result", "success");
                // Success re-runs the scope check instead of finishing directly.
                trackAccountSuccess();
            }
        } else if (msg.what == 11) {
            if (msg.obj instanceof UserAuthResult) {
                UserAuthResult authResult = (UserAuthResult) msg.obj;
                //上报result失败event
                EventReporter.reportEventValueCode("Light_GAME", "good_video_share_douyin_auth", "douyin_auth_result", "fail", authResult.errorCode);

                ToastUtil.show(getActivity(), authResult.message);
            }
        }
    }


}
