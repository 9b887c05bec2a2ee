/*
 * Previews a recorded video from a file path argument and turns the share or close choice into an
 * activity result. onCreate reads the path and type. onCreateView builds the player and sizes it
 * to the orientation once layout is known. onViewCreated sets the cached thumbnail, wires the
 * buttons and prepares playback. On share, the video file may first be copied to VideoStorage's
 * save path; then the network is checked, and the result either finishes at once when
 * hasRequiredScopes() passes or waits on the loginWithDouyin authorization delivered to handleMsg.
 * Every exit passes through finishWithResult, which sets RESULT_OK and finishes the activity.
 */
package com.ss.union.sdk.video.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ss.union.gamecommon.net.ApiException;
import com.ss.union.gamecommon.util.CallbackUtil;
import com.ss.union.gamecommon.util.DimenUtils;
import com.ss.union.gamecommon.util.ResourceUtil;
import com.ss.union.gamecommon.util.ToastUtil;
import com.ss.union.login.sdk.util.EventReporter;
import com.ss.union.login.sdk.fragment.AbsMobileFragment;
import com.ss.union.login.sdk.result.ApiResult;
import com.ss.union.login.sdk.result.UserAuthResult;
import com.ss.union.okio.BufferedSink;
import com.ss.union.okio.BufferedSource;
import com.ss.union.okio.Okio;
import com.ss.union.sdk.login.LoginManager;
import com.ss.union.sdk.video.NetworkState;
import com.ss.union.sdk.video.VideoPlayer;
import com.ss.union.sdk.video.VideoPlayerController;
import com.ss.union.sdk.video.VideoPlayerManager;
import com.ss.union.sdk.videoshare.VideoShareUtil;
import com.ss.union.sdk.videoshare.util.VideoCacheStore;
import com.ss.union.sdk.videoshare.service.VideoStorage;

import java.io.File;
import java.io.IOException;

public class VideoPreviewFragment extends AbsMobileFragment implements CallbackUtil.OnResultListener {
    ImageView closeButton;
    LinearLayout shareLayout;
    VideoPlayer videoPlayer;
    VideoPlayerController controller;
    /**
     * Captured once in onCreate and used by the layout listener to choose between a 9:16 and a
     * 16:9 width.
     */
    int orientation;
    boolean configChange;
    String videoPath;
    /**
     * Filled from VideoCacheStore in bindVideoIfNeeded and handed to the controller only when not
     * null.
     */
    Bitmap thumbnail;

    int type;

