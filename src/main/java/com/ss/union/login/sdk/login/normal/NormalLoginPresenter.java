/*
 * Sends an SMS verification code request for a submitted phone number and routes the outcome back
 * to a NormalLoginView. onResult calls accountApi.a with a callback: g forwards to e, e passes an
 * LGSmsCodeFragment carrying the split number and retry time to the view, f shows the slider
 * captcha from sliderVerification and calls resendSmsCode once it passes, and a reports the error.
 * Both helpers are created once in init, which the constructor calls, and actionType is mapped to
 * a numeric code for event reports.
 */
package com.ss.union.login.sdk.login.normal;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.bytedance.bdturing.a_2;
import com.bytedance.bdturing.b_2;
import com.bytedance.bdturing.c_2;
import com.bytedance.sdk.account.a.e;
import com.bytedance.sdk.account.d.d;
import com.ss.union.game.sdk.GameSdkManager;
import com.ss.union.gamecommon.util.LogUtil;
import com.ss.union.gamecommon.util.ResourceUtil;
import com.ss.union.gamecommon.util.StringUtils;
import com.ss.union.login.sdk.util.EventReporter;
import com.ss.union.login.sdk.util.FragmentBuilder;
import com.ss.union.login.sdk.fragment.LGSmsCodeFragment;
import com.ss.union.login.sdk.module.user.report.LoginReporter;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.debug.DebugLog;
import com.ss.union.sdk.views.KeyboardUtils;

import java.util.HashMap;
import java.util.Map;

public class NormalLoginPresenter implements NormalLoginContract.ResultCallback {

    private Context context;
    protected String actionType;

    private NormalLoginContract.NormalLoginView view;
    /**
     * Set in init; when null, onResult still signals the view but sends no request.
     */
    e accountApi;
    /**
     * Null when building the config or calling a_2.a() threw; the captcha branch then shows no
     * slider.
     */
    a_2 sliderVerification;
    /**
     * Always 1 in this class; passed as the last argument of the send-success event report.
     */
    private int pageType = 1;

    public NormalLoginPresenter(Context context,
                                NormalLoginContract.NormalLoginView view, String actionType) {
        this.context = context;
        this.view = view;
        this.actionType = actionType;
        init();
    }

    /**
     * Must run before onResult; the constructor calls it so both helpers exist before any number
     * is submitted.
     */
    public void init() {
        accountApi = d.b(context.getApplicationContext());
        initSliderVerification();
    }

    private void initSliderVerification() {
        // Any exception while reading AppLog ids, the locale or the openId is caught and only
        // logged, so construction still succeeds and sliderVerification stays null.
        try {
            LogUtil.debug("NormalLoginPresenter", "initSliderVerificationCodeSDK: getAppID ---" + AppLog.getAid());
            c_2 config = new c_2.a_2()
                    .a(AppLog.getAid()) // app id
                    .b(GameSdkManager.getInstance().getChannel()) // 渠道名
                    .c("1.6.7.0")
                    .d(context.getResources().getConfiguration().locale.getLanguage()) // 当前语言
                    .e(AppData.getInstance().getOpenId()) // 用户唯一ID
                    .a(c_2.b.REGION_CHINA) // 区域
                    .g(AppLog.getDid()) // device id
                    .f(AppLog.getIid()) // install id
                    .a(context.getApplicationContext())
                    .a(1105);
            sliderVerification = a_2.a().a(config);
        } catch (Exception e) {
            Log.e("BdTuringConfig", Log.getStackTraceString(e));
        }
    }

