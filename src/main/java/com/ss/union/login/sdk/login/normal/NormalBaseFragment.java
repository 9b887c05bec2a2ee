/*
 * Abstract phone-number entry screen shared by the login, bind and switch-account flows, chosen by
 * the inherited actionType. Subclasses supply the title and what the guest and dy buttons do.
 * Typing updates the clear button and enables the next button only when PhoneNumberUtil accepts
 * the number for selectedArea. The next button or the keyboard's done action calls
 * openUserAgreement, which either opens LGSmsCodeFragment directly for a mock prefix or hands
 * "areaCode-number" to the presenter callback. The area picker hides this fragment, adds
 * AreaSelectFragment, and returns through onAreaSelected. Login results arrive as handler messages
 * and are reported to LoginReporter.
 */
package com.ss.union.login.sdk.login.normal;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.TypefaceSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ss.union.gamecommon.util.FragmentUtils;
import com.ss.union.gamecommon.util.LogUtil;
import com.ss.union.gamecommon.util.PhoneNumberUtil;
import com.ss.union.gamecommon.util.ResourceUtil;
import com.ss.union.login.sdk.util.FragmentBuilder;
import com.ss.union.login.sdk.fragment.AbsMobileContainerFragment;
import com.ss.union.login.sdk.fragment.LGSmsCodeFragment;
import com.ss.union.login.sdk.login.area.AreaSelectFragment;
import com.ss.union.login.sdk.login.area.AreaSelectListener;
import com.ss.union.login.sdk.model.AreaInfo;
import com.ss.union.login.sdk.module.user.report.LoginReporter;
import com.ss.union.login.sdk.result.ApiResult;
import com.ss.union.login.sdk.result.TokenResult;
import com.ss.union.login.sdk.result.UserAuthResult;
import com.ss.union.login.sdk.result.UserInfoResult;
import com.ss.union.login.sdk.result.UserLoginResult;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.article.base.app.AppUtil2;
import com.ss.union.sdk.base.ui.ToastManager;
import com.ss.union.sdk.debug.DebugLog;
import com.ss.union.sdk.debug.mock.MobileNumberChecker;
import com.ss.union.sdk.views.KeyboardUtils;
import com.ss.union.sdk.views.LGFormattedEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class NormalBaseFragment extends AbsMobileContainerFragment implements AreaSelectListener, NormalLoginContract.NormalLoginView {
    protected LGFormattedEditText phoneInput3;
    protected View inputPhoneSelectView;
    protected TextView phoneAreaView;
    protected TextView nextButton;
    protected View clearButton;
    protected View visitorView;
    protected View dyView;
    /**
     * Records whether the soft keyboard was up when the area picker opened, so onHiddenChanged can
     * reopen it once when this screen shows again.
     */
    private boolean keyboardPendingShow;
    private int retryCount = 0;
    private boolean enabledFlag = true;
    protected NormalLoginContract.ResultCallback callback;
    /**
     * Null until the picker returns. Every picker callback overwrites it, including dismissals
     * that pass null. It drives both number validation and the max input length.
     */
    private AreaInfo selectedArea;
    protected RelativeLayout phoneContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created with this view and the current actionType. setCallback can
        // later replace it.
        callback = new NormalLoginPresenter(getActivity(), this, actionType);
    }

    @Override
    protected String getLayoutName() {
        return "lg_tt_ss_login_otherway";
    }

    @Override
    protected void onCloseClicked() {
        reportCloseClick();
    }

    private void reportCloseClick() {
        String act = "";
        // Unrecognised action types still log the close click, with an empty action string.
        if (TextUtils.equals(actionType, "action_type_login")) {
            act = "login_box_close_window";
        } else if (TextUtils.equals(actionType, "action_type_bind")) {
            act = "guest_binding_close_window";
        } else if (TextUtils.equals(actionType, "action_type_switch")) {
            act = "scene_switch_account_close_window";
        }
        logEvent("click_close_button", act);
    }

    @Override
    protected void initViews() {
        super.initViews();

        phoneAreaView = (TextView) findView("lg_tv_phone_area");
        // Views bound through viewHolder(...).setOnClickListener(this) route their clicks into
        // handleClick below. The clear button's listener is later replaced in openPrivacyPolicy.
        inputPhoneSelectView = viewHolder("lg_btn_input_phone_select").setOnClickListener(this).getView();
        visitorView = viewHolder("lg_login_visitor_view").setOnClickListener(this).getView();
        dyView = viewHolder("lg_login_dy_view").setOnClickListener(this).getView();

        nextButton = (TextView) viewHolder("lg_btn_next").setOnClickListener(this).getView();
        phoneInput3 = (LGFormattedEditText) viewHolder("lg_et_input_phone").setOnClickListener(this).getView();
        clearButton = viewHolder("lg_slice_iv").setOnClickListener(this).getView();
        phoneContainer = (RelativeLayout) findView("lg_tt_ss_login_phone_container");
        if (titleView2 != null) {
            titleView2.setText(getTitle());
        }
        // Without the default logo, every block moves up. For example, the phone container sits
        // 1dp below the title and the privacy block gets 11dp above and 26dp below.
        if (!AppData.getInstance().isShowDefaultLogo()) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) phoneContainer.getLayoutParams();
            layoutParams.topMargin = AppUtil2.dp2px(getActivity(), 1.0f);
            phoneContainer.setLayoutParams(layoutParams);

            View loginThirdTitleContainer = findView("lg_tt_ss_login_third_title_container");
            ViewGroup.MarginLayoutParams layoutParams2 = (ViewGroup.MarginLayoutParams) loginThirdTitleContainer.getLayoutParams();
            layoutParams2.topMargin = AppUtil2.dp2px(getActivity(), 23.0f);
            loginThirdTitleContainer.setLayoutParams(layoutParams2);

            View loginThirdPartContainer = findView("lg_tt_ss_login_third_container");
            ViewGroup.MarginLayoutParams layoutParams3 = (ViewGroup.MarginLayoutParams) loginThirdPartContainer.getLayoutParams();
            layoutParams3.topMargin = AppUtil2.dp2px(getActivity(), 11.0f);
            loginThirdPartContainer.setLayoutParams(layoutParams3);

            View phoneInputPrivacyContainer = findView("lg_tt_ss_login_phone_privacy_container");
            ViewGroup.MarginLayoutParams layoutParams4 = (ViewGroup.MarginLayoutParams) phoneInputPrivacyContainer.getLayoutParams();
            layoutParams4.topMargin = AppUtil2.dp2px(getActivity(), 11.0f);
            layoutParams4.bottomMargin = AppUtil2.dp2px(getActivity(), 26.0f);
            phoneInputPrivacyContainer.setLayoutParams(layoutParams4);

        }
        // Must run after the views above are bound, since it dereferences phoneInput3, clearButton
        // and nextButton.
        openPrivacyPolicy();
    }

    @Override
    public void handleClick(View v) {
        super.handleClick(v);
        if (v == inputPhoneSelectView) {
            // Keyboard state is sampled before hiding it. Otherwise it would always read as hidden
            // when the picker closes.
            keyboardPendingShow = KeyboardUtils.isSoftShowing(getActivity());
            KeyboardUtils.hideKeyboard(v.getContext());
            showAreaSelect();
        } else if (v == visitorView) {
            // Logging runs before the subclass action so the click is recorded even if
            // onLoginClick navigates away.
            loginWithAccount();
            onLoginClick();
        } else if (v == dyView) {
            loginWithDouyin();
            douyinLogin();
        } else if (v == nextButton) {
            openUserAgreement();
        }

    }

    protected void openUserAgreement() {
        String mobile = phoneInput3.getText().toString();
        // Formatting spaces are dropped before any check. For example, "138 0013 8000" becomes
        // "13800138000".
        mobile = mobile.replace(" ", "");
        // The mock-prefix check comes first and skips area validation and the presenter. It goes
        // straight to the SMS code screen with a 30-second retry, the current time and index 3.
        if (MobileNumberChecker.hasValidPrefixCode(mobile)) {
            phoneInput3.clearFocus();
            replaceFragment(FragmentBuilder.builder(LGSmsCodeFragment.class)
                    .putString("mobile", mobile)
                    .putInt("retry_time", 30)
                    .putLong("current_time", System.currentTimeMillis())
                    .putInt("index", 3)
                    .putString("action_type", actionType)
                    .build()
            );
        } else if (!PhoneNumberUtil.isValidPhoneNumber(selectedArea, mobile)) {
            // An invalid number only produces a log line: no toast and no navigation. This is why
            // the next button is kept disabled for such input.
            LogUtil.warn(NormalBaseFragment.class.getSimpleName(), "disallow send sms phone : " + mobile);
        } else {
            String phoneNumber;
            // For the Taiwan code, a leading zero is stripped, e.g. "0912345678" is sent as
            // "912345678". The area text is then prefixed, giving "+886-912345678".
            if (PhoneNumberUtil.isTaiwanCode(selectedArea)) {
                phoneNumber = PhoneNumberUtil.stripLeadingZero(String.valueOf(mobile));
            } else {
                phoneNumber = String.valueOf(mobile);
            }

            reportNextStep();
            callback.onResult(phoneAreaView.getText() + "-" + phoneNumber);
        }
    }

    private void reportNextStep() {
        Map<String, String> map = new HashMap<>();
        map.put("launch_click","phone_next_step");
        LoginReporter.reportLaunchRetry(map);
    }

    protected void openPrivacyPolicy() {
        // Registers this fragment's onGlobalLayout for landscape keyboard scrolling. onDestroyView
        // removes it.
        phoneInput3.getViewTreeObserver().addOnGlobalLayoutListener(this);
        phoneInput3.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    openUserAgreement();
                }
                // Returning false lets the editor still apply its default handling for the action
                // after the submit attempt.
                return false;
            }
        });

        phoneInput3.setInputType(InputType.TYPE_CLASS_NUMBER);

        phoneInput3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean needShow = s.length() > 0;
                if (needShow) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the clear button's space, so the input
                    // field does not shift as text appears or vanishes.
                    clearButton.setVisibility(View.INVISIBLE);
                }
                updateNextButton(s.toString());
            }
        });

        SpannableString phoneInputPlaceHolder = new SpannableString(getResString("lg_error_mobile_empty"));
        // The hint text is forced to 16dip (true means the size is in dip) in the default
        // typeface, whatever size the input text uses.
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(16, true);
        phoneInputPlaceHolder.setSpan(new TypefaceSpan("default"), 0, phoneInputPlaceHolder.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        phoneInputPlaceHolder.setSpan(ass, 0, phoneInputPlaceHolder.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        phoneInput3.setHint(new SpannedString(phoneInputPlaceHolder));
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (phoneInput3 != null) {
                    phoneInput3.setText("");
                }
                if (clearButton != null) {
                    clearButton.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Restores the clear button for text already present, for example after the view is
        // recreated. The enabled state set here is then recomputed by updateNextButton.
        if (!TextUtils.isEmpty(phoneInput3.getRealText())) {
            clearButton.setVisibility(View.VISIBLE);
            nextButton.setEnabled(true);
        } else {
            clearButton.setVisibility(View.INVISIBLE);
            nextButton.setEnabled(false);
        }
        updateNextButton(phoneInput3.getRealText());
    }

    private void updateNextButton(String mobile) {
        // Validity depends on the selected area, so the same digits can be accepted for one area
        // and rejected for another.
        if (PhoneNumberUtil.isValidPhoneNumber(selectedArea, mobile)) {
            nextButton.setEnabled(true);
        } else {
            nextButton.setEnabled(false);
        }
        updateNextButtonColor();
    }

    private void updateNextButtonColor() {
        if (nextButton.isEnabled()) {
            // Text is black when enabled and white when disabled.
            nextButton.setTextColor(Color.parseColor("#000000"));
        } else {
            nextButton.setTextColor(Color.parseColor("#ffffff"));
        }
    }


    /**
     * The order here is the order of rows in the picker; the last entry is the one drawn without a
     * divider.
     */
    private ArrayList<AreaInfo> buildAreaList() {
        ArrayList<AreaInfo> areas = new ArrayList<>();
        areas.add(new AreaInfo(getResString("lg_login_area_china"), "+86"));
        areas.add(new AreaInfo(getResString("lg_login_area_taiwan"), "+886"));
        areas.add(new AreaInfo(getResString("lg_login_area_hongkong"), "+852"));
        areas.add(new AreaInfo(getResString("lg_login_area_aomen"), "+853"));
        return areas;
    }

    private void showAreaSelect() {
        // This fragment is hidden, not removed, so its input state survives. onAreaSelected shows
        // it again.
        FragmentUtils.hideFragment(this);
        AreaSelectFragment fragment = AreaSelectFragment.newInstance(getTitle(), buildAreaList(), showBackButton);
        FragmentUtils.addFragment(getFragmentManager(), fragment,
                ResourceUtil.getInstance().getIdentifier("id", "fragment_container"));
        fragment.setListener(this);
    }

    @Override
    public void onAreaSelected(AreaInfo area, boolean source, boolean close) {
        selectedArea = area;
        // The input is cleared and its max length is reset on every picker return, even when no
        // area was chosen. The visible code text changes only for a non-null area.
        phoneInput3.setText("");
        PhoneNumberUtil.setPhoneMaxLength(phoneInput3, area);

        if (area != null) {
            phoneAreaView.setText(area.areaCode);
        }
        FragmentUtils.showFragment(this);
        // A back or close in the picker is replayed as a click on this screen's own back or close
        // button, so the whole flow exits the same way.
        if (source) {
            onClick(backButton2);
        } else if (close) {
            onClick(closeButton);
        }
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // The flag is cleared before showing the keyboard, so it reopens only once per picker
        // visit.
        if (!hidden && keyboardPendingShow) {
            keyboardPendingShow = false;
            KeyboardUtils.showKeyboard(phoneInput3);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Puts the cursor after any existing text each time the fragment starts.
        phoneInput3.setSelection(phoneInput3.getText().length());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (phoneInput3 != null) {
            phoneInput3.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }

    @Override
    public void setCallback(NormalLoginContract.ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onLoginSucceeded() {
        showLoading();
    }

    @Override
    public void onLoginFailed() {
        hideLoading();
    }

    @Override
    public void replaceFragment(Fragment fragment) {
        super.replaceFragment(fragment);
    }

    @Override
    public void onChildFragmentDetached(Fragment fragment) {
        super.onChildFragmentDetached(fragment);
    }

    @Override
    public void onPhoneSubmitted(String phone, int flowChoice) {
        if (phoneInput3 != null) {
            openUserAgreement();
            DebugLog.logClick();
        }
    }

    @Override
    public void showError(int errorCode, String error) {
        ToastManager.getInstance().show(resolveErrorMessage(errorCode, error));
    }

    @Override
    public void handleMsg(Message msg) {
        super.handleMsg(msg);
        handleLoginResult(msg);
    }

    /**
     * 上报登录结果
     */
    protected void handleLoginResult(Message msg) {
        // Messages without a result object are ignored for reporting, whatever their what code.
        if (msg.obj == null) {
            return;
        }
        switch (msg.what) {
            // 登录成功
            case 10: {
                String loginType;
                if (msg.obj instanceof UserAuthResult) {
                    loginType = ((UserAuthResult) msg.obj).loginType.getLabel().toLowerCase();
                } else if (msg.obj instanceof UserLoginResult) {
                    loginType = ((UserLoginResult) msg.obj).loginType.getLabel().toLowerCase();
                } else if (msg.obj instanceof UserInfoResult) {
                    UserInfoResult userInfoResult = (UserInfoResult) msg.obj;
                    if (userInfoResult.user != null && userInfoResult.user.login_type != null) {
                        loginType = userInfoResult.user.login_type.toLowerCase();
                    } else {
                        loginType = "";
                    }
                } else if (msg.obj instanceof TokenResult) {
                    // For a TokenResult, the mobile field is used as the login type. toLowerCase
                    // will throw if mobile is null.
                    loginType = ((TokenResult) msg.obj).mobile.toLowerCase();
                } else {
                    loginType = "";
                }

                Map<String, String> map = new HashMap<>();
                map.put("launch_result", "client_success");
                map.put("launch_status", LoginReporter.toLoginTypeName(loginType));
                LoginReporter.reportLaunchFallback(map);
                break;
            }
            // 登录失败
            case 11: {
                String errorCode = "";
                String loginType = "";
                if (msg.obj instanceof UserAuthResult) {
                    // Error codes are turned into strings by concatenation, e.g. 1001 gives
                    // "1001". An unrecognised result type reports an empty code and type.
                    errorCode = "" + ((UserAuthResult) msg.obj).errorCode;
                    // Failures take a fixed type per result class: UserAuthResult counts as the dy
                    // login, and UserLoginResult and UserInfoResult count as guest.
                    loginType = ApiResult.LoginType.LOGIN_TYPE_DY.getLabel();
                } else if (msg.obj instanceof UserLoginResult) {
                    errorCode = "" + ((UserLoginResult) msg.obj).errorCode;
                    loginType = ApiResult.LoginType.LOGIN_TYPE_GUEST.getLabel();
                } else if (msg.obj instanceof UserInfoResult) {
                    errorCode = "" + ((UserInfoResult) msg.obj).errorCode;
                    loginType = ApiResult.LoginType.LOGIN_TYPE_GUEST.getLabel();
                } else if (msg.obj instanceof TokenResult) {
                    TokenResult tokenResult = (TokenResult) msg.obj;
                    errorCode = "" + tokenResult.errorCode;
                    loginType = tokenResult.mobile;
                }

                Map<String, String> map = new HashMap<>();
                map.put("launch_result", "client_fail");
                map.put("launch_status", LoginReporter.toLoginTypeName(loginType));
                map.put("launch_error", errorCode);
                LoginReporter.reportLaunchFallback(map);
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void goBack() {
        super.goBack();
        reportBackClick();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onGlobalLayout() {
        // Scrolling applies only while attached, in landscape, and while this screen is visible.
        if (getActivity() == null) {
            return;
        }
        if (isPortrait()) {
            return;
        }
        if (isHidden()) {
            return;
        }
        Rect rect = new Rect();
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        if (KeyboardUtils.isSoftShowing(getActivity())) {
            // The root scrolls up 85dp only while it is scrolled less than half that. At density
            // 2, the first layout with the keyboard up scrolls from 0 to 170px, and later layouts
            // see 170 ≥ 85 and stop. Hiding the keyboard resets the scroll to 0.
            if (rootView2.getScrollY() < AppUtil2.dp2px(getActivity(), 85.0f) / 2) {
                rootView2.scrollBy(0, AppUtil2.dp2px(getActivity(), 85.0f));
            }
        } else {
            rootView2.scrollTo(0, 0);
        }
    }

    private boolean isPortrait() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    @Override
    protected void initTexts() {
        super.initTexts();
        // The login action keeps the layout's own "other way" text; only bind and switch replace
        // it.
        if (TextUtils.equals(actionType, "action_type_bind")) {
            viewHolder("lg_tv_login_other_way").setTextByResName("lg_bind_otherway");
        } else if (TextUtils.equals(actionType, "action_type_switch")) {
            viewHolder("lg_tv_login_other_way").setTextByResName("lg_switch_otherway");
        }
    }

    protected abstract void onLoginClick();

    protected abstract void douyinLogin();

    protected abstract String getTitle();


    private void reportBackClick() {
        Map<String, String> map = new HashMap<>();
        map.put("launch_click","phone_back_button");
        LoginReporter.reportLaunchRetry(map);
    }


    private void loginWithAccount() {
        String act = "";
        if (TextUtils.equals(actionType, "action_type_login")) {
            act = "login_box_login";
        } else if (TextUtils.equals(actionType, "action_type_bind")) {
            act = "guest_binding_login";
        } else if (TextUtils.equals(actionType, "action_type_switch")) {
            act = "scene_switch_account_login";
        }

        // Shares the action mapping with loginWithDouyin below; only the third parameter differs.
        logEventWithParam("login_other_account", act, "guest");
    }

    private void loginWithDouyin() {
        String act = "";
        if (TextUtils.equals(actionType, "action_type_login")) {
            act = "login_box_login";
        } else if (TextUtils.equals(actionType, "action_type_bind")) {
            act = "guest_binding_login";
        } else if (TextUtils.equals(actionType, "action_type_switch")) {
            act = "scene_switch_account_login";
        }

        logEventWithParam("login_other_account", act, "douyin");
    }
}
