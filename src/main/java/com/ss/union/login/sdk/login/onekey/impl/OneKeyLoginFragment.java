/*
 * Specializes the one-key phone screen for plain login. newInstance tags action_type
 * "action_type_login", and the text getters return login resource keys. showCarrierInfo reports a
 * "phone_click_login" launch after the base rendering. Every fallback opens a fresh
 * NormalLoginFragment without passing this fragment's arguments along. Cancelling calls
 * cancelLogin with a fixed message.
 */
package com.ss.union.login.sdk.login.onekey.impl;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ss.union.login.sdk.util.FragmentBuilder;
import com.ss.union.login.sdk.module.user.report.LoginReporter;
import com.ss.union.login.sdk.login.normal.impl.NormalLoginFragment;
import com.ss.union.login.sdk.login.onekey.OneKeyBaseFragment;
import com.ss.union.login.sdk.model.LGCarrierQueryResult;

import java.util.HashMap;
import java.util.Map;

public class OneKeyLoginFragment extends OneKeyBaseFragment {

    /**
     * Builds a login-mode one-key fragment tagged "action_type_login".
     */
    public static Fragment newInstance() {
        Fragment fragment = FragmentBuilder.builder(OneKeyLoginFragment.class).putString(
                "action_type", "action_type_login").build();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only delegates to the base class; this screen needs no login-specific setup at creation.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onOtherWayLoginClick() {
        super.onOtherWayLoginClick();
        // The base handler runs first, then the normal login form is added, as onLoginError does.
        addFragment(NormalLoginFragment.newInstance());
    }

    @Override
    protected void finishWithResult(String type, String content) {
        // type and content are ignored, so every result replaces this screen with the normal login
        // form, as onAuthTimeout does.
        replaceFragment(NormalLoginFragment.newInstance());
    }

    @Override
    protected void onLoginError(String errorCode, String errorMsg) {
        addFragment(NormalLoginFragment.newInstance());
    }

    @Override
    protected void onAuthTimeout() {
        replaceFragment(NormalLoginFragment.newInstance());
    }

    @Override
    protected void finishLogin() {
        // Unlike the bind screen, cancelling here goes through cancelLogin rather than a failure
        // code.
        cancelLogin("用户取消登录");
    }

    @Override
    protected void showCarrierInfo(LGCarrierQueryResult result) {
        super.showCarrierInfo(result);
        Map<String, String> extraData = new HashMap<>();
        // This launch tag is what separates login from the bind and switch screens, which send
        // "phone_bind_login" and "phone_switch_login".
        extraData.put("launch_show", "phone_click_login");
        LoginReporter.reportLaunch(extraData);
    }

    @Override
    protected String getTitleText() {
        return "lg_login_area_login_game";
    }

    @Override
    protected String getOneKeyButtonText() {
        return "lg_login_onekey_login_phone";
    }

    @Override
    protected String getOtherWayButtonText() {
        return "lg_login_other_way";
    }

}
