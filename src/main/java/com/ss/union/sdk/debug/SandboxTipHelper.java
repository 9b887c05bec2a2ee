/*
 * Shows a "sandbox environment" notice dialog over the current top activity when asked to. If no
 * activity is in front yet, it reschedules itself on the main looper every second until one
 * appears. Exceptions from each attempt are discarded.
 */
package com.ss.union.sdk.debug;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ss.union.gamecommon.app.ActivityTracker;
import com.ss.union.sdk.base.dispatch.OperationDispatch;
import com.ss.union.sdk.common.dialog.model.CommonDialogData;

public class SandboxTipHelper {

    /**
     * Passing false does nothing. Any exception from the first attempt is dropped here.
     */
    public static void showSandboxTip(final boolean show) {
        try {
            showSandboxTipIfNeeded(show);
        } catch (Exception e) {
        }
    }

    private static void showSandboxTipIfNeeded(final boolean show) throws Exception {
        if (show) {
            Activity activity = ActivityTracker.getInstance().getTopActivity();
            // There is no retry limit, so a new attempt is posted every 1000 ms for as long as no
            // top activity exists. Later attempts run on the main thread whatever thread made the
            // first call.
            if (activity == null) {
                // 暂无前台Activity，1秒后重试
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            showSandboxTipIfNeeded(show);
                        } catch (Exception e) {
                        }
                    }
                }, 1000);
            } else {
                CommonDialogData params = new CommonDialogData();
                params.title = "沙盒环境";
                params.description = "当前为沙盒环境，上线前请切换环境";
                params.enhanceBtnText = "知道了";
                OperationDispatch.Launcher.showCommonDialog(activity, params);
            }
        }
    }
}
