/*
 * Provides a DialogFragment base that sets up its dialog window from overridable hooks, inflates a
 * subclass layout, and then either runs the subclass setup steps or dismisses itself. onCreateView
 * calls setupWindow before inflating. onActivityCreated checks shouldShow and then calls
 * initViews, loadContent, initData and setListeners in that order. A private showing flag is set
 * in show and cleared by dismissAllowingStateLoss and onDismiss, so repeated show calls are
 * ignored while the dialog is up. Every dismiss goes through the state-loss variant, and
 * exceptions from the framework call are swallowed.
 */
package com.ss.union.sdk.base.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

@SuppressWarnings("unused")
public abstract class BaseDialogFragment extends DialogFragment {
    /**
     * Root of the inflated layout, assigned in onCreateView; null before that.
     */
    protected View view;
    /**
     * Told after the showing flag is reset in onDismiss; if null, no one is notified.
     */
    protected DismissListener dismissListener;

    private boolean showing = false;
    private Context context;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Runs before the layout is inflated because requestFeature must be called before the
        // window gets content. Failures are printed and ignored so the view is still created.
        try {
            setupWindow();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        view = inflater.inflate(getLayoutId(), container, false);
        context = view.getContext();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // When shouldShow is false, none of the setup steps run and the fragment dismisses itself.
        if (shouldShow()) {
            initViews();
            loadContent();
            initData();
            setListeners();
        } else {
            dismiss();
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // A second show before any dismissal is ignored.
            if (!showing) {
                showing = true;
                super.show(manager, tag);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        // Delegating to the state-loss variant lets dismiss be called after the host state has
        // been saved without the framework's state check failing.
        dismissAllowingStateLoss();
    }

    @Override
    public void dismissAllowingStateLoss() {
        try {
            super.dismissAllowingStateLoss();
        } catch (Throwable throwable) {
            //ignore error
        }
        // Cleared even when the superclass call threw, so a later show is not blocked.
        showing = false;
    }

    protected void setupWindow() {
        Dialog currentDialog = getDialog();
        // Without a dialog or a window there is nothing to configure, so every window option below
        // is skipped.
        if (currentDialog == null) {
            return;
        }
        Window window = getDialog().getWindow();
        if (window == null) {
            return;
        }
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // When this hook returns true (the default), the window is made fullscreen. On API 28 and
        // above it also extends into short-edge display cutouts, uses a translucent status bar and
        // lays content out behind it.
        if (isStatusBarVisible()) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (Build.VERSION.SDK_INT >= 28) {
                WindowManager.LayoutParams params = window.getAttributes();
                params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                window.setAttributes(params);
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        }
        int mode = getSoftInputMode();
        // -1 is the sentinel for leaving the soft input mode untouched.
        if (mode != -1) {
            window.setSoftInputMode(mode);
            // With adjust-resize, the decor view is given bottom padding equal to the system
            // window inset (for example the keyboard height) each time insets change. The listener
            // API needs API level 20.
            if (mode == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE) {
                final View decorView = window.getDecorView();
                if (Build.VERSION.SDK_INT >= 20) {
                    decorView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                        @Override
                        public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                            decorView.setPadding(0, 0, 0, insets.getSystemWindowInsetBottom());
                            return insets;
                        }
                    });
                }
            }
        }
        window.setGravity(getGravity());
        window.setWindowAnimations(getWindowAnimations());

        // Zeroes decor padding before the size below is applied. The inset listener may add bottom
        // padding later.
        getDialog().getWindow().getDecorView().setPadding(0, 0, 0, 0);
        currentDialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back is consumed only when the dialog is not cancelable and onBackPressed
                // returns true. Otherwise default handling runs, which cancels a cancelable
                // dialog.
                return keyCode == KeyEvent.KEYCODE_BACK && !isDialogCancelable() && onBackPressed();
            }
        });
        currentDialog.setCancelable(isDialogCancelable());
        currentDialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside());

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = getWidth();
        lp.height = getHeight();
        // A transparent background forces zero dim. Otherwise a dim outside 0 to 1, such as the
        // default -1, leaves the window's existing dim unchanged.
        if(isTransparentBackground()) {
            lp.dimAmount = 0.0f;
        } else {
            float dimAmount = getDimAmount();
            if (dimAmount >= 0.0f && dimAmount <= 1.0f) {
                lp.dimAmount = dimAmount;
            }
        }
        window.setAttributes(lp);
    }

    abstract protected int getLayoutId();
    abstract protected boolean shouldShow();
    abstract protected void initViews();
    abstract protected void initData();
    abstract protected void loadContent();
    abstract protected void setListeners();

    /**
     * Defaults to false, which is what lets the back key reach onBackPressed.
     */
    protected boolean isDialogCancelable() {
        return false;
    }

    /**
     * 用户点击Dialog外的区域，是否Dismiss
     * @return 是否Dismiss，默认值false
     */
    protected boolean isCanceledOnTouchOutside() {
        return false;
    }

    protected int getWindowAnimations() {
        return 0;
    }

    protected int getWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    protected int getHeight() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    protected int getGravity() {
        return Gravity.CENTER;
    }

    protected boolean isTransparentBackground() {
        return false;
    }

    /**
     * -1 is out of range, so by default setupWindow keeps the window's own dim amount.
     */
    protected float getDimAmount() {
        return -1f;
    }

    protected boolean isStatusBarVisible() {
        return true;
    }

    protected boolean onBackPressed() {
        return false;
    }

    protected int getSoftInputMode() {
        return -1;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Resetting the flag lets show work again after any dismissal path.
        showing = false;
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    public interface DismissListener {
        void onDismiss(DialogInterface dialog);
    }
}
