/*
 * Standard login screen offering guest login and loginWithDouyin, reporting each click and the
 * window show. A guest click reads the user stored through AppData: a user whose tokenValid is
 * true goes to AutoLoginHelper.autoLogin, otherwise guestLogin runs. Results come back as Messages
 * to messageHandler and are handled in handleMsg. There, what 10 finishes with the user, and what
 * 11 either starts a guest login, marks the cached token invalid, or shows the error. cachedUser
 * carries the stored user from the click to that later failure handling.
 */
package com.ss.union.login.sdk.login.normal.impl;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;

import com.bytedance.applog.AppLog;
import com.ss.union.login.sdk.autologin.AutoLoginHelper;
import com.ss.union.login.sdk.util.EventReporter;
import com.ss.union.login.sdk.util.FragmentBuilder;
import com.ss.union.login.sdk.result.ApiResult;
import com.ss.union.login.sdk.result.TokenResult;
import com.ss.union.login.sdk.result.UserInfoResult;
import com.ss.union.login.sdk.fragment.AbsMobileFragment;
import com.ss.union.login.sdk.login.normal.NormalBaseFragment;
import com.ss.union.login.sdk.model.UserTokenResult;
import com.ss.union.login.sdk.module.user.report.LoginReporter;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.debug.DebugLog;
import com.ss.union.sdk.login.LoginManager;
import com.ss.union.sdk.realname.RealNameManager;

import java.util.HashMap;
import java.util.Map;

public class NormalLoginFragment extends NormalBaseFragment {

    public static Fragment newInstance() {
        return FragmentBuilder.builder(NormalLoginFragment.class)
                .putString("action_type", "action_type_login")
                .build();
    }

    @Override
    protected void initTexts() {
        super.initTexts();
        // Makes the guest entry visible after the base class has set up the texts.
        visitorView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void finishLogin() {
        // Closing the window counts as a user cancel of login.
        cancelLogin("用户取消登录");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!hasTagInBackStack()) {
            Map<String, String> attributes = new HashMap<>();
            attributes.put("launch_show", "window_show_normal");
            LoginReporter.reportLaunch(attributes);
        }
    }

    // 记录上一次本地存的 user 信息
    private UserTokenResult cachedUser;

    @Override
    protected String getTitle() {
        return getResString("lg_login_area_login_game");
    }

    // 游客登录
    @Override
    protected void onLoginClick() {
        EventReporter.reportEvent("Light_GAME", "click_login", "GUEST");
        showLoadingDialog();
        cachedUser = AppData.getInstance().readUserFromSdCard(getActivity());
        // tokenValid decides between reusing the stored token, login_type and device id, and a
        // guest login.
        if (cachedUser != null && cachedUser.tokenValid) {
            // 自动登陆
            DebugLog.logAutoLogin();
            EventReporter.reportEvent("Light_GAME", "new_auto_login", "GUEST");
            AutoLoginHelper.autoLogin(
                    getActivity().getApplicationContext(),
                    messageHandler,
                    cachedUser.user.token,
                    cachedUser.user.login_type,
                    AppLog.getDid());
        } else {
            // 默认为新用户 新注册
            DebugLog.logGuestLogin();
            AutoLoginHelper.guestLogin(getActivity().getApplicationContext(), messageHandler);
        }
    }

    @Override
    protected void douyinLogin() {
        EventReporter.reportEvent("Light_GAME", "click_login", "DOUYIN_AUTH");
        LoginManager.getInstance().loginWithDouyin(getActivity(), new LoginManager.AuthCallback() {
            @Override
            public void onSuccess(String code) {
                // The auth code is exchanged through loginHelper.authorize; the outcome arrives in
                // handleMsg.
                loginHelper.authorize(messageHandler, code, ApiResult.LoginType.LOGIN_TYPE_DY);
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
    public void handleMsg(Message msg) {
        // With no Activity the message is dropped, since later steps need getActivity().
        if (getActivity() == null) {
            return;
        }
        switch (msg.what) {
            case 10:
                // A UserInfoResult finishes the flow with that user, reports login_success and
                // then passes the message to handleLoginResult; other payloads go to the base
                // handler.
                if (msg.obj instanceof UserInfoResult) {
                    dismissLoadingDialog();
                    final UserInfoResult userInfoResult = (UserInfoResult) msg.obj;
                    EventReporter.reportEventValue("Light_GAME", "login_success", "GUEST", "manual");
                    finishWithUser(userInfoResult.user, "login");
                    super.handleLoginResult(msg);
                } else {
                    super.handleMsg(msg);
                }
                break;
            case 11:
                // The loading dialog is dismissed for every what 11 message before the payload
                // type is checked.
                dismissLoadingDialog();
                if (msg.obj instanceof UserInfoResult) {
                    super.handleLoginResult(msg);
                    final UserInfoResult userInfoResult = (UserInfoResult) msg.obj;
                    // Code 10012 triggers a new guest login; any other code goes to
                    // handleLoginFail.
                    if (userInfoResult.errorCode == 10012) {
                        DebugLog.logMessage("NormalLoginFragment 游客登录 " + msg.obj);
                        AutoLoginHelper.guestLogin(getActivity().getApplicationContext(), messageHandler);
                    } else {
                        handleLoginFail(userInfoResult);
                    }
                } else if (msg.obj instanceof TokenResult) {
                    TokenResult tokenResult = (TokenResult) msg.obj;
                    // For codes 10000, 10001, 10010 and 10012, the stored user is marked invalid
                    // and saved back, so the next click skips autoLogin, and a guest login starts.
                    // Any other code only shows a toast. Example: 10001 with a cached user sets
                    // tokenValid false, saves it, then calls guestLogin.
                    if (tokenResult.errorCode != 10000
                            && tokenResult.errorCode != 10001
                            && tokenResult.errorCode != 10010
                            && tokenResult.errorCode != 10012) {
                        showToastMessage(tokenResult.errorCode, tokenResult.message);
                    } else {
                        if (cachedUser != null) {
                            cachedUser.tokenValid = false;
                            AppData.getInstance().saveUserToSdCard(getActivity(), cachedUser);
                        }
                        if (tokenResult.errorCode == 10012) {
                            DebugLog.logMessage("NormalLoginFragment 自动登录 " + tokenResult.message);
                        }
                        AutoLoginHelper.guestLogin(getActivity().getApplicationContext(), messageHandler);
                    }
                    // The login_fail report is sent for every TokenResult whichever branch ran,
                    // with the auth type derived from its mobile field.
                    EventReporter.reportEventFull("Light_GAME", "login_fail",
                            AbsMobileFragment.getAuthType(tokenResult.mobile),
                            "manual", tokenResult.errorCode,
                            6L,
                            tokenResult.extra);
                    DebugLog.logError(tokenResult.errorCode, tokenResult.message);
                } else {
                    super.handleMsg(msg);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reports the failure as a GUEST login_fail. Code 50000 is then sent to sendErrorEvent and
     * RealNameManager.onActivityReady with the current Activity; any other code is shown as a
     * toast.
     */
    private void handleLoginFail(UserInfoResult userInfoResult) {
        int errorCode = userInfoResult.errorCode;
        EventReporter.reportEventFull("Light_GAME", "login_fail", "GUEST",
                "manual",
                errorCode,
                6L,
                userInfoResult.extra);
        if (errorCode == 50000) {
            sendErrorEvent(errorCode, userInfoResult.message, "login");
            RealNameManager.getInstance().onActivityReady(getActivity());
        } else {
            showToastMessage(userInfoResult.errorCode, userInfoResult.message);
        }
    }
}
