/*
 * Shows one toast at a time from a custom or inflated view. Work from a background thread is
 * posted to the main thread through MainHandler. Each new toast cancels the previous one held in
 * the singleton. Configuration is chained on ToastConfig, and an empty text means nothing is
 * shown. Errors while inflating or showing are swallowed.
 */
package com.ss.union.sdk.base.ui;

import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ss.union.gamecommon.util.ResourceUtil;
import com.ss.union.sdk.base.ActivityHolder;

public class ToastManager {

    /**
     * Volatile with the double check in getInstance, so threads racing on the first call get one
     * fully built instance.
     */
    private static volatile ToastManager instance;

    private Toast toast;

    private ToastManager() {

    }

    public static ToastManager getInstance() {
        if (instance == null) {
            synchronized (ToastManager.class) {
                if (instance == null) {
                    instance = new ToastManager();
                }
            }
        }
        return instance;
    }

    public void show(String toastMessage) {
        show(new ToastConfig().setText(toastMessage));
    }

    /**
     * Off the main thread the config is captured and shown later on the UI thread; on it, it is
     * shown at once.
     */
    public void show(ToastConfig config) {
        //当前在子线程
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            MainHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    showToast(config);
                }
            });
        } else {
            showToast(config);
        }
    }

    private void showToast(ToastConfig config) {
        if (config == null) {
            return;
        }
        // Text is required even when a custom view is supplied; a config with a view but no text
        // shows nothing.
        if (TextUtils.isEmpty(config.text)) {
            return;
        }
        // Cancels the previously shown toast first, so rapid calls replace each other instead of
        // queueing.
        cancelToast();
        try {
            ensureView(config);
            if (config.view != null) {
                toast = new Toast(ActivityHolder.getContext());
                toast.setView(config.view);
                toast.setGravity(config.gravity, config.xOffset, config.yOffset);
                toast.setDuration(config.duration);
                toast.show();
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Inflates the common toast layout and sets its text only when no view was given. A custom
     * view from setView never gets config.text set on it. The inflated view is stored back into
     * the config.
     */
    private void ensureView(ToastConfig config) {
        if (config.view == null) {
            config.view = View.inflate(ActivityHolder.getContext(), ResourceUtil.getInstance().getLayoutId("lg_common_toast"), null);
            TextView messageView = config.view.findViewById(ResourceUtil.getInstance().getId("id", "lg_common_toast_content"));
            messageView.setText(config.text);
        }
    }

    private void cancelToast() {
        try {
            if (toast != null) {
                toast.cancel();
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Defaults to centered, zero offsets and short duration; only text and view have setters.
     */
    public static class ToastConfig {
        private View view;
        private String text;
        private int gravity = Gravity.CENTER;
        private int xOffset = 0;
        private int yOffset = 0;
        private int duration = Toast.LENGTH_SHORT;

        public ToastConfig setText(String text) {
            this.text = text;
            return this;
        }

        public ToastConfig setView(View view) {
            this.view = view;
            return this;
        }

    }

}
