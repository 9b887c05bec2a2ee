/*
 * Runs the SMS verification-code step for phone login, account switching and guest-account
 * binding. onCreate reads the phone, area prefix, countdown state and action type from the
 * arguments, and onCreateView and onActivityCreated wire up the code input, the resend button and
 * the countdown. A finished four-digit code takes one of two paths: through accountApi and then a
 * cloud-phone login request, or, for numbers that MobileNumberChecker accepts by prefix, straight
 * to the SMS-code login endpoint. Both HTTP paths post message 10 or 11 to messageHandler, and
 * handleMsg then reports the result and either finishes the activity or shows a toast. The
 * countdown timer is shared state: onResume starts it, onPause stops it and a successful send
 * restarts it.
 */
package com.ss.union.login.sdk.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.applog.AppLog;
import com.bytedance.bdturing.b_2;
import com.bytedance.sdk.account.a.a.b;
import com.bytedance.sdk.account.a.a.d;
import com.ss.union.game.sdk.GameSdkManager;
import com.ss.union.gamecommon.net.ApiException;
import com.ss.union.gamecommon.net.HttpCallback;
import com.ss.union.gamecommon.net.HttpClientHolder;
import com.ss.union.gamecommon.net.NameValuePair;
import com.ss.union.gamecommon.util.CallbackUtil;
import com.ss.union.gamecommon.util.DimenUtils;
import com.ss.union.gamecommon.util.LogUtil;
import com.ss.union.gamecommon.util.ResourceUtil;
import com.ss.union.gamecommon.util.StringUtils;
import com.ss.union.login.sdk.ApiUrls;
import com.ss.union.login.sdk.autologin.AutoLoginHelper;
import com.ss.union.login.sdk.util.CountDownTimer;
import com.ss.union.login.sdk.util.EventReporter;
import com.ss.union.login.sdk.model.User;
import com.ss.union.login.sdk.module.user.callback.UserActionCallback;
import com.ss.union.login.sdk.module.user.nickname.NickNameDialogHelper;
import com.ss.union.login.sdk.module.user.report.LoginReporter;
import com.ss.union.login.sdk.result.ApiResult;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.article.base.app.AppUtil2;
import com.ss.union.sdk.base.dispatch.OperationDispatch;
import com.ss.union.sdk.base.ui.ToastManager;
import com.ss.union.sdk.debug.DebugLog;
import com.ss.union.sdk.debug.mock.MobileNumberChecker;
import com.ss.union.sdk.realname.RealNameManager;
import com.ss.union.sdk.views.KeyboardUtils;
import com.ss.union.sdk.views.LGFormattedEditText;
import com.ss.union.sdk.views.VerifyCodeEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on fields from LGBaseSendCodeFragment (phoneInput, actionType, accountApi, captchaSdk,
 * messageHandler, backButton); onCreate assigns phoneInput and actionType, and the rest are only
 * read here.
 */
public class LGSmsCodeFragment extends LGBaseSendCodeFragment implements CallbackUtil.OnResultListener {