    @Override
    public boolean isResultEnabled() {
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        orientation = getResources().getConfiguration().orientation;
        if (arguments != null) {
            type = arguments.getInt("type");
            configChange = arguments.getBoolean("config_change");
            // newInstance never sets "config_change", so the window_show event is reported unless
            // another caller adds that argument.
            if (!configChange) {
                EventReporter.reportEvent("Light_GAME", "window_show", "record_screen_preview_window");
            }
            // May be null if the caller put no path. bindVideoIfNeeded checks for that, but
            // setVideoPath still receives it.
            videoPath = arguments.getString("path");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e("HiQVideoPreviewFragment", "onPause: ");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("HiQVideoPreviewFragment", "onCreateView: ");
        View rootView = inflater.inflate(ResourceUtil.getInstance().getResId("layout", "lg_video_preview"), container, false);
        videoPlayer = rootView.findViewById(ResourceUtil.getInstance().getResId("id", "video_player"));
        // The height is known only after layout, so the width is computed once in the first global
        // layout callback.
        videoPlayer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {
                    if (Build.VERSION.SDK_INT >= 16) {
                        // Removing the listener first keeps the setLayoutParams below from
                        // retriggering this callback.
                        videoPlayer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        videoPlayer.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    }

                    ViewGroup.LayoutParams layoutParams = videoPlayer.getLayoutParams();
                    int actualWidth;
                    int actualHeight = videoPlayer.getHeight();
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        // 9:16
                        actualWidth = (int) (actualHeight * 9f / 16f);
                    } else {
                        // In landscape the frame is 16:9. For example, a height of 720 gives 720 *
                        // 16 / 9 = 1280, while in portrait 1600 gives 900.
                        actualWidth = (int) (actualHeight * 16f / 9f);
                    }
                    layoutParams.width = actualWidth;
                    Log.e("HiQVideoPreviewFragment", "onGlobalLayout: actual_width-" + actualWidth);
                    // Unlike the high-quality preview, the share row is matched to the video width
                    // in both orientations.
                    if (shareLayout != null) {
                        ViewGroup.LayoutParams shareLayoutLayoutParams = shareLayout.getLayoutParams();
                        shareLayoutLayoutParams.width = actualWidth;
                        shareLayout.setLayoutParams(shareLayoutLayoutParams);
                    }

                    videoPlayer.setLayoutParams(layoutParams);

                } catch (Exception e) {
                    // On any failure the player keeps its inflated size and the error is only
                    // printed.
                    e.printStackTrace();
                }

            }
        });
        closeButton = rootView.findViewById(ResourceUtil.getInstance().getResId("id", "image_close"));
        shareLayout = rootView.findViewById(ResourceUtil.getInstance().getResId("id", "share"));

        // The controller is created here so that bindVideoIfNeeded in onViewCreated can put the
        // thumbnail on it.
        controller = new VideoPlayerController(getActivity());
        videoPlayer.setController(controller);

        return rootView;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindVideoIfNeeded();
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The copy runs before the network check and only with a valid path and both
                // storage permissions. If it fails, the share still continues.
                if (VideoShareUtil.isValidPath(videoPath)) {
                    if (hasStoragePermission(getActivity())) {
                        applyTheme();
                    }
                }

                EventReporter.reportEvent("Light_GAME", "click_button", "share_button_record_preview_window");
                if (!NetworkState.isNetworkConnected(getActivity())) {
                    ToastUtil.show(getActivity(), "请连接网络后再分享");
                    // Offline, no result is set and the preview stays open.
                    return;
                }
                finishSafely();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventReporter.reportEvent("Light_GAME", "click_button", "cancel_button_record_preview_window");
                // Closing reports code -2 with the fail result_code.
                finishWithResult(false, new ApiException(-2, "您已取消分享"));
            }
        });
        videoPlayer.setVideoPath(videoPath, null);
        videoPlayer.prepare();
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

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private boolean hasStoragePermission(Activity activity) {
        // Both read and write external storage must be granted. Either one missing skips the copy.
        return DimenUtils.hasPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                && DimenUtils.hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void applyTheme() {
        // Copies the file at videoPath byte for byte to the path from VideoStorage.getSavePath(),
        // overwriting whatever that sink opens.
        String toPath = VideoStorage.getSavePath();
        BufferedSink sink = null;
        BufferedSource source = null;
        try {
            File file = new File(toPath);
            source = Okio.buffer(Okio.source(new File(videoPath)));
            sink = Okio.buffer(Okio.sink(file));
            sink.writeAll(source);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed independently, so a failure closing the sink still lets the
            // source close.
            if (sink != null) {
                try {
                    sink.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (source != null) {
                try {
                    source.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }


    private void finishSafely() {
        // hasRequiredScopes() decides between finishing now and starting authorization. A
        // successful authorization calls back here through handleMsg.
        if (hasRequiredScopes()) {
            finishWithResult(true, new ApiException());
        } else {
            authorizeDouyin();
        }
    }

    private void authorizeDouyin() {
        EventReporter.reportEvent("Light_GAME", "quick_share_douyin_auth", "call_douyin_auth");
        LoginManager.getInstance().loginWithDouyin(getActivity(), new LoginManager.AuthCallback() {
            @Override
            public void onSuccess(String authCode) {
                // The auth code is exchanged via loginHelper using messageHandler, and the outcome
                // comes back as handleMsg what 10 or 11.
                loginHelper.authorize(messageHandler, authCode, ApiResult.LoginType.LOGIN_TYPE_DY);
            }

            @Override
            public void onFail(int errorCode, String message) {
                //上报失败event
                EventReporter.reportEventValueCode("Light_GAME", "quick_share_douyin_auth", "douyin_auth_result", "fail", errorCode);
                // On failure only a toast is shown, and the user may tap share again.
                ToastUtil.show(getActivity(), message);

            }
        });
    }

    private void bindVideoIfNeeded() {
        if (!TextUtils.isEmpty(videoPath)) {
            // Assumes VideoCacheStore returns an entry for any non-empty path, since its thumbnail
            // is read without a null check on the entry.
            thumbnail = VideoCacheStore.getVideoInfo(videoPath).thumbnail;

            if (thumbnail != null) {
                controller.setThumbnail(thumbnail);
            }
        }
    }

    private void finishWithResult(boolean sharedSuccess, ApiException exception) {
        final Activity activity = getActivity();
        // Nothing happens when the activity is gone or already finishing.
        if (activity != null && !activity.isFinishing()) {
            Intent intent = new Intent();
            if (sharedSuccess) {
                intent.putExtra("result_code", "dy_share_success");
            } else {
                intent.putExtra("result_code", "dy_share_fail");
                intent.putExtra("error_msg", exception.getErrorMessage());
                intent.putExtra("error_code", exception.getCode());
            }
            intent.putExtra("path", videoPath);
            intent.putExtra("type", type);
            // Both outcomes use RESULT_OK. The result_code extra carries success or failure, and
            // failures add error_msg and error_code.
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

    public static VideoPreviewFragment newInstance(String path, int type) {
        Bundle args = new Bundle();

        VideoPreviewFragment fragment = new VideoPreviewFragment();
        args.putString("path", path);
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void handleMsg(Message msg) {

        // Unlike the high-quality preview, this handler does not check getActivity() before
        // handling the message.
        Log.e("HiQVideoPreviewFragment", "handleMsg: ");

        if (msg.obj == null) {
            return;
        }
        // 10: Douyin authorization succeeded, 11: it failed
        if (msg.what == 10) {
            if (msg.obj instanceof UserAuthResult) {
                //上报event
                EventReporter.reportEventValue("Light_GAME", "quick_share_douyin_auth", "douyin_auth_result", "success");
                // After authorization succeeds, the scope check is repeated instead of finishing
                // directly.
                finishSafely();
            }
        } else if (msg.what == 11) {
            if (msg.obj instanceof UserAuthResult) {
                UserAuthResult authResult = (UserAuthResult) msg.obj;
                //上报result失败event
                EventReporter.reportEventValueCode("Light_GAME", "quick_share_douyin_auth", "douyin_auth_result", "fail", authResult.errorCode);

                ToastUtil.show(getActivity(), authResult.message);
            }
        }

    }


}
