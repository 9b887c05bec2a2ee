/*
 * Bind variant of the normal login screen. It reports its window show and treats closing as a
 * failed bind. A loginWithDouyin authorization code is bound to AppData's openId through
 * loginHelper, with results delivered to messageHandler.
 */
package com.ss.union.login.sdk.login.normal.impl;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ss.union.login.sdk.util.FragmentBuilder;
import com.ss.union.login.sdk.result.ApiResult;
import com.ss.union.login.sdk.login.normal.NormalBaseFragment;
import com.ss.union.login.sdk.module.user.report.LoginReporter;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.login.LoginManager;

import java.util.HashMap;
import java.util.Map;

public class NormalBindFragment extends NormalBaseFragment {
    public final static String TAG = NormalBindFragment.class.getSimpleName();

    /**
     * Builds a new fragment with action_type "action_type_bind".
     */
    public static Fragment newInstance() {
        return FragmentBuilder.builder(NormalBindFragment.class).putString("action_type", "action_type_bind").build();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The window_show_bind report is sent only when hasTagInBackStack() returns false.
        if (!hasTagInBackStack()) {
            Map<String, String> attributes = new HashMap<>();
            attributes.put("launch_show", "window_show_bind");
            LoginReporter.reportLaunch(attributes);
        }
    }

    @Override
    protected void finishLogin() {
        // Closing ends the flow as a bind failure with code -1004 and a cancel message rather than
        // as a plain cancel.
        finishWithBindFail(-1004, "取消绑定", null);
    }

    @Override
    protected void douyinLogin() {
        logEvent("click_bind", "DOUYIN_AUTH");
        // On success the auth code is bound to the current openId; on failure the user sees a
        // toast and a client_fail fallback tagged douyin is reported with the error code.
        LoginManager.getInstance().loginWithDouyin(getActivity(), new LoginManager.AuthCallback() {
            @Override
            public void onSuccess(String code) {
                // loginHelper is used as is here, with no on-demand creation as in
                // NormalSwitchFragment.
                loginHelper.bindAccount(messageHandler, ApiResult.LoginType.LOGIN_TYPE_DY, AppData.getInstance().getOpenId(), code);
            }

            @Override
            public void onFail(int errCode, String errMessage) {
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
        return getResString("lg_login_bind_account");
    }

}
