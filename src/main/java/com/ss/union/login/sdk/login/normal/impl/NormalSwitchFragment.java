/*
 * Switch-account variant of the normal login screen. It reports its window show and turns closing
 * into a cancelled switch carrying the CANCEL_SWITCH message. A loginWithDouyin auth code is
 * passed to loginHelper.authorize, creating the helper first if needed, with results delivered to
 * messageHandler.
 */
package com.ss.union.login.sdk.login.normal.impl;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ss.union.login.sdk.autologin.AutoLoginHelper;
import com.ss.union.login.sdk.util.EventReporter;
import com.ss.union.login.sdk.util.FragmentBuilder;
import com.ss.union.login.sdk.result.ApiResult;
import com.ss.union.login.sdk.login.normal.NormalBaseFragment;
import com.ss.union.login.sdk.module.user.report.LoginReporter;
import com.ss.union.login.sdk.result.LGAccountSwitchResult;
import com.ss.union.sdk.login.LoginManager;

import java.util.HashMap;
import java.util.Map;

public class NormalSwitchFragment extends NormalBaseFragment {
    /**
     * Builds a new fragment with action_type "action_type_switch".
     */
    public static Fragment newInstance() {
        return FragmentBuilder.builder(NormalSwitchFragment.class).putString("action_type", "action_type_switch").build();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The window_show_switch report is skipped when hasTagInBackStack() returns true.
        if (!hasTagInBackStack()) {
            Map<String, String> attributes = new HashMap<>();
            attributes.put("launch_show", "window_show_switch");
            LoginReporter.reportLaunch(attributes);
        }
    }

    @Override
    protected void finishLogin() {
        // Closing reports a close_switch_account_window click, then ends the switch as cancelled
        // with the CANCEL_SWITCH error message.
        EventReporter.reportEvent("Light_GAME", "click_button", "close_switch_account_window");
        cancelSwitch(LGAccountSwitchResult.CANCEL_SWITCH.getError_msg());
    }

    @Override
    protected void douyinLogin() {
        EventReporter.reportEvent("Light_GAME", "switch_account", "DOUYIN_AUTH");
        LoginManager.getInstance().loginWithDouyin(getActivity(), new LoginManager.AuthCallback() {
            @Override
            public void onSuccess(String code) {
                // loginHelper is created here on demand when it is still null, so authorize never
                // runs on a null helper.
                if (loginHelper == null) {
                    loginHelper = new AutoLoginHelper(getActivity());
                }
                loginHelper.authorize(messageHandler, code, ApiResult.LoginType.LOGIN_TYPE_DY);
            }

            @Override
            public void onFail(int errCode, String errMessage) {
                // On failure the user sees a toast and a client_fail fallback tagged douyin is
                // reported with the error code.
                showToastMessage(errCode, errMessage);
                Map<String, String> attributes = new HashMap<>();
                attributes.put("launch_result", "client_fail");
                attributes.put("launch_status", "douyin");
                attributes.put("launch_error", String.valueOf(errCode));
                LoginReporter.reportLaunchFallback(attributes);
            }
        });
    }

    @Override
    protected void onLoginClick() {

    }

    @Override
    protected String getTitle() {
        return getResString("lg_login_switch_account");
    }
}