    @Override
    public void onResult(final String mobile) {
        if (LogUtil.isDebug()) {
            Log.e("NormalLoginPresenter", "sendCode: mobile--->" + mobile);
        }
        // The view gets onLoginSucceeded before the request and onLoginFailed in every callback
        // branch below, so the two calls come before and after the network round trip.
        view.onLoginSucceeded();
        if (accountApi != null) {
            KeyboardUtils.hideKeyboard(context);
            // mobile is forwarded unchanged; the success branch later splits it on "-", so it is
            // expected in the form area-number.
            accountApi.a(mobile, null, 24, new com.bytedance.sdk.account.f.b.a.b() {
                @Override
                public void g(com.bytedance.sdk.account.a.a.b baseResult) {
                    // Casts the base result and reuses the success handling, so both entries build
                    // the same code fragment.
                    e((com.bytedance.sdk.account.a.a.d) baseResult);
                }

                @Override
                public void e(com.bytedance.sdk.account.a.a.d<com.bytedance.sdk.account.f.a.e> response) {
                    Log.e("NormalLoginPresenter", "onSuccess: accountAPI.sendCode==");
                    view.onLoginFailed();
                    EventReporter.reportEventValueCodeDuration("Light_GAME", "phone_send_message", "success", "phone_page", 0, pageType);
                    // Falls back to 30 seconds when the response or its h payload is null;
                    // otherwise uses h.s.
                    int retryTimeSecond = (response != null && response.h != null) ? response.h.s : 30;
                    // split("-") needs at least one "-" in mobile: "86-1234" gives mobile "1234"
                    // and area "86", while a value without "-" throws
                    // ArrayIndexOutOfBoundsException here. current_time records the send moment
                    // next to retry_time.
                    view.onChildFragmentDetached(FragmentBuilder.builder(LGSmsCodeFragment.class)
                            .putString("mobile", mobile.split("-")[1])
                            .putString("area", mobile.split("-")[0])
                            .putInt("retry_time", retryTimeSecond)
                            .putLong("current_time", System.currentTimeMillis())
                            .putInt("index", 3)
                            .putString("action_type", actionType)
                            .build());
                    DebugLog.logSmsCodeSent();
                }

                @Override
                public void f(com.bytedance.sdk.account.a.a.d<com.bytedance.sdk.account.f.a.e> response) {
                    // Reports a client_fail fallback with launch_error 3, then a slider-show event
                    // tagged with the action type code, before any dialog appears.
                    Log.e("NormalLoginPresenter", "onNeedSecureCaptcha: accountAPI.sendCode needSecureCaptcha==" + response.c);
                    view.onLoginFailed();
                    Map<String, String> attributes = new HashMap<>();
                    attributes.put("launch_result", "client_fail");
                    attributes.put("launch_status", "mobile_phone");
                    attributes.put("launch_error", String.valueOf(3));
                    LoginReporter.reportLaunchFallback(attributes);
                    //弹出滑动验证码
                    final int actionTypeCode = getActionTypeCode();
                    EventReporter.reportEventCodeDuration("Light_GAME", "verification_code", "new_show_slider_verification_code", 0, actionTypeCode);
                    // With sliderVerification null nothing further happens in this branch.
                    if (sliderVerification != null) {
                        // context must be an Activity here, or the cast throws ClassCastException.
                        sliderVerification.a((Activity) context, 2, new b_2() {
                            @Override
                            public void a(int i) {
                                EventReporter.reportEventCodeDuration("Light_GAME", "slide_verification_code_result", "new_slide_verification_code_fail", i, actionTypeCode);
                                logDebug("showSliderVerification() dialogOnError error:" + i);
                            }

                            @Override
                            public void a(int i, String s, String s1) {
                                logDebug("showSliderVerification() dialogOnResult suc:" + i + ",mobile:" + s1);
                                EventReporter.reportEventCodeDuration("Light_GAME", "slide_verification_code_result", "new_slide_verification_code_success", 0, actionTypeCode);
                                // After a passed slider, asks the view to resend with a null
                                // mobile and the h.k value from the captcha response, not from the
                                // dialog's own arguments.
                                resendSmsCode(null, response.h.k);
                            }
                        });
                    }
                }

                @Override
                public void a(com.bytedance.sdk.account.a.a.d<com.bytedance.sdk.account.f.a.e> response, int error) {
                    // error goes into the fallback report as launch_error; the view only gets
                    // showError when the response carries an h payload.
                    Log.e("NormalLoginPresenter", "onError: accountAPI.sendCode error =" + error + " msg =" + (response != null ? response.d : null));
                    view.onLoginFailed();
                    Map<String, String> attributes = new HashMap<>();
                    attributes.put("launch_result", "client_fail");
                    attributes.put("launch_status", "mobile_phone");
                    attributes.put("launch_error", String.valueOf(error));
                    LoginReporter.reportLaunchFallback(attributes);
                    if (response != null && response.h != null) {
                        String errorMessage = response.h.b;
                        int errorCode = response.h.a;
                        // An empty server message falls back to the lg_net_work_error string
                        // resource.
                        if (TextUtils.isEmpty(errorMessage)) {
                            errorMessage = ResourceUtil.getInstance().getString("lg_net_work_error");
                        }
                        view.showError(errorCode, errorMessage);
                    }
                }
            });
        }
    }

    /**
     * Logs a resend click for reporting, then hands the request to the view; mobile may be null,
     * as in the slider path.
     */
    protected void resendSmsCode(String mobile, int errorCode) {
        Map<String, String> attributes = new HashMap<>();
        attributes.put("launch_click", "resend_sms_verification_code");
        LoginReporter.reportLaunchRetry(attributes);
        view.onPhoneSubmitted(mobile, errorCode);
    }

    public void logDebug(String s) {
        DebugLog.logModule("LightGameLog", "fun_account 帐号", s);
    }

    /**
     * Maps actionType to the numeric code used in verification events: "action_type_switch" gives
     * 2, "action_type_bind" gives 3, and "action_type_login", an empty value or any other string
     * gives 1.
     */
    int getActionTypeCode() {
        if (StringUtils.isEmpty(actionType)) {
            return 1;
        }
        switch (actionType) {
            case "action_type_login":
                return 1;
            case "action_type_switch":
                return 2;
            case "action_type_bind":
                return 3;
        }
        return 1;
    }
}
