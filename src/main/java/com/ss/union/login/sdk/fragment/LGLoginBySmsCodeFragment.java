/*
 * Shows a phone-number entry page and, once the number passes an 11-digit check, shows a loading
 * dialog and asks the account API to send an SMS code. A successful send replaces this page with
 * LGSmsCodeFragment, passing the number and the resend wait. Errors are shown either as inline
 * text under the field or as a toast. A request for a secure captcha opens a slider check, and a
 * passed slider resends through onPhoneSubmitted. The phoneError flag and the visibility of
 * errorText are shared by the validation, the text watcher and showError/hideError, which also
 * move the button between 8 dp and 18 dp top margin.
 */
package com.ss.union.login.sdk.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.bdturing.b_2;
import com.bytedance.sdk.account.a.a.d;
import com.bytedance.sdk.account.f.a.e;
import com.bytedance.sdk.account.f.b.a.b;
import com.ss.union.gamecommon.util.CallbackUtil;
import com.ss.union.gamecommon.util.DimenUtils;
import com.ss.union.gamecommon.util.ResourceUtil;
import com.ss.union.gamecommon.util.StringUtils;
import com.ss.union.login.sdk.util.EventReporter;
import com.ss.union.login.sdk.util.FragmentBuilder;
import com.ss.union.login.sdk.module.user.report.LoginReporter;
import com.ss.union.sdk.debug.DebugLog;
import com.ss.union.sdk.views.LGFormattedEditText;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The fragment itself is registered as a global-layout listener on the phone field in
 * onActivityCreated and unregistered in onDestroyView, so both registrations use the same
 * instance.
 */
@Deprecated
public class LGLoginBySmsCodeFragment extends LGBaseSendCodeFragment implements CallbackUtil.OnResultListener {

