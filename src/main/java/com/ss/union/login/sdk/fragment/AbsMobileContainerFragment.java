package com.ss.union.login.sdk.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.union.gamecommon.util.ResourceUtil;
import com.ss.union.login.sdk.util.EventReporter;
import com.ss.union.sdk.base.ui.ViewHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the login, bind and switch pages that share one frame: a title, a back button (shown
 * when the page was opened over another one) and a close button that ends the flow. Subclasses
 * name their layout, find their views in initViews and set their texts in initTexts.
 */
public abstract class AbsMobileContainerFragment extends AbsMobileFragment implements View.OnClickListener {
    protected TextView titleView2;
    protected View backButton2;
    protected View closeButton;
    protected View rootView2;
    /**
     * True when the page was opened over another page it can go back to.
     */
    protected boolean showBackButton;
    private View contentView;

    /**
     * Name of the layout resource of the page.
     */
    protected abstract String getLayoutName();

    /**
     * Ends the flow when the close button is pressed.
     */
    protected abstract void finishLogin();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Keeps the current actionType when the argument is absent.
            actionType = args.getString("action_type", actionType);
            // Only pages opened through addFragment get true here; pages opened directly show no
            // back button.
            showBackButton = args.getBoolean("show_back_btn", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // contentView must be set before onViewCreated, because findView and viewHolder read it.
        contentView = inflater.inflate(ResourceUtil.getInstance().getLayoutId(getLayoutName()), container, false);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews runs first, so initTexts can rely on the views it found.
        initViews();
        initTexts();
    }

    protected void initViews() {
        titleView2 = (TextView) findView("lg_tt_ss_login_title");
        backButton2 = findView("lg_tt_ss_login_back");
        closeButton = findView("lg_tt_ss_login_close");
        rootView2 = findView("lg_tt_ss_login_root");
        // Views are looked up by name and may be missing from a layout. The null checks let a page
        // leave out the back or close button.
        if (backButton2 != null) {
            backButton2.setOnClickListener(this);
            backButton2.setVisibility(showBackButton ? View.VISIBLE : View.GONE);
        }
        if (closeButton != null) {
            closeButton.setOnClickListener(this);
        }
    }

    /**
     * Sets the texts of the page once its views are found.
     */
    protected void initTexts() {
    }

    protected View findView(String id) {
        return findView(contentView, id);
    }

    protected ViewHelper viewHolder(String id) {
        return findViewWrapper(contentView, id);
    }

    protected String getResString(String name) {
        return ResourceUtil.getInstance().getString(name);
    }

    @Override
    public void onClick(View v) {
        if (v == backButton2) {
            goBack();
        } else if (v == closeButton) {
            // Runs before finishLogin, while the activity is still open.
            onCloseClicked();
            finishLogin();
        } else {
            handleClick(v);
        }
    }

    /**
     * Clicks on the page's own views.
     */
    protected void handleClick(View v) {
    }

    /**
     * Called before finishLogin when the close button is pressed.
     */
    protected void onCloseClicked() {
    }

    /**
     * Back button: returns to the page underneath.
     */
    protected void goBack() {
        if (backButton2 != null) {
            hideKeyboard(backButton2);
        }
        FragmentManager manager = getFragmentManager();
        // With an empty back stack the back button does nothing.
        if (manager != null && manager.getBackStackEntryCount() > 0) {
            manager.popBackStack();
        }
    }

    /**
     * Shows the fragment over this page, which stays underneath with a back button leading to it.
     */
    protected void addFragment(Fragment fragment) {
        // Copies the existing arguments, so their keys are kept and the caller's Bundle is not
        // changed.
        Bundle args = fragment.getArguments() == null ? new Bundle() : new Bundle(fragment.getArguments());
        args.putBoolean("show_back_btn", true);
        fragment.setArguments(args);
        onChildFragmentDetached(fragment);
    }

    /**
     * True when this page was added to the back stack under its own tag, as addFragment does.
     */
    protected boolean hasTagInBackStack() {
        FragmentManager manager = getFragmentManager();
        // A page without a tag can never match a back stack entry.
        if (manager == null || TextUtils.isEmpty(getTag())) {
            return false;
        }
        for (int i = 0; i < manager.getBackStackEntryCount(); i++) {
            if (getTag().equals(manager.getBackStackEntryAt(i).getName())) {
                return true;
            }
        }
        return false;
    }

    protected void showLoading() {
        showLoadingDialog();
    }

    protected void hideLoading() {
        dismissLoadingDialog();
    }

    protected void logEvent(String event, String value) {
        EventReporter.reportEvent("Light_GAME", event, value);
    }

    protected void logEventWithParam(String event, String value, String param) {
        EventReporter.reportEventValue("Light_GAME", event, value, param);
    }

    /**
     * Debug event for a login error that the page hands on instead of showing.
     */
    protected void sendErrorEvent(int errorCode, String errorMessage, String action) {
        Map<String, Object> params = new HashMap<>();
        params.put("error_code", errorCode);
        params.put("error_msg", errorMessage);
        EventReporter.reportDebugEvent("account", action, params);
    }

    /**
     * Ends the login flow as cancelled by the user.
     */
    protected void cancelLogin(String message) {
        finishCancelled("login", message);
    }

    /**
     * Ends the switch-account flow as cancelled by the user.
     */
    protected void cancelSwitch(String message) {
        finishCancelled("switch_account", message);
    }

    private void finishCancelled(String resultCode, String message) {
        Activity activity = getActivity();
        // A detached or finishing activity gets no result, so the cancel is dropped.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("result_code", resultCode);
        // Same code as CANCEL_SWITCH, used for both a cancelled login and a cancelled switch.
        intent.putExtra("error_code", -1004);
        intent.putExtra("error_msg", message);
        // RESULT_OK is sent even for a cancel; the receiver reads result_code and error_code from
        // the intent.
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
