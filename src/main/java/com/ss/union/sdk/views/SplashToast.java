/*
 * Shows a branded welcome banner as a separate window over an Activity for three seconds, then
 * removes it. showSplashAnimation creates an instance whose constructor does all the setup. It
 * inflates the layout, picks the animated or the static logo, sets up the window, adds the view to
 * the Activity's WindowManager and posts a delayed message to itself. handleMessage later removes
 * the view and drops the references, which clearObject also does when setup or removal throws. The
 * constructor must run on a thread with a Looper, because the Handler is bound to the calling
 * thread.
 */
package com.ss.union.sdk.views;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ss.union.gamecommon.util.DimenUtils;
import com.ss.union.gamecommon.util.ResourceUtil;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.debug.DebugLog;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class SplashToast implements Handler.Callback {
    private static final int MSG_REMOVE_TOAST = 1;
    private WindowManager mWdm;
    private WindowManager.LayoutParams mParams;
    private View mToastView;
    /**
     * Bound to the constructing thread's Looper, so the removal message is handled on that same
     * thread.
     */
    private Handler handler;

    private SplashToast(Activity context) {
        try {
            mWdm = context.getWindowManager();
            LayoutInflater mInflater = LayoutInflater.from(context);
            mToastView = mInflater.inflate(ResourceUtil.getInstance().getResourceId("layout", "lg_splash_toast"), null);
            LinearLayout ll_toast = mToastView.findViewById(ResourceUtil.getInstance().getResourceId("id", "lg_ll_toast"));
            GifImageView gifImageView = mToastView.findViewById(ResourceUtil.getInstance().getResourceId("id", "gif_view"));
            ImageView iv_common_logo = mToastView.findViewById(ResourceUtil.getInstance().getResourceId("id", "common_logo"));
            TextView tv_content = mToastView.findViewById(ResourceUtil.getInstance().getResourceId("id", "welcome_slogan"));
            // The default-logo setting picks between the animated GIF with its own slogan and the
            // static logo with the other slogan.
            if (AppData.getInstance().isShowDefaultLogo()) {
                gifImageView.setVisibility(View.VISIBLE);
                iv_common_logo.setVisibility(View.GONE);
                gifImageView.setImageDrawable(new GifDrawable(context.getResources(), ResourceUtil.getInstance().getResourceId("drawable", "lg_splash")));
                tv_content.setText("欢迎来到PLAYHUB");
            } else {
                gifImageView.setVisibility(View.GONE);
                iv_common_logo.setVisibility(View.VISIBLE);
                tv_content.setText("欢迎进入游戏世界");
            }
            // Fixes the banner's inner row at 294 by 48 dp; the window itself wraps this content.
            ll_toast.setLayoutParams(new RelativeLayout.LayoutParams(DimenUtils.dipToPx(context, 294.0F), DimenUtils.dipToPx(context, 48.0F)));
            setParams(context);
            handler = new Handler(this);
            DebugLog.print("LightGameLog", "fun_account 帐号", "addView-- mWdm =" + mWdm + " mToastView=" + mToastView);
            mWdm.addView(mToastView, mParams);
            // Queued only after addView succeeds, so a failed add never schedules a removal; the
            // banner stays up for 3000 ms.
            handler.sendEmptyMessageDelayed(MSG_REMOVE_TOAST, 3000);
            DebugLog.print("LightGameLog", "fun_account 帐号", "send delay message");
        } catch (Exception e) {
            DebugLog.print("LightGameLog", "fun_account 帐号", "splash occur problem--" + Log.getStackTraceString(e));
            clearObject();
        }
    }

    public static void showSplashAnimation(Activity context) {
        // The instance is not kept here; the queued message holds the Handler, and through it this
        // callback, until the removal runs.
        new SplashToast(context);
    }

    private void setParams(Activity context) {
        mParams = new WindowManager.LayoutParams();
        mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.format = PixelFormat.TRANSLUCENT;
        mParams.windowAnimations = ResourceUtil.getInstance().getResourceId("style", "SplashToast");
        // Not focusable and not touchable, so key and touch input reach the Activity underneath
        // while the screen is kept on.
        mParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        mParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        // With TOP gravity, y is an offset down from the top edge, here 48 dp.
        mParams.y = DimenUtils.dipToPx(context, 48.0F);
    }

    /**
     * Nulling the references makes any later removal message take the null branch and only log, so
     * the view is removed at most once.
     */
    private void clearObject() {
        mWdm = null;
        mToastView = null;
        mParams = null;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == MSG_REMOVE_TOAST) {
            try {
                if (mWdm != null && mToastView != null) {
                    DebugLog.print("LightGameLog", "fun_account 帐号", "receive close message--" + msg.what + " mWdm =" + mWdm + " mToastView=" + mToastView);
                    // Detaches the view synchronously, then clears the references so a repeated
                    // message is ignored.
                    mWdm.removeViewImmediate(mToastView);
                    clearObject();
                } else {
                    DebugLog.print("LightGameLog", "fun_account 帐号", "mWdm is null or mToastView is null");
                }
            } catch (Exception e) {
                DebugLog.print("LightGameLog", "fun_account 帐号", "remove exception--" + Log.getStackTraceString(e));
                clearObject();
            }
        }
        // Returns true for every message, so codes other than the removal one are consumed without
        // action.
        return true;
    }
}
