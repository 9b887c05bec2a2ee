/*
 * Specializes the one-key phone screen for binding. newInstance tags the arguments with
 * action_type "action_type_bind", and the getters return bind-specific resource keys.
 * showCarrierInfo reports a "phone_bind_login" launch. Every fallback path opens a
 * NormalBindFragment built from this fragment's own arguments. Cancelling ends the bind as a
 * failure rather than producing a login result.
 */
package com.ss.union.login.sdk.login.onekey.impl;

import android.support.v4.app.Fragment;

import com.ss.union.gamecommon.util.FragmentUtils;
import com.ss.union.login.sdk.util.FragmentBuilder;
import com.ss.union.login.sdk.module.user.report.LoginReporter;
import com.ss.union.login.sdk.login.normal.impl.NormalBindFragment;
import com.ss.union.login.sdk.login.onekey.OneKeyBaseFragment;
import com.ss.union.login.sdk.model.LGCarrierQueryResult;

import java.util.HashMap;
import java.util.Map;

/**
 * 一键绑定手机界面
 */
public class OneKeyBindFragment extends OneKeyBaseFragment {

    /**
     * Builds a bind-mode one-key fragment whose arguments carry action_type "action_type_bind".
     */
    public static Fragment newInstance() {
        Fragment fragment = FragmentBuilder.builder(OneKeyBindFragment.class).putString(
                "action_type", "action_type_bind").build();
        return fragment;
    }

    @Override
    protected void finishLogin() {
        // Cancelling ends the bind as a failure with code -1004, a fixed cancel message and null
        // as the third argument.
        finishWithBindFail(-1004, "取消绑定", null);
    }

    @Override
    protected void showCarrierInfo(LGCarrierQueryResult result) {
        // The base class renders the carrier details first, and the launch report is sent only
        // after that call returns.
        super.showCarrierInfo(result);
        Map<String, String> extraData = new HashMap<>();
        extraData.put("launch_show", "phone_bind_login");
        LoginReporter.reportLaunch(extraData);
    }

    @Override
    protected String getTitleText() {
        return "lg_login_bind_account";
    }

    @Override
    protected String getOneKeyButtonText() {
        return "lg_login_bind_current_phone";
    }

    @Override
    protected String getOtherWayButtonText() {
        return "lg_login_bind_other_account";
    }

    @Override
    protected void onOtherWayLoginClick() {
        super.onOtherWayLoginClick();
        // The base click handling runs before the normal bind screen is added.
        addFragment(reportCloseClick());
    }


    @Override
    protected void finishWithResult(String type, String content) {
        // type and content are not used, so any result leads to the same swap to the normal bind
        // screen.
        replaceFragment(reportCloseClick());
    }

    @Override
    protected void onLoginError(String errorCode, String errorMsg) {
        // Errors add the normal bind screen, while finishWithResult and onAuthTimeout replace this
        // one with it.
        addFragment(reportCloseClick());
    }

    @Override
    protected void onAuthTimeout() {
        replaceFragment(reportCloseClick());
    }

    private Fragment reportCloseClick(){
        Fragment finishFragment = NormalBindFragment.newInstance();
        // Passing getArguments along means the fallback screen also sees action_type_bind and any
        // other arguments this fragment was created with.
        return FragmentUtils.withArguments(finishFragment,getArguments());
    }
}