    /**
     * Prefix joined to the phone with "-" for accountApi calls, e.g. area "+86" and phone
     * "5550100" give "+86-5550100"; onActivityCreated also compares it to "+86" to pick the phone
     * field's format style.
     */
    private String area;
    /**
     * Taken from the "retry_time" argument, -1 when absent, and passed with currentTime to build
     * the countdown timer.
     */
    private int retryTime;
    /**
     * Taken from the "current_time" argument, 0 when absent; it is the start value handed to
     * CountDownTimer.
     */
    private long currentTime;
    private LGFormattedEditText phoneEditText;
    private TextView resendButton;
    private VerifyCodeEditText codeEditText;
    private CountDownTimer countDownTimer;
    private View rootView4;
    private LinearLayout smsCodeLayout;
    private ImageView headLogo;
    private TextView logoTitle;
    private TextView noLogoTitle;
    /**
     * Overwritten in onCreate with getActionTypeCode() and sent as the last value of the
     * send_message and slider-display events.
     */
    int sourceType = 1;
    private boolean active = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views are looked up through ResourceUtil identifiers rather than generated R ids, so
        // a renamed layout id only fails at runtime, as a null view.
        rootView4 = inflater.inflate(ResourceUtil.getInstance().getIdentifier("layout", "lg_fragment_sms_captcha"), container, false);
        phoneEditText = (LGFormattedEditText)  rootView4.findViewById(ResourceUtil.getInstance().getIdentifier("id", "lg_send_code_phone"));
        resendButton = (TextView)  rootView4.findViewById(ResourceUtil.getInstance().getIdentifier("id", "lg_sms_code_resend_btn"));
        codeEditText = (VerifyCodeEditText)  rootView4.findViewById(ResourceUtil.getInstance().getIdentifier("id", "sms_code_et"));
        smsCodeLayout = (LinearLayout) rootView4.findViewById(ResourceUtil.getInstance().getIdentifier("id", "ll_sms_code"));
        headLogo = (ImageView) rootView4.findViewById(ResourceUtil.getInstance().getIdentifier("id", "lg_head_logo"));
        logoTitle = (TextView) rootView4.findViewById(ResourceUtil.getInstance().getIdentifier("id", "lg_fragment_sms_captcha_logo_title"));
        noLogoTitle =  (TextView) rootView4.findViewById(ResourceUtil.getInstance().getIdentifier("id", "lg_fragment_sms_captcha_no_logo_title"));
        return  rootView4;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.onSmsPageCreated();
        Bundle bundle = getArguments();
        if (bundle != null) {
            // When the bundle is null these fields keep their defaults, and actionType is then not
            // set to "action_type_login" here.
            phoneInput = bundle.getString("mobile", "");
            area = bundle.getString("area", "");
            retryTime = bundle.getInt("retry_time", -1);
            currentTime = bundle.getLong("current_time", 0L);
            actionType = bundle.getString("action_type", "action_type_login");
        }

