/*
 * Specializes the one-key phone screen for switching accounts. newInstance tags action_type
 * "action_type_switch", the getters return switch resource keys, and every fallback opens a fresh
 * NormalSwitchFragment. Before carrier info is shown, it checks the current user held by AppData.
 * If that user logged in by phone or cloud phone and the carrier-reported number equals their
 * mobile, the screen is replaced by the normal switch form and no launch report is sent. Otherwise
 * the base display runs and a "phone_switch_login" launch is reported.
 */
package com.ss.union.login.sdk.login.onekey.impl;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.ss.union.gamecommon.util.LogUtil;
import com.ss.union.login.sdk.util.FragmentBuilder;
import com.ss.union.login.sdk.module.user.report.LoginReporter;
import com.ss.union.login.sdk.login.normal.impl.NormalSwitchFragment;
import com.ss.union.login.sdk.login.onekey.OneKeyBaseFragment;
import com.ss.union.login.sdk.model.LGCarrierQueryResult;
import com.ss.union.login.sdk.model.User;
import com.ss.union.login.sdk.result.ApiResult;
import com.ss.union.login.sdk.result.LGAccountSwitchResult;
import com.ss.union.sdk.article.base.AppData;

import java.util.HashMap;
import java.util.Map;

/**
 * 一键切换手机界面
 */
public class OneKeySwitchFragment extends OneKeyBaseFragment {
    /**
     * Builds a switch-mode one-key fragment tagged "action_type_switch".
     */
    public static Fragment newInstance() {
        Fragment fragment = FragmentBuilder.builder(OneKeySwitchFragment.class).putString(
                "action_type", "action_type_switch").build();
        return fragment;
    }

    @Override
    protected void onOtherWayLoginClick() {
        super.onOtherWayLoginClick();
        // Like onLoginError, this adds the normal switch screen; finishWithResult and
        // onAuthTimeout replace this screen instead.
        addFragment(NormalSwitchFragment.newInstance());
    }

    @Override
    protected void finishWithResult(String type, String content) {
        replaceFragment(NormalSwitchFragment.newInstance());
    }

    @Override
    protected void onLoginError(String errorCode, String errorMsg) {
        addFragment(NormalSwitchFragment.newInstance());
    }

    @Override
    protected void onAuthTimeout() {
        replaceFragment(NormalSwitchFragment.newInstance());
    }

    @Override
    protected void finishLogin() {
        // The cancel message comes from the CANCEL_SWITCH result constant, not a literal string.
        cancelSwitch(LGAccountSwitchResult.CANCEL_SWITCH.getError_msg());
    }

    @Override
    protected void showCarrierInfo(LGCarrierQueryResult result) {
        // Checked before the base display, so on a match the carrier details are never rendered
        // and no launch is reported.
        if (redirectIfSamePhone(result)) {
            LogUtil.log("", "the phone has login,direct jump to normal login");
        } else {
            super.showCarrierInfo(result);
            Map<String, String> extraData = new HashMap<>();
            extraData.put("launch_show", "phone_switch_login");
            LoginReporter.reportLaunch(extraData);
        }
    }

    /**
     * Returns true only when it has already replaced the screen, which tells showCarrierInfo to
     * skip its own display.
     */
    private boolean redirectIfSamePhone(LGCarrierQueryResult result) {
        User user = AppData.getInstance().getUser();
        boolean isSamePhone = false;
        // All three conditions must hold: a user exists, their login_type label is cloud phone or
        // phone, and their mobile equals the carrier phone. For example, a phone user whose mobile
        // equals the queried number is redirected, while a user with another login type and the
        // same number is not.
        if (user != null
                && (TextUtils.equals(user.login_type, ApiResult.LoginType.LOGIN_TYPE_CLOUD_PHONE.getLabel())
                || TextUtils.equals(user.login_type, ApiResult.LoginType.LOGIN_TYPE_PHONE.getLabel()))
                && TextUtils.equals(result.getPhone(), user.mobile)) {
            // The same number as the current phone login is sent straight to the normal switch
            // form.
            replaceFragment(NormalSwitchFragment.newInstance());
            isSamePhone = true;
        }
        return isSamePhone;
    }

    @Override
    protected String getTitleText() {
        return "lg_login_switch_account";
    }

    @Override
    protected String getOneKeyButtonText() {
        return "lg_login_switch_current_phone";
    }

    @Override
    protected String getOtherWayButtonText() {
        return "lg_login_switch_other_account";
    }
}
