/*
 * Shows a full-window dialog that hosts a stack of BaseFragment pages in its child fragment
 * manager. Its arguments bundle drives it: without a flow_type it dismisses itself, and other keys
 * override the base hooks for animation, status bar, soft input mode and transparent background.
 * loadContent asks OperationDispatch.FragmentFactory for the first page, built from the arguments
 * and from flowData, which must be set through setFlowData before the activity is created.
 * showFragment replaces or stacks pages. closeCurrentPage and the back key pop the stack, or
 * dismiss when only one page is left.
 */
package com.ss.union.sdk.base.dialog;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Build;
import android.os.Bundle;

import com.ss.union.gamecommon.util.ResourceUtil;
import com.ss.union.sdk.base.dispatch.DialogFlowBuilder;
import com.ss.union.sdk.base.dispatch.OperationDispatch;

import java.util.ArrayList;
import java.util.List;

public class MainDialog extends BaseDialogFragment {

    /**
     * Scratch bundle reused on each index probe in getFragmentStack.
     */
    private final Bundle keyBundle = new Bundle();
    private Object flowData;
    private BaseFragment fragment;

    public void setFlowData(Object data) {
        flowData = data;
    }

    @Override
    protected boolean shouldShow() {
        Bundle bundleData = getArguments();
        // A missing flow_type reads as -1 and counts as nothing to show.
        return bundleData != null && bundleData.getInt("flow_type", -1) != -1;
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtil.getInstance().getResourceId("lg_main_dialog");
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {
    }

    @Override
    protected void loadContent() {
        BaseFragment baseFragment = OperationDispatch.FragmentFactory.createFragment(getArguments(), flowData);
        // On null the dialog dismisses. showFragment then returns early on the null page.
        if (baseFragment == null) {
            dismiss();
        }
        fragment = baseFragment;
        showFragment(null, baseFragment);
    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected boolean onBackPressed() {
        List<Fragment> fragmentList = getFragmentStack();
        // Any page in the stack returning true from canGoBack consumes back, including pages
        // hidden under the top one.
        for (Fragment fragment : fragmentList) {
            if (fragment instanceof BaseFragment) {
                if (((BaseFragment) fragment).canGoBack()) {
                    return true;
                }
            }
        }
        // Popping undoes the last hide-and-add transaction, so the previous page is shown again.
        if (fragmentList.size() > 1) {
            getChildFragmentManager().popBackStack();
            return true;
        }
        // With one page left the base returns false. The key is not consumed, and because the
        // dialog is non-cancelable by default it stays open.
        return super.onBackPressed();
    }

    @Override
    protected int getWindowAnimations() {
        Bundle bundleData = getArguments();
        // DEFAULT applies when the bundle or its flow_animation key is absent.
        int animation = DialogFlowBuilder.FlowAnimation.DEFAULT.value;
        if (bundleData != null) {
            animation = bundleData.getInt("flow_animation", animation);
        }
        // DEFAULT and RIGHT share the right-slide style. NONE and any unknown value fall back to
        // the base 0, meaning no window animation.
        if (DialogFlowBuilder.FlowAnimation.DEFAULT.value == animation
                || DialogFlowBuilder.FlowAnimation.RIGHT.value == animation) {
            return ResourceUtil.getInstance().getResourceId("style", "lg_style_dialog_animation_right");
        } else if (DialogFlowBuilder.FlowAnimation.LEFT.value == animation) {
            return ResourceUtil.getInstance().getResourceId("style", "lg_style_dialog_animation_left");
        } else if (DialogFlowBuilder.FlowAnimation.BOTTOM.value == animation) {
            return ResourceUtil.getInstance().getResourceId("style", "lg_style_dialog_animation_bottom");
        } else if (DialogFlowBuilder.FlowAnimation.TOP.value == animation) {
            return ResourceUtil.getInstance().getResourceId("style", "lg_style_dialog_animation_top");
        } else if (DialogFlowBuilder.FlowAnimation.NONE.value == animation) {
            return super.getWindowAnimations();
        } else {
            return super.getWindowAnimations();
        }
    }

    @Override
    protected boolean isStatusBarVisible() {
        Bundle bundle = getArguments();
        // The containsKey check keeps the base default true when the key is absent.
        if (bundle == null || !bundle.containsKey("bundle_status_bar_status")) {
            return super.isStatusBarVisible();
        }
        return bundle.getBoolean("bundle_status_bar_status", super.isStatusBarVisible());
    }

    @Override
    protected int getSoftInputMode() {
        Bundle bundle = getArguments();
        if (bundle == null || !bundle.containsKey("bundle_window_soft_input_mode")) {
            return super.getSoftInputMode();
        }
        return bundle.getInt("bundle_window_soft_input_mode", super.getSoftInputMode());
    }

    @Override
    protected boolean isTransparentBackground() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return super.isTransparentBackground();
        }
        // No containsKey check is needed because getBoolean falls back to the base default.
        return bundle.getBoolean("bundle_transparent_background", super.isTransparentBackground());
    }