    private LGFormattedEditText phoneInput2;
    private LinearLayout loginLayout;
    private TextView loginButton;
    private ImageView clearButton; // 清空按钮
    private TextView errorText;
    private LinearLayout codeFrame;
    /**
     * Set by onNextStepClick when validation fails. The next text change clears it, restores the
     * normal frame background and hides the inline error.
     */
    private boolean phoneError;
    /**
     * Defaults to 1 until onCreate replaces it with getActionTypeCode(). It is passed as the scene
     * to the EventReporter calls here, but the slider callbacks use their own captured copy.
     */
    private int eventScene = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every view is looked up by resource name through ResourceUtil, so renaming a layout id
        // breaks the lookup at runtime rather than at compile time.
        View rootView = inflater.inflate(ResourceUtil.getInstance().getResourceId("layout", "lg_fragment_login_by_sms_captcha"), container, false);
        phoneInput2 = (LGFormattedEditText) rootView.findViewById(ResourceUtil.getInstance().getResourceId("id", "tt_sms_login_phone_input"));
        loginLayout = (LinearLayout) rootView.findViewById(ResourceUtil.getInstance().getResourceId("id", "ll_login"));
        codeFrame = rootView.findViewById(ResourceUtil.getInstance().getResourceId("id", "code_frame"));
        clearButton = rootView.findViewById(ResourceUtil.getInstance().getResourceId("id", "lg_slice_iv"));
        this.loginButton = rootView.findViewById(ResourceUtil.getInstance().getResourceId("id", "tt_sms_login_enter_btn"));
        errorText = rootView.findViewById(ResourceUtil.getInstance().getResourceId("id", "lg_phone_format_error"));
        return rootView;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logDebug("sms login");
        Bundle arguments = getArguments();
        if (arguments != null) {
            // A missing key falls back to "action_type_login". With no arguments at all,
            // actionType keeps whatever value it already had.
            actionType = arguments.getString("action_type", "action_type_login");
        }
        // Runs after actionType is settled so that the window_show event and later events carry
        // the matching scene code.
        eventScene = getActionTypeCode();
        EventReporter.reportEventCodeDuration("Light_GAME", "window_show", "phone_login", 0,eventScene);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        phoneInput2.getViewTreeObserver().addOnGlobalLayoutListener(this);
        phoneInput2.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Done action takes the same path as the button. Returning false
                // leaves the editor's default handling in place.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onNextStepClick();
                }
                return false;
            }
        });

        phoneInput2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                //未输入文字滤除 并清空按钮隐藏
                if (editable.length() > 0 && clearButton.getVisibility() == View.GONE && !loginButton.isEnabled()) {
                    clearButton.setVisibility(View.VISIBLE);
                    loginButton.setEnabled(true);
                } else if (editable.length() == 0 && clearButton.getVisibility() == View.VISIBLE) {
                    clearButton.setVisibility(View.GONE);
                    loginButton.setEnabled(false);
                }
                // Only the first edit after a failed check does this work; later edits see
                // phoneError as false and skip it.
                if (phoneError) {
                    phoneError = false;
                    if (codeFrame != null) {
                        codeFrame.setBackground(getResources().getDrawable(ResourceUtil.getInstance().getResourceId("drawable", "login_input_bg")));
                    }
                    hideError();
                }
            }
        });
        // 点击 获取验证码 按钮 实现登录
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNextStepClick();
            }
        });


        // Sets the initial button and clear-icon state to match any text already in the field,
        // because the watcher only reacts to later edits.
        if (!StringUtils.isEmpty(phoneInput2.getRealText())) {
            loginButton.setEnabled(true);
            clearButton.setVisibility(View.VISIBLE);
        } else {
            loginButton.setEnabled(false);
            clearButton.setVisibility(View.GONE);
        }
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (phoneInput2 != null) {
                    // Setting empty text fires afterTextChanged while the clear icon is still
                    // visible, so the watcher also disables the login button.
                    phoneInput2.setText("");
                }
                if (clearButton != null) {
                    clearButton.setVisibility(View.GONE);
                }

            }
        });
        // showKeyboard requests focus before showSoftInput, so the soft keyboard attaches to the
        // phone field.
        showKeyboard();
    }

    private void showKeyboard() {
        phoneInput2.requestFocus();
        InputMethodManager imm = (InputMethodManager) phoneInput2.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.showSoftInput(phoneInput2, 0);
    }

    private void hideError() {
        //清空错误提示
        if (errorText != null && errorText.getVisibility() == View.VISIBLE) {
            errorText.setVisibility(View.GONE);
            errorText.setText("");
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) loginButton.getLayoutParams();
            layoutParams.setMargins(0, DimenUtils.dip2px(getActivity(), 18), 0, 0);
            loginButton.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Puts the cursor after any existing text each time the fragment starts.
        phoneInput2.setSelection(phoneInput2.getText().length());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (phoneInput2 != null) {
            phoneInput2.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }

    @Override
    protected void onThemeApplied() {
    }

    /**
     * 用于点击键盘上完成重新获取验证码
     */
    private void onNextStepClick() {
        // The old error is hidden first because showError only acts while errorText is GONE;
        // without this a second message would not appear.
        hideError();
        if (phoneInput2 != null) {
            String phoneText = phoneInput2.getRealText();
            if (!isValidPhone(phoneText)) {
                phoneError = true;
                if (codeFrame != null) {
                    codeFrame.setBackground(getResources().getDrawable(ResourceUtil.getInstance().getResourceId("drawable", "lg_login_input_phone_err")));
                }
                showError("手机号格式错误，重新输入");
                return;
            }
            // The dialog opened here is dismissed only inside the request callbacks.
            showLoadingDialog();
            //去掉焦点
            phoneInput2.clearFocus();
            //埋点
            EventReporter.reportEventCodeDuration("Light_GAME", "click_button", "phone_next_step", 0,eventScene);
            sendSmsCode(phoneText);
            DebugLog.onLoginNextStep();
        }
    }

    /**
     * 去验证码页面
     */
    void sendSmsCode(final String phoneText) {
        // Without an account API no request is sent, and the loading dialog shown by
        // onNextStepClick stays open.
        if (accountApi == null) {
            return;
        }
        final String phone = phoneText;
        // The request is sent with a null second argument and scene value 24. Every callback below
        // dismisses the loading dialog that onNextStepClick showed.
        accountApi.a(phone, null, 24, new b() {
            @Override
            public void g(com.bytedance.sdk.account.a.a.b response) {
                e((d) response);
            }

            @Override
            public void e(d<e> response) {
                Log.e("LoginBySmsCodeFragment", "onSuccess: accountAPI.sendCode==");
                //关闭 loading dialog
                dismissLoadingDialog();
                EventReporter.reportEventValueCodeDuration("Light_GAME", "send_message", "success", "phone_page", 0,eventScene);
                // Falls back to a 30-second wait when the response or its h field is null;
                // otherwise response.h.s is used, so a value of 60 would be passed on as
                // retry_time 60.
                int sec = 30;
                if (response != null && response.h != null) {
                    sec = response.h.s;
                }
                // current_time records the moment of sending next to retry_time, and index 3 and
                // actionType are forwarded unchanged.
                replaceFragment(FragmentBuilder.builder(LGSmsCodeFragment.class)
                        .putString("mobile", phone)
                        .putInt("retry_time", sec)
                        .putLong("current_time", System.currentTimeMillis())
                        .putInt("index", 3)
                        .putString("action_type", actionType)
                        .build());
                DebugLog.onSendCodeSuccess();
            }

            @Override
            public void a(d<e> response, int code) {
                Log.e("LoginBySmsCodeFragment", "onError: accountAPI.sendCode error =" + code +
                        " msg =" + (response != null ? response.d : null));
                dismissLoadingDialog();

                // The failure is reported with the returned code and log id before any message is
                // chosen.
                EventReporter.reportEventFull("Light_GAME", getActionTypeName(), "APP_CLOUD_MOBILE", "manual", code, 3, extractLogId(response));

                // If there is no response or no h, nothing is shown beyond closing the dialog.
                if (response != null && response.h != null) {
                    String errorMsg = response.h.b;
                    int errorCode = response.h.a;
                    // 验证码相关的错误：在输入框下方提示
                    if (isCaptchaCode(errorCode)) {
                        showError(resolveErrorMessage(errorCode, errorMsg));
                        return;
                    }
                    // 如不需要进入验证码验证状态：在toast中提示
                    showToastMessage(errorCode, errorMsg);
                }
            }

            @Override
            public void f(final d<e> response) {
                Log.e("LoginBySmsCodeFragment", "onNeedSecureCaptcha: accountAPI.sendCode needSecureCaptcha==" + response.c);
                dismissLoadingDialog();
                // This event is reported with the fixed code 1105 and not a code taken from the
                // response.
                EventReporter.reportEventFull("Light_GAME", getActionTypeName(), "APP_CLOUD_MOBILE", "manual", 1105, 3, extractLogId(response));
                // Captured into a final local so that the slider callbacks report the scene code
                // current when the check started.
                final int loginTypeCode = getActionTypeCode();
                // With no captcha object, the dialog is already closed and no slider or resend
                // follows.
                if (captchaSdk != null) {
                    captchaSdk.a(getActivity(), 2, new b_2() {
                        @Override
                        public void a(int code) {
                            // A failed slider is only reported and logged; no resend takes place.
                            EventReporter.reportEventCodeDuration("Light_GAME", "slide_verification_code_result", "slide_verification_code_fail", code,loginTypeCode);

                            logDebug("showSliderVerification() dialogOnError error:" + code);
                        }

                        @Override
                        public void a(int code, String msg, String data) {
                            logDebug("showSliderVerification() dialogOnResult suc:" + code + ",mobile:" + data);
                            EventReporter.reportEventCodeDuration("Light_GAME", "slide_verification_code_result", "slide_verification_code_success", 0,loginTypeCode);
                            // When the slider succeeds, the code is resent through
                            // onPhoneSubmitted. That method re-reads the current input and calls
                            // sendSmsCode again, and it does not use the token passed in.
                            onPhoneSubmitted(null, response.h.k);
                        }
                    });
                }
            }
        });
    }

    /**
     * Requires exactly 11 ASCII digits: "12345678901" passes, while "1234567890" or "1234-567890"
     * fails. A null input makes the matcher throw, which is caught, so the result is false.
     */
    private boolean isValidPhone(String phone) {
        boolean phoneLegal = false;
        try {
            Pattern p = Pattern.compile("^[0-9]{11}$");
            Matcher m = p.matcher(phone);
            phoneLegal = m.matches();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return phoneLegal;
    }

    /**
     * 显示输入框下方的错误提示
     */
    private void showError(String errMsg) {
        // Does nothing while an error is already visible, which is why onNextStepClick calls
        // hideError first. An empty message leaves the text that hideError cleared, so the space
        // shows blank.
        if (errorText != null && errorText.getVisibility() == View.GONE) {
            errorText.setVisibility(View.VISIBLE);
            if (!StringUtils.isEmpty(errMsg)) {
                errorText.setText(errMsg);
            }
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) loginButton.getLayoutParams();
            layoutParams.setMargins(0, DimenUtils.dip2px(getActivity(), 8), 0, 0);
            loginButton.setLayoutParams(layoutParams);
        }
    }

    @Override
    protected void onPhoneSubmitted(String password, int token) {
        // Reports the retry with launch_click set to resend_sms_verification_code, then sends
        // again using the field's current text.
        Map<String,String> params = new HashMap<>();
        params.put("launch_click","resend_sms_verification_code");
        LoginReporter.reportLaunchRetry(params);
        if (phoneInput2 != null) {
            sendSmsCode(phoneInput2.getRealText());
            DebugLog.onResendCode();
        }
    }

    @Override
    protected ViewGroup getKeyboardContainer() {
        // Hands the base class the layout that holds the login controls as its keyboard container.
        return loginLayout;
    }


    @Override
    protected void onBackClick() {
        // The back handling in the base class runs first, and the back-button event is reported
        // afterwards.
        super.onBackClick();
        EventReporter.reportEventCodeDuration("Light_GAME", "click_button", "phone_back_button", 0,eventScene);
    }
}
