/*
 * Runs a one-key phone login screen. onCreate shows loading, and once the activity exists the
 * presenter is asked for the carrier-masked phone number with a 3000 ms limit. On success the
 * phone and operator panel slides in. Tapping the one-key button runs the presenter's carrier
 * login; if that succeeds, a server login request is sent, and its result comes back through
 * messageHandler as message 10 or 11 to handleMsg. handleMsg then parses the user and ends the
 * host activity according to actionType (login, bind or switch), while subclasses supply the texts
 * and the timeout and error handling.
 */
package com.ss.union.login.sdk.login.onekey;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ss.union.gamecommon.net.ApiException;
import com.ss.union.gamecommon.net.HttpCallback;
import com.ss.union.gamecommon.net.HttpClientHolder;
import com.ss.union.gamecommon.net.NameValuePair;
import com.ss.union.gamecommon.util.LogUtil;
import com.ss.union.gamecommon.util.ResourceUtil;
import com.ss.union.gamecommon.util.ToastUtil;
import com.ss.union.login.sdk.ApiUrls;
import com.ss.union.login.sdk.util.EventReporter;
import com.ss.union.login.sdk.fragment.AbsMobileContainerFragment;
import com.ss.union.login.sdk.autologin.AutoLoginHelper;
import com.ss.union.login.sdk.login.LoginErrorHelper;
import com.ss.union.login.sdk.login.onekey.callback.OneKeyLoginCallback;
import com.ss.union.login.sdk.login.onekey.callback.PhoneAuthCallback;
import com.ss.union.login.sdk.model.LGCarrierQueryResult;
import com.ss.union.login.sdk.model.User;
import com.ss.union.login.sdk.module.user.report.LoginReporter;
import com.ss.union.login.sdk.result.ApiResult;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.article.base.app.AppUtil2;
import com.ss.union.sdk.debug.DebugLog;
import com.ss.union.sdk.realname.RealNameManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class OneKeyBaseFragment extends AbsMobileContainerFragment implements OneKeyLoginContract.LoginView {
    private static final String TAG = "OneKeyBaseFragment";
    /**
     * Set by showCarrierInfo; until then handleClick ignores taps on the operator protocol link.
     */
    protected LGCarrierQueryResult carrierResult;
    protected TextView oneKeyLoginButton;
    protected TextView otherWayLoginButton;
    protected TextView operatorProtocolView;
    protected OneKeyLoginContract.Presenter presenter;
    /**
     * Receives the phone lookup outcome from the presenter, and each branch first hides the
     * loading shown in onCreate. Only success and failure report an acquire-phone result; a
     * timeout is left entirely to the subclass through onAuthTimeout.
     */
    private PhoneAuthCallback authCallback = new PhoneAuthCallback() {
        @Override
        public void onAuthSuccess(String phone, String netType) {
            LogUtil.d(TAG, "authorizeFail,phone:" + phone + ",netType:" + netType);
            hideLoading();
            // Maps the carrier code to an analytics label; an unlisted netType logs no
            // certification event but the panel is still shown.
            if (TextUtils.equals(netType, "mobile")) {
                logEvent("operator_certification", "yidong");
            } else if (TextUtils.equals(netType, "unicom")) {
                logEvent("operator_certification", "liantong");
            } else if (TextUtils.equals(netType, "telecom")) {
                logEvent("operator_certification", "dianxin");
            }
            // Stores the number in the inherited phoneInput field before the carrier panel is
            // built from it.
            phoneInput = phone;
            showCarrierInfo(LGCarrierQueryResult.parse(phone, netType));

            reportAcquirePhoneResult(true);
        }

        @Override
        public void onAuthFail(String code, String msg) {
            LogUtil.d(TAG, "authorizeFail,code:" + code + ",msg:" + msg);
            hideLoading();
            // A lookup failure ends the flow through the subclass hook with the carrier's own code
            // and message.
            finishWithResult(code, msg);

            reportAcquirePhoneResult(false);
        }

        @Override
        public void onTimeout() {
            LogUtil.d(TAG, "authorizeFail:onTimeout");
            hideLoading();
            onAuthTimeout();

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter constructor calls setPresenter back on this fragment, so the field ends up
        // holding this same presenter.
        presenter = new OneKeyLoginPresenter(this);
        // Loading stays up until one of the authCallback branches hides it.
        showLoading();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The timeout is in milliseconds, since the presenter passes it to Handler.postDelayed.
        presenter.getPhoneInfo(authCallback, 3000);
    }

    protected abstract void finishWithResult(String code, String msg);

    protected abstract void onAuthTimeout();

    @Override
    protected final void initViews() {
        super.initViews();
        oneKeyLoginButton = (TextView) viewHolder("btn_lg_onekey_login").setOnClickListener(this).getView();
        otherWayLoginButton = (TextView) viewHolder("btn_lg_otherway_login").setOnClickListener(this).getView();
        // The content panel stays hidden until showCarrierInfo has a phone number to fill it with.
        rootView2.setVisibility(View.GONE);
    }

    @Override
    protected void initTexts() {
        super.initTexts();
        // The subclass hooks return resource names, which getResString resolves into displayed
        // text.
        titleView2.setText(getResString(getTitleText()));
        oneKeyLoginButton.setText(getResString(getOneKeyButtonText()));
        otherWayLoginButton.setText(getResString(getOtherWayButtonText()));
    }


    protected abstract String getTitleText();

    protected abstract String getOneKeyButtonText();

    protected abstract String getOtherWayButtonText();

    protected void showCarrierInfo(final LGCarrierQueryResult result) {
        // Kept so that a later tap on the protocol link can read the carrier code and protocol
        // URL.
        carrierResult = result;
        final View tvLgLoginOperator = findView("tv_lg_login_operator");
        final TextView tvLgLoginPhone = (TextView) findView("tv_lg_login_phone");
        final View shareInfoOneKeyBtn = findView("btn_lg_onekey_login");
        final TextView btnLgOtherwayLogin = (TextView) findView("btn_lg_otherway_login");
        final View lageTtSsLoginOneKeyPrivacyContainer = findView("lg_tt_ss_login_one_key_privacy_container");
        viewHolder("tv_lg_login_operator").setText(result.getCarrierTitle());
        viewHolder("tv_lg_login_phone").setText(result.getPhone());
        // The protocol text is underlined and registered for clicks; handleClick opens its URL
        // when tapped.
        operatorProtocolView = (TextView) viewHolder("tv_lg_login_operator_protocol")
                .setText(result.getCarrierProtocol())
                .underline().setOnClickListener(this).getView();
        // When the default logo is not shown, margins and text sizes are set in code here instead
        // of using the layout's values.
        if (!AppData.getInstance().isShowDefaultLogo()) {
            // This cast requires the operator view to sit in a LinearLayout; the other views only
            // need margin layout params.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tvLgLoginOperator.getLayoutParams();
            layoutParams.topMargin = AppUtil2.dp2px(getActivity(), 18.f);
            tvLgLoginOperator.setLayoutParams(layoutParams);
            ViewGroup.MarginLayoutParams layoutParams1 = (ViewGroup.MarginLayoutParams) tvLgLoginPhone.getLayoutParams();
            layoutParams1.topMargin = AppUtil2.dp2px(getActivity(), 8.f);
            tvLgLoginPhone.setLayoutParams(layoutParams1);
            tvLgLoginPhone.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28.f);

            ViewGroup.MarginLayoutParams layoutParams2 = (ViewGroup.MarginLayoutParams) shareInfoOneKeyBtn.getLayoutParams();
            layoutParams2.topMargin = AppUtil2.dp2px(getActivity(), 34.f);
            shareInfoOneKeyBtn.setLayoutParams(layoutParams2);

            ViewGroup.MarginLayoutParams layoutParams3 = (ViewGroup.MarginLayoutParams) btnLgOtherwayLogin.getLayoutParams();
            layoutParams3.topMargin = AppUtil2.dp2px(getActivity(), 16.f);
            btnLgOtherwayLogin.setLayoutParams(layoutParams3);
            btnLgOtherwayLogin.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.f);
            btnLgOtherwayLogin.getPaint().setFakeBoldText(true);

            ViewGroup.MarginLayoutParams layoutParams4 = (ViewGroup.MarginLayoutParams) lageTtSsLoginOneKeyPrivacyContainer.getLayoutParams();
            layoutParams4.topMargin = AppUtil2.dp2px(getActivity(), 13.f);
            layoutParams4.bottomMargin = AppUtil2.dp2px(getActivity(), 26.f);
            lageTtSsLoginOneKeyPrivacyContainer.setLayoutParams(layoutParams4);
        }
        // Reveals the panel that initViews hid, with a slide-in-from-right animation.
        rootView2.setVisibility(View.VISIBLE);
        rootView2.startAnimation(AnimationUtils.loadAnimation(getActivity(), ResourceUtil.getInstance().getResId("anim", "slide_in_right")));
    }

    @Override
    public void handleClick(View view) {
        super.handleClick(view);
        // Views are matched by identity against the fields assigned in initViews and
        // showCarrierInfo.
        if (view == oneKeyLoginButton) {
            onOneKeyLoginClick();
        } else if (view == otherWayLoginButton) {
            onOtherWayLoginClick();
        } else if (view == operatorProtocolView && carrierResult != null) {
            String operator = carrierResult.getCarrier();
            // Defaults to 1, so only "unicom" (2) and "telecom" (3) change it; an unlisted carrier
            // is reported the same as "mobile".
            int carrierType = 1;
            if (TextUtils.equals(operator, "mobile")) {
                carrierType = 1;
            } else if (TextUtils.equals(operator, "unicom")) {
                carrierType = 2;
            } else if (TextUtils.equals(operator, "telecom")) {
                carrierType = 3;
            }
            //携带运营商
            logEventWithParam("click_operator_service_terms", "user_click_operator_service_terms", String.valueOf(carrierType));

            openBrowser(carrierResult.getCarrierProtocolUrl(), carrierResult.getCarrierProtocol(), 0);
        }
    }

    /**
     * Starts the carrier login and reports the phone-login click.
     */
    protected void onOneKeyLoginClick() {
        startOneKeyLogin();
        //接口上报
        reportPhoneLoginLaunch();
    }

    /**
     * Runs the carrier login and, on success, the server one-key login request. Loading stays
     * visible on success until handleMsg hides it.
     */
    protected void startOneKeyLogin() {
        showLoading();
        presenter.login(getActivity(), new OneKeyLoginCallback() {
            @Override
            public void onLoginSuccess(com.bytedance.sdk.account.a.d.b response) {
                //接口上报
                reportLaunchResult(true, 0);
                // Carrier success is only the first step; the server request follows and its
                // result reaches handleMsg.
                requestOneKeyLogin();
            }

            @Override
            public void onLoginFail(String code, String msg) {
                hideLoading();
                //接口上报
                int errorCode = LoginErrorHelper.toErrorCode(code);
                reportLaunchResult(false, errorCode);
                showOneKeyFailToast();
                // Failure hides loading, shows a toast and then hands the code and message to the
                // subclass.
                onLoginError(code, msg);
            }
        });
    }

    private void showOneKeyFailToast() {
        String text = getResString("lg_login_onekey_fail");
        ToastUtil.show(getActivity(), text, 1);
    }

    protected abstract void onLoginError(String code, String msg);

    @Override
    protected void onCloseClicked() {
        //接口数据上报
        reportCloseClick();
    }

    /**
     * The scene label follows actionType; any other value logs click_close_button with an empty
     * scene.
     */
    private void reportCloseClick() {
        //接口数据上报
        String scene = "";
        if (TextUtils.equals(actionType, "action_type_login")) {
            scene = "login_box_close_window";
        } else if (TextUtils.equals(actionType, "action_type_bind")) {
            scene = "guest_binding_close_window";
        } else if (TextUtils.equals(actionType, "action_type_switch")) {
            scene = "scene_switch_account_close_window";
        }

        logEvent("click_close_button", scene);
    }

    protected void onOtherWayLoginClick() {
        //接口数据上报
        reportOtherLoginLaunch();
    }


    protected final void requestOneKeyLogin() {
        try {

            // Bind flows send BIND and every other actionType sends NORMAL, both tagged with the
            // cloud-phone login type.
            List<NameValuePair> params = AutoLoginHelper.buildLoginParams("action_type_bind".equals(actionType) ? "BIND" : "NORMAL", ApiResult.LoginType.LOGIN_TYPE_CLOUD_PHONE);

            // Results are not handled here but forwarded to messageHandler, as what 10 with the
            // body string or 11 with the ApiException, so that handleMsg processes them.
            HttpClientHolder.getInstance().request(ApiUrls.ONE_KEY_LOGIN_URL, params, new HttpCallback() {
                @Override
                public void onFailure(ApiException error) {
                    Message message = Message.obtain();
                    message.what = 11;
                    message.obj = error;
                    messageHandler.sendMessage(message);
                }

                @Override
                public void onResponse(String content) {
                    Message message = Message.obtain();
                    message.what = 10;
                    message.obj = content;
                    messageHandler.sendMessage(message);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleMsg(Message msg) {
        // Returns before hiding loading or setting any result when the fragment is no longer
        // attached to an activity.
        if (getActivity() == null) {
            return;
        }
        final Activity activity = getActivity();
        //动效页消失
        hideLoading();
        switch (msg.what) {
            case 10: //登录接口成功
                String response = (String) msg.obj;
                User user = null;
                // An empty body or invalid JSON leaves user null, and the finish calls below still
                // run with that null user.
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject json = new JSONObject(response);
                        JSONObject dataJsonObject = json.optJSONObject("data");
                        user = User.parseUser(dataJsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Switch and login call the inherited finishWithUser overload with a scene name;
                // bind uses the local overload below, which sets the visitor_bind result.
                if ("action_type_switch".equals(actionType)) {
                    //账号切换成功 ,接口级别 上报
                    EventReporter.reportEvent("Light_GAME", "switch_success", ApiResult.LoginType.LOGIN_TYPE_CLOUD_PHONE.getLabel());
                    finishWithUser(user, "switch_account");
                } else if ("action_type_login".equals(actionType)) {
                    //登录成功, 接口级别 上报
                    EventReporter.reportEventValue("Light_GAME", "login_success", ApiResult.LoginType.LOGIN_TYPE_CLOUD_PHONE.getLabel(), "manual");
                    finishWithUser(user, "login");
                } else if ("action_type_bind".equals(actionType)) {
                    //游客绑定成功 ,接口级别 上报
                    EventReporter.reportEventCodeDuration("Light_GAME", "bind_success", ApiResult.LoginType.LOGIN_TYPE_CLOUD_PHONE.getLabel(), 0, 0L);
                    finishWithUser(activity, user);
                }
                break;
            case 11: //登录接口失败
                // The exception supplies both the reported error code and the extras of the
                // activity result.
                ApiException e = (ApiException) msg.obj;
                if ("action_type_bind".equals(actionType)) {
                    //游客绑定失败 ,接口级别 上报
                    reportBindEvent("bind_fail", e.getCode(), ApiResult.LoginType.LOGIN_TYPE_CLOUD_PHONE, 6L);
                    // A bind failure finishes the activity itself with RESULT_OK and the error in
                    // the extras, then breaks before finishWithResult, so the subclass hook is not
                    // called for it.
                    Intent intent = new Intent();
                    intent.putExtra("error_code", e.getCode());
                    intent.putExtra("error_msg", e.getErrorMessage());
                    intent.putExtra("result_code", "visitor_bind");
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                    break;
                } else if ("action_type_switch".equals(actionType)) {
                    //切换账号失败, 接口级别 上报
                    EventReporter.reportEventCodeDuration("Light_GAME", "switch_fail", ApiResult.LoginType.LOGIN_TYPE_CLOUD_PHONE.getLabel(), e.getCode(), 6L);
                } else if ("action_type_login".equals(actionType)) {
                    //游戏登录失败, 接口级别 上报
                    EventReporter.reportEventValueCodeDuration("Light_GAME", "login_fail", ApiResult.LoginType.LOGIN_TYPE_CLOUD_PHONE.getLabel(), "manual", e.getCode(), 6L);
                }
                // Switch, login and any other actionType end through the subclass hook, with the
                // int code turned into a string.
                finishWithResult(String.valueOf(e.getCode()), e.getErrorMessage());
                DebugLog.log("LightGameLog", "handleMsg() login fail, error:" + e.getCode() + ",msg:" + e.getErrorMessage());
                break;
        }
    }

    /**
     * Builds a success result with error_code 0 and the user, and stores the user in AppData
     * before the real-name check.
     */
    protected void finishWithUser(Activity activity, User user) {
        Intent result = new Intent();
        result.putExtra("error_code", 0);
        result.putExtra("error_msg", "成功");
        result.putExtra("result_code", "visitor_bind");
        result.putExtra("success", true);
        result.putExtra("user", user);
        AppData.getInstance().updateUser(user, true);
        Bundle bundle = new Bundle();
        bundle.putString("result_code", "visitor_bind");
        bundle.putInt("error_code", 0);
        bundle.putString("error_msg", "成功");
        // If RealNameManager.handleLogin returns true, the activity is not finished here;
        // otherwise it finishes at once with RESULT_OK and the result extras.
        if (!RealNameManager.getInstance().handleLogin(activity, user, bundle, true)) {
            activity.setResult(Activity.RESULT_OK, result);
            activity.finish();
        }
    }

    @Override
    public void setPresenter(OneKeyLoginContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected String getLayoutName() {
        return "lg_tt_ss_login_onekey";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the presenter's account service when the fragment is destroyed.
        if (presenter != null) {
            presenter.release();
        }
    }

    /**
     * 获取手机号结果上报
     */
    private void reportAcquirePhoneResult(boolean isSuccess) {
        // The same three actionType values pick the scene; any other value sends an empty scene
        // with the success or fail flag.
        String scene = "";
        if (TextUtils.equals(actionType, "action_type_login")) {
            scene = "login_box_acquire_phone_result";
        } else if (TextUtils.equals(actionType, "action_type_bind")) {
            scene = "guest_binding_acquire_phone_result";
        } else if (TextUtils.equals(actionType, "action_type_switch")) {
            scene = "scene_switch_account_acquire_phone_result";
        }

        logEventWithParam("acquire_phone", scene, isSuccess ? "success" : "fail");
    }


    /**
     * 点击手机登陆事件
     */
    private void reportPhoneLoginLaunch() {
        // All three launch reports tag launch_status with the phone login type, not the
        // cloud-phone type used in the server request.
        Map<String, String> extras = new HashMap<>();
        extras.put("launch_click", "phone_login_click");
        extras.put("launch_status", LoginReporter.toLoginTypeName(ApiResult.LoginType.LOGIN_TYPE_PHONE.getLabel()));
        LoginReporter.reportLaunch(extras);
    }

    /***
     * 点击手机登录拉起结果上报
     */
    private void reportLaunchResult(boolean launchSuccess, int errorCode) {
        Map<String, String> extras = new HashMap<>();
        extras.put("launch_result", launchSuccess ? "client_success" : "client_fail");
        extras.put("launch_status", LoginReporter.toLoginTypeName(ApiResult.LoginType.LOGIN_TYPE_PHONE.getLabel()));
        // launch_error is added only on failure, so a successful launch never carries the 0 passed
        // in.
        if (!launchSuccess) {
            extras.put("launch_error", "" + errorCode);
        }
        LoginReporter.reportLaunchFallback(extras);
    }

    /**
     * 切换登陆方式事件
     */
    private void reportOtherLoginLaunch() {
        Map<String, String> extras = new HashMap<>();
        extras.put("launch_click", "other_login_click");
        extras.put("launch_status", LoginReporter.toLoginTypeName(ApiResult.LoginType.LOGIN_TYPE_PHONE.getLabel()));
        LoginReporter.reportLaunch(extras);
    }
}