    public void showFragment(BaseFragment fromFragment, BaseFragment toFragment) {
        if (toFragment == null) {
            return;
        }
        toFragment.setDialog(this);
        // The first page replaces the content with no back stack entry, so it cannot be popped.
        // Later pages hide the current one and are pushed onto the back stack. Each page is tagged
        // with its simple class name.
        if (fromFragment == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(ResourceUtil.getInstance().getResourceId("id", "id_lg_main_dialog_content"),
                            toFragment,
                            toFragment.getClass().getSimpleName())
                    .commitAllowingStateLoss();
        } else {
            beginAnimatedTransaction()
                    .hide(fromFragment)
                    .add(ResourceUtil.getInstance().getResourceId("id", "id_lg_main_dialog_content"),
                            toFragment,
                            toFragment.getClass().getSimpleName())
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        }
    }

    public void closeCurrentPage() {
        // With two pages, the top is popped. With one or zero, which includes a failed stack
        // lookup, the whole dialog is dismissed.
        if (getFragmentStack().size() > 1) {
            getChildFragmentManager().popBackStack();
        } else {
            dismiss();
        }
    }

    private FragmentTransaction beginAnimatedTransaction() {
        // The four animators are enter, exit, pop enter and pop exit, so a new page slides in from
        // the right and a popped page slides back out to the right.
        return getChildFragmentManager().beginTransaction()
                .setCustomAnimations(
                        ResourceUtil.getInstance().getResourceId("animator", "lg_animator_slide_in_right"),
                        ResourceUtil.getInstance().getResourceId("animator", "lg_animator_slide_out_left"),
                        ResourceUtil.getInstance().getResourceId("animator", "lg_animator_slide_in_left"),
                        ResourceUtil.getInstance().getResourceId("animator", "lg_animator_slide_out_right"));
    }


    private List<Fragment> getFragmentStack() {
        List<Fragment> fragments = new ArrayList<>();
        try {
            FragmentManager fragmentManager = getChildFragmentManager();

            // The framework FragmentManager gained getFragments only in API 26. Below that,
            // indices 0, 1, 2 and so on are probed through getFragment until one yields no
            // fragment. For example, two active fragments give indices 0 and 1, and the probe
            // stops at 2.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                for (int i = 0; ; i++) {
                    Fragment fragment = null;
                    keyBundle.putInt("key", i);
                    try {
                        fragment = fragmentManager.getFragment(keyBundle, "key");
                    } catch (Exception e) {
                        //ignore exception
                    }
                    if (fragment == null) {
                        break;
                    }
                    fragments.add(fragment);
                }
            } else {
                List<Fragment> frags = fragmentManager.getFragments();
                if (frags != null) {
                    fragments.addAll(frags);
                }
            }
        } catch (Throwable e) {
            // 忽略异常
        }
        // Any failure leaves an empty or partial list rather than propagating.
        return fragments;
    }
}
