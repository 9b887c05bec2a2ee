/*
 * Shows a video preview fragment in a standalone activity, set up for the orientation the device
 * has when the activity is created. The two static starters put the flow type, the share type, and
 * either a file path or a high-quality share config into the intent. onCreate sets up the window
 * and lays out the shared container, then initView dispatches on the launch intent. Fragment
 * placement and back handling work as in MobileActivity: the first fragment goes in without a
 * back-stack entry, so back on it finishes the activity.
 */
package com.ss.union.login.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;
import android.view.WindowManager;

import com.ss.union.game.sdk.GameSDKOption;
import com.ss.union.gamecommon.util.CallbackUtil;
import com.ss.union.gamecommon.util.ResourceUtil;
import com.ss.union.gamecommon.util.ScreenUtil;
import com.ss.union.login.sdk.util.ActivityUtils;
import com.ss.union.login.sdk.util.ActivityUtils.ActivityStarter;
import com.ss.union.sdk.video.fragment.HiQVideoPreviewFragment;
import com.ss.union.sdk.video.fragment.VideoPreviewFragment;

public class VideoPreviewActivity extends FragmentActivity {

    /**
     * These keys and the flow value hold the same strings and number as MobileActivity's, so both
     * activities read the same extras.
     */
    private static final String BUNDLE_FLOW_TYPE = "flow_type";
    private static final String BUNDLE_SHARE_TYPE = "type";
    private static final String BUNDLE_PATH = "path";
    private static final String BUNDLE_HQ = "hq_video";
    //视频预览
    private static final int FLOW_VIDEO_PREVIEW = 16;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Orientation is read and the window set up before super.onCreate, because
        // requestWindowFeature only works before content is added. The requested orientation is
        // locked to whatever the device shows at that moment, so the preview does not rotate.
        int orientation = getResources().getConfiguration().orientation;
        // 设置界面为全屏 横屏
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            // 竖屏
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ScreenUtil.adaptPortrait(this);
        }
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // Runs on every creation, including one restored from saved state. In that case the
        // container already holds the restored fragment, so showFragment pushes the new one onto
        // the back stack.
        initView();
    }

    /**
     * @param string 预览视频的路径
     */
    public static void startVideoPreview(final Activity activity, int shareType, String string, int requestCode) {
        // The share type chooses the fragment in dispatchFlow; this starter fills only the path,
        // which fits share type 1.
        ActivityStarter.from(activity)
                .target(VideoPreviewActivity.class)
                .putInt(BUNDLE_FLOW_TYPE, FLOW_VIDEO_PREVIEW)
                .putString(BUNDLE_PATH, string)
                .putInt(BUNDLE_SHARE_TYPE, shareType)
                .requestCode(requestCode)
                .start();
    }

    public static void startHiQVideoPreview(final Activity activity, int shareType, GameSDKOption.VideoShareConfig videoShareConfig, int requestCode) {
        // Fills only the config, which fits share type 2.
        ActivityStarter.from(activity)
                .target(VideoPreviewActivity.class)
                .putInt(BUNDLE_FLOW_TYPE, FLOW_VIDEO_PREVIEW)
                .putParcelable(BUNDLE_HQ, videoShareConfig)
                .putInt(BUNDLE_SHARE_TYPE, shareType)
                .requestCode(requestCode)
                .start();
    }

    public void initView() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Defaults to FLOW_VIDEO_PREVIEW, so an intent without a flow type still shows a preview;
        // any other explicit value finishes with RESULT_OK.
        int type = getIntent().getIntExtra(BUNDLE_FLOW_TYPE, FLOW_VIDEO_PREVIEW);
        dispatchFlow(type);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The new intent is neither dispatched nor stored, so a relaunch while this activity is on
        // top shows no new preview.
        super.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void dispatchFlow(int type) {
        if (type == FLOW_VIDEO_PREVIEW) {
            final Intent intent = getIntent();
            if (null != intent) {
                final int shareType = intent.getIntExtra(BUNDLE_SHARE_TYPE, 0);
                // Share types other than 1 and 2 add nothing and leave the container empty; back
                // then finishes the activity, since the back stack is empty.
                switch (shareType) {
                    case 1:
                        showFragment(VideoPreviewFragment.newInstance(intent.getStringExtra(BUNDLE_PATH), shareType));
                        break;
                    case 2:
                        showFragment(HiQVideoPreviewFragment.newInstance(shareType, (GameSDKOption.VideoShareConfig) intent.getParcelableExtra(BUNDLE_HQ)));
                        break;
                    default:
                        break;
                }
            }
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }


    public int getLayoutId() {
        return ResourceUtil.getInstance().getResId("layout", "lg_mobile_activity");
    }

    @Override
    public void onBackPressed() {
        // Same back rule as MobileActivity: the callback hook goes first, then the activity
        // finishes with RESULT_OK on an empty back stack, and otherwise the top entry is popped.
        if (!CallbackUtil.handleBack(this)) {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                setResult(RESULT_OK);
                ActivityUtils.finishActivity(this, true, true);
            } else {
                super.onBackPressed();
            }
        }
    }


    public void showFragment(Fragment toFragment) {
        showFragment(toFragment, false);
    }

    public void showFragment(Fragment toFragment, boolean popLast) {
        if (getSupportFragmentManager().findFragmentById(ResourceUtil.getInstance().getResId("id", "fragment_container")) == null) {
            beginFragmentTransaction()
                    .replace(ResourceUtil.getInstance().getResId("id", "fragment_container"), toFragment, toFragment.getClass().getSimpleName())
                    .commitAllowingStateLoss();
        } else if (popLast && getSupportFragmentManager().getBackStackEntryCount() > 0) {
            popFragment();
        } else {
            beginFragmentTransaction()
                    .replace(ResourceUtil.getInstance().getResId("id", "fragment_container"), toFragment, toFragment.getClass().getSimpleName())
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        }
    }

    private FragmentTransaction beginFragmentTransaction() {
        // Always slides; there is no per-flow exception here.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(ResourceUtil.getInstance().getResId("anim", "slide_in_right"),
                        ResourceUtil.getInstance().getResId("anim", "slide_out_left"), ResourceUtil.getInstance().getResId("anim", "slide_in_left"),
                        ResourceUtil.getInstance().getResId("anim", "slide_out_right")
                );
        return fragmentTransaction;
    }

    public void popFragment() {
        getSupportFragmentManager().popBackStack();
    }

}