        // This runs after actionType is read from the arguments, so the code reflects the passed
        // action type.
        sourceType = getActionTypeCode();
        Map<String, String> extras = new HashMap<>();
        extras.put("launch_show", "show_sms_verification_code_window");
        LoginReporter.reportLaunch(extras);
    }

    @Override
    protected void onThemeApplied() {

    }

    @Override
    protected void onBackClick() {
        // Hides the keyboard before leaving, then pops this fragment only if the back stack has an
        // entry, and reports the click last.
        KeyboardUtils.hideKeyboard(this.getActivity());
        popBackStackIfAny();
        reportBackClick();
    }

    //点击行为上报
    private void reportBackClick() {
        Map<String, String> extras = new HashMap<>();
        extras.put("launch_click", "verification_code_back_button");
        LoginReporter.reportLaunchRetry(extras);
    }

    protected void popBackStackIfAny() {
        // Pops only when at least one entry exists; with an empty back stack the activity stays on
        // this page.
        int count = getActivity().getSupportFragmentManager().getBackStackEntryCount();
        if (count > 0) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    protected void onPhoneSubmitted(String phone, int countryCode) {
        sendSmsCode(phoneInput);
        DebugLog.onSendCodeRetried();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView and onCreate, so the views and the argument fields used below
        // are already set.
        KeyboardUtils.hideKeyboard(getActivity());
        super.onActivityCreated(savedInstanceState);
        // Registers this fragment as the layout listener, so onGlobalLayout runs on every layout
        // pass of the phone field's tree.
        phoneEditText.getViewTreeObserver().addOnGlobalLayoutListener(this);
        // Only a prefix other than "+86" switches the phone field to a different format style;
        // "+86" keeps the layout's default.
        if (!TextUtils.equals("+86", area)) {
            phoneEditText.setFormatStyle("333333333333333333");
        }

        if (!StringUtils.isEmpty(phoneInput)) {
            phoneEditText.setText(phoneInput);
        }

        // Sets up a four-digit numeric input; a full code triggers the OnTextFinishListener below.
        codeEditText.initStyle(new VerifyCodeEditText.VerifyCodeEditTextParams()
                .setShowCursor(true)
                .setFlickerCursor(true)
                .setCursorColor(DimenUtils.getColor(getActivity(),ResourceUtil.getInstance().getIdentifier("color", "yellow_line")))
                .setTextSize(24)
                .setTextColor(Color.parseColor("#ff333333"))
                .setUnSelectedLineColor(Color.parseColor("#FFE5E5E5"))
                .setSelectedLineColor(Color.parseColor("#FFFFCA00"))
                .setSplitWidth(13)
                .setCodeLength(4)
                .setBgColor(0)
                .setInputType(InputType.TYPE_CLASS_NUMBER)
                .setErrorColor(DimenUtils.getColor(getActivity(),ResourceUtil.getInstance().getIdentifier("color", "tips_red"))));

        codeEditText.setOnTextFinishListener(new VerifyCodeEditText.OnTextFinishListener() {
            @Override
            public void onFinish(String s) { // s是返回的字符串
                // Numbers that pass the prefix check have the code validated locally and sent to
                // the direct SMS login endpoint, and a bad code only shows a toast. Other numbers
                // go through invokeLogin with no local check.
                if (MobileNumberChecker.hasValidPrefixCode(phoneInput)) {
                    if (MobileNumberChecker.isValidCode(s)) {
                        submitLoginCode(s);
                        KeyboardUtils.hideKeyboard(getActivity(), codeEditText);
                    } else {
                        ToastManager.getInstance().show(ResourceUtil.getInstance().getString("lg_virtual_sms_code_error"));
                    }
                } else {
                     invokeLogin(s);
                    KeyboardUtils.hideKeyboard(getActivity(), codeEditText);
                }
            }
        });
        codeEditText.requestInputFocus();
        // A resend tap reports the click first, then sends a new code and clears any digits
        // already typed.
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> extras = new HashMap<>();
                extras.put("launch_click", "resend_sms_verification_code");
                LoginReporter.reportLaunchRetry(extras);
                resendCode();
            }
        });
        // The timer is built here but not started; onResume, which runs after this method, calls
        // start().
        countDownTimer = new CountDownTimer(currentTime, retryTime, new CountDownTimer.CountDownListener() {
            @Override
            public void onTick(long time) {
                // While time is above 0 the button shows the remaining time and stays disabled.
                // For example, with time 30 the lg_resend_info_time string is formatted with 30
                // and the text turns gray.
                if (time > 0) {
                    resendButton.setText(getString(ResourceUtil.getInstance().getIdentifier("string", "lg_resend_info_time"), time));
                    resendButton.setEnabled(false);
                    resendButton.setTextColor(DimenUtils.getColor(getActivity(),ResourceUtil
                            .getInstance()
                            .getIdentifier("color", "gray_transparent")));

                } else {
                    // At zero the button gets a fixed resend label, its resend color and no
                    // background, and is enabled again so resendCode can run.
                    resendButton.setText("重新发送");
                    resendButton.setTextColor(DimenUtils.getColor(getActivity(),ResourceUtil
                            .getInstance()
                            .getIdentifier("color", "lg_sms_captcha_code_resend")));
                    resendButton.setBackground(null);
                    resendButton.setEnabled(true);
                }
            }
        });

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The decision to show or hide the logo comes from AppData and is applied once the views
        // exist.
        boolean showLogo = AppData.getInstance().isShowDefaultLogo();
        adjustLayoutForLogo(showLogo);
    }

    @Override
    public void handleMsg(Message msg) {
        // Messages can arrive after the fragment has been detached; without an activity there is
        // nothing to finish or toast, so the message is dropped.
        if (getActivity() == null) {
            return;
        }
        Activity act = getActivity();
        // Both outcomes dismiss the loading dialog shown by invokeLogin or submitLoginCode.
        dismissLoadingDialog();
        switch (msg.what) {
            case 10:
                String json = (String) msg.obj;
                // user stays null when the body is empty, is not valid JSON or has no "data"
                // object; launch_status is then left out of the report.
                User user = null;
                if (!TextUtils.isEmpty(json)) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        JSONObject data = jsonObject.optJSONObject("data");
                        user = User.parseUser(data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Map<String, String> extras = new HashMap<>();
                extras.put("launch_result", "client_success");
                if (user != null && user.login_type != null) {
                    extras.put("launch_status", LoginReporter.toLoginTypeName(user.login_type.toLowerCase()));
                }

                LoginReporter.reportLaunchFallback(extras);
                // The action type picks both the success event and how the page closes: switch and
                // login go through finishWithUser with different labels, and bind goes through
                // handleLoginSuccess.
                if ("action_type_switch".equals(actionType)) {
                    EventReporter.reportEvent("Light_GAME", "switch_success", ApiResult.LoginType.LOGIN_TYPE_CLOUD_PHONE.getLabel());
                    finishWithUser(user, "switch_account");
                } else if ("action_type_login".equals(actionType)) {
                    EventReporter.reportEventValue("Light_GAME", "login_success", ApiResult.LoginType.LOGIN_TYPE_CLOUD_PHONE.getLabel(), "manual");
                    finishWithUser(user, "login");
                } else if ("action_type_bind".equals(actionType)) {
                    EventReporter.reportEventCodeDuration("Light_GAME", "bind_success", ApiResult.LoginType.LOGIN_TYPE_CLOUD_PHONE.getLabel(), 0, 0L);
                    handleLoginSuccess(act, user);
                }
                break;
            case 11:
                ApiException error = (ApiException) msg.obj;
                Map<String, String> extrasE = new HashMap<>();
                extrasE.put("launch_result", "client_fail");
                extrasE.put("launch_status", "mobile_phone");
                extrasE.put("launch_error", error.getCode() + "");
                LoginReporter.reportLaunchFallback(extrasE);
                // On a bind failure the activity is finished with RESULT_OK, the error code and
                // message in extras, and result_code "visitor_bind"; the break skips the toast
                // below.
                if ("action_type_bind".equals(actionType)) {
                    reportBindEvent("bind_fail", error.getCode(), ApiResult.LoginType.LOGIN_TYPE_CLOUD_PHONE, 6L);
                    Intent data = new Intent();
                    data.putExtra("error_code", error.getCode());
                    data.putExtra("error_msg", error.getErrorMessage());
                    data.putExtra("result_code", "visitor_bind");
                    act.setResult(Activity.RESULT_OK, data);
                    act.finish();
                    break;
                } else if ("action_type_switch".equals(actionType)) {
                    EventReporter.reportEventCodeDuration("Light_GAME", "switch_fail",
                            ApiResult.LoginType.LOGIN_TYPE_CLOUD_PHONE.getLabel(), error.getCode(), 6L);
                } else if ("action_type_login".equals(actionType)) {
                    EventReporter.reportEventValueCodeDuration("Light_GAME", "login_fail",
                            ApiResult.LoginType.LOGIN_TYPE_CLOUD_PHONE.getLabel(), "manual", error.getCode(), 6L);
                }
                showToastMessage(error.getCode(), error.getErrorMessage());
                DebugLog.log("LightGameLog", "handleMsg() login fail, error:"
                        + error.getCode() + ",msg:" + error.getErrorMessage());
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        // Always returns true after logging; the keyboard hiding, pop and report in onBackClick
        // are not done on this path.
        Log.e("LGSmsCodeFragment", "onBackPressed: 验证码");
        return true;
    }

    /**
     * Builds the bind-success result and stores the user in AppData before any dialog, so later
     * screens see the updated user.
     */
    private void handleLoginSuccess(final Activity act, User user) {
        final Intent data = new Intent();
        data.putExtra("error_code", 0);
        data.putExtra("error_msg", "成功");
        data.putExtra("result_code", "visitor_bind");
        data.putExtra("success", true);
        data.putExtra("user", user);
        AppData.getInstance().updateUser(user, true);

        Bundle bundle = new Bundle();
        bundle.putString("result_code", "visitor_bind");
        bundle.putInt("error_code", 0);
        bundle.putString("error_msg", "成功");
        // When RealNameManager.handleLogin returns true, it takes over and this method returns
        // without setting a result or finishing.
        if (RealNameManager.getInstance().handleLogin(act, user, bundle, true)) {
            return;
        }

        // When a nickname prompt is due, finishing is deferred to the dialog's onComplete, and
        // this page's content is hidden meanwhile. Otherwise the result is set and the activity
        // finishes at once.
        if (NickNameDialogHelper.shouldShowNickNameDialog(user)) {
            OperationDispatch.Launcher.showUpdateNickName(act,
                    "visitor_bind", new UserActionCallback() {
                        @Override
                        public void onComplete() {
                            act.setResult(Activity.RESULT_OK, data);
                            act.finish();
                        }
                    });
            hideContent();
        } else {
            act.setResult(Activity.RESULT_OK, data);
            act.finish();
        }
    }

    @Override
    protected ViewGroup getKeyboardContainer() {
        // Returns the code layout as the container the base class uses for keyboard handling.
        return smsCodeLayout;
    }

    @Override
    public void onGlobalLayout() {
        if (getActivity() != null) {
            if (!isPortrait()) {
                Rect rect = new Rect();
                getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                boolean isShow = KeyboardUtils.isSoftShowing(getActivity());
                if (isShow) {
                    if (rootView4.getScrollY() < AppUtil2.dp2px(getActivity(), 100f) / 2) {
                        rootView4.scrollBy(0, AppUtil2.dp2px(getActivity(), 100f));
                    }
                } else {
                    rootView4.scrollTo(0, 0);
                }
            }
        }
    }

    private boolean isPortrait() {
        //获取手机当前方向
        int orientation = getResources().getConfiguration().orientation;
        return orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    // 不显示头部 logo 时收紧布局
    private void adjustLayoutForLogo(boolean showLogo) {
        // Both views come from onCreateView; the guard returns if either is missing.
        if (headLogo == null || rootView4 == null) {
            return;
        }
        headLogo.setVisibility(showLogo ? View.VISIBLE : View.GONE);

        // Without the logo, the page tightens the back button margins, removes the code layout's
        // top margin, adds 104dp bottom padding, moves the code frame and input up, and swaps in
        // the no-logo title.
        if (!showLogo) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) backButton.getLayoutParams();
            lp.topMargin = AppUtil2.dp2px(getActivity(), 25.0F);
            lp.leftMargin = AppUtil2.dp2px(getActivity(), 21.0F);
            backButton.setLayoutParams(lp);

            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) smsCodeLayout.getLayoutParams();
            layoutParams.topMargin = 0;
            smsCodeLayout.setLayoutParams(layoutParams);
            smsCodeLayout.setPadding(smsCodeLayout.getPaddingLeft(),
                    smsCodeLayout.getPaddingTop(),
                    smsCodeLayout.getPaddingRight(),
                    AppUtil2.dp2px(getActivity(), 104.0F));

            View codeFrame = rootView4.findViewById(ResourceUtil.getInstance().getIdentifier("id", "code_frame"));
            ViewGroup.MarginLayoutParams codeParams = (ViewGroup.MarginLayoutParams) codeFrame.getLayoutParams();
            codeParams.topMargin = AppUtil2.dp2px(getActivity(), 15.0F);
            codeFrame.setLayoutParams(codeParams);

            ViewGroup.MarginLayoutParams codeEditTextLayoutParams = (ViewGroup.MarginLayoutParams) codeEditText.getLayoutParams();
            codeEditTextLayoutParams.topMargin = AppUtil2.dp2px(getActivity(), 22.0F);
            codeEditText.setLayoutParams(codeEditTextLayoutParams);

            logoTitle.setVisibility(View.INVISIBLE);
            noLogoTitle.setVisibility(View.VISIBLE);
        }

    }


    /**
     * The accountApi call receives "area-phone" and the typed code. The a(response, error)
     * override reports the failure, clears the input and shows response.d. The e override goes on
     * to the cloud-phone login, and g casts its argument and forwards it to e.
     */
    private void invokeLogin(String code) {
        showLoadingDialog();
        LogUtil.debug("LGSmsCodeFragment", "invokeLoginMethod: "+area + "-" + phoneInput );
        accountApi.a(area + "-" + phoneInput, code, null, new com.bytedance.sdk.account.f.b.a.a_2() {

            @Override
            public void g(b result) {
                e((d<com.bytedance.sdk.account.f.a.d>) result);
            }

            @Override
            public void a(d<com.bytedance.sdk.account.f.a.d> response, int error) {
                // Only this failure path dismisses the loading dialog here; on the e path the
                // dialog stays up until handleMsg handles the cloud-phone result.
                dismissLoadingDialog();
                if (actionType != null) {
                    Map<String, String> extras2 = new HashMap<>();
                    extras2.put("launch_result", "client_fail");
                    extras2.put("launch_status", "mobile_phone");
                    extras2.put("launch_error", error + "");
                    LoginReporter.reportLaunchFallback(extras2);
                }

                // Clearing the code lets the user type a new four-digit code, which fires onFinish
                // again.
                if (codeEditText != null) {
                    codeEditText.clearText();
                }
                showToastMessage(error, response.d);
                logDebug("sms login, get ticket fail, errorCode:" + error + ",msg:" + response.d);
            }

            @Override
            public void e(d<com.bytedance.sdk.account.f.a.d> response) {
                requestCloudPhoneLogin();
            }
        });

        DebugLog.onSmsLoginRequested();
    }



    /**
     * Uses login type "BIND" when the action type is bind and "NORMAL" otherwise. The body or
     * exception is posted as message 10 or 11, so handleMsg does all result handling in one place.
     */
    private void requestCloudPhoneLogin() {
        try {
            List<NameValuePair> params = AutoLoginHelper.buildLoginParams("action_type_bind".equals(actionType)?"BIND":"NORMAL", ApiResult.LoginType.LOGIN_TYPE_CLOUD_PHONE);

            HttpClientHolder.getInstance().request(ApiUrls.CLOUD_PHONE_LOGIN, params, new HttpCallback() {
                @Override
                public void onResponse(String s) {
                    Message msg = Message.obtain();
                    msg.what = 10;
                    msg.obj = s;
                    messageHandler.sendMessage(msg);
                }

                @Override
                public void onFailure(ApiException e) {
                    Message msg = Message.obtain();
                    msg.what = 11;
                    msg.obj = e;
                    messageHandler.sendMessage(msg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests a new code to the same phoneInput and clears the old digits, so the next finished
     * input uses the new code.
     */
    private void resendCode() {
        sendSmsCode(phoneInput);
        if (codeEditText != null) {
            codeEditText.clearText();
        }
        DebugLog.onResendClicked();
    }

    /**
     * Does nothing when accountApi is null. The phone is joined with area as in invokeLogin.
     */
    void sendSmsCode(String phone) {
        if(accountApi != null){
            accountApi.a(area + "-" +phone, null, 24, new com.bytedance.sdk.account.f.b.a.b() {

                @Override
                public void g(b result) {
                    e((d<com.bytedance.sdk.account.f.a.e>) result);
                }

                @Override
                public void f(final d<com.bytedance.sdk.account.f.a.e> response) {
                    Map<String, String> extras2 = new HashMap<>();
                    extras2.put("launch_result", "client_fail");
                    extras2.put("launch_status", "mobile_phone");
                    extras2.put("launch_error", "3");
                    LoginReporter.reportLaunchFallback(extras2);
                    EventReporter.reportEventCodeDuration("Light_GAME", "verification_code", "new_show_slider_verification_code", 0, sourceType);
                    // Computed once before the captcha opens, so both captcha result callbacks
                    // report the same type code.
                    final int loginTypeCode = getActionTypeCode();
                    if (captchaSdk != null) {
                        captchaSdk.a(getActivity(), 2, new b_2() {
                            @Override
                            public void a(int code) {
                                EventReporter.reportEventCodeDuration("Light_GAME", "slide_verification_code_result",
                                        "new_slide_verification_code_fail", code, loginTypeCode);
                                logDebug("showSliderVerification() dialogOnError error:" + code);
                            }

                            @Override
                            public void a(int code, String ticket, String phone) {
                                logDebug("showSliderVerification() dialogOnResult suc:" + code + ",mobile:" + phone);
                                EventReporter.reportEventCodeDuration("Light_GAME", "slide_verification_code_result",
                                        "new_slide_verification_code_success", 0, loginTypeCode);
                                onPhoneSubmitted(null, response.h.k);
                            }
                        });
                    }
                }

                @Override
                public void e(d<com.bytedance.sdk.account.f.a.e> response) {
                    countDownTimer.restart(System.currentTimeMillis(), response.h.s);
                    EventReporter.reportEventValueCodeDuration("Light_GAME", "send_message", "success", "sms_code_page", 0, sourceType);
                }

                @Override
                public void a(d<com.bytedance.sdk.account.f.a.e> response, int error) {
                    Map<String, String> extras2 = new HashMap<>();
                    extras2.put("launch_result", "client_fail");
                    extras2.put("launch_status", "mobile_phone");
                    extras2.put("launch_error", error + "");
                    LoginReporter.reportLaunchFallback(extras2);
                    if (response != null && response.h != null) {
                        showToastMessage(response.h.a, response.h.b);
                    }
                }
            });
        }

    }

    // 测试号码走验证码直接登录接口
    private void submitLoginCode(String code) {
        showLoadingDialog();
        // Parameters for the direct endpoint. Bind requests add open_id, token and type "BIND"
        // from AppData. telephone is phoneInput alone, without the area prefix used by the
        // accountApi paths.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new NameValuePair("app_id", GameSdkManager.getInstance().getAppId()));
        params.add(new NameValuePair("device_id", AppLog.getDid()));
        if ("action_type_bind".equals(actionType)) {
            params.add(new NameValuePair("open_id", AppData.getInstance().getOpenId()));
            params.add(new NameValuePair("token", AppData.getInstance().getToken()));
            params.add(new NameValuePair("type", "BIND"));
        }
        params.add(new NameValuePair("telephone", phoneInput));
        params.add(new NameValuePair("code", code));
        try {
            // The result is posted as message 10 or 11 in the same way as requestCloudPhoneLogin,
            // so handleMsg treats both login paths alike.
            HttpClientHolder.getInstance().request(ApiUrls.SMS_CODE_LOGIN, params, new HttpCallback() {
                @Override
                public void onFailure(ApiException e) {
                    Message msg = Message.obtain();
                    msg.what = 11;
                    msg.obj = e;
                    messageHandler.sendMessage(msg);
                }

                @Override
                public void onResponse(String s) {
                    Message msg = Message.obtain();
                    msg.what = 10;
                    msg.obj = s;
                    messageHandler.sendMessage(msg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        DebugLog.onSmsLoginRequested();
    }


    @Override
    public void onResume() {
        super.onResume();
        // The null check covers a resume before onActivityCreated has built the timer; start and
        // stop pair up with the fragment's visible period.
        if (countDownTimer != null) {
            countDownTimer.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping on pause keeps the timer from updating the button while the page is not
        // visible; onResume starts it again.
        if (countDownTimer != null) {
            countDownTimer.stop();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
