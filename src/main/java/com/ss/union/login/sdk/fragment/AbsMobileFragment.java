/*
 * Base fragment for the phone login, account-switch and binding screens shown inside
 * MobileActivity. Subclasses set actionType and start requests through AutoLoginHelper, passing
 * messageHandler as the callback. The replies come back into handleMsg, where msg.what 10 handles
 * results that move the flow forward and 11 handles error results; the result's class then picks
 * the next step. That step can be a phone login or visitor bind, a captcha dialog, an analytics
 * event, a toast, or finishing the activity with a result Intent. Lifecycle overrides catch any
 * Throwable and finish the host activity. onGlobalLayout feeds the keyboard height into a
 * subclass-supplied container's bottom margin.
 */
package com.ss.union.login.sdk.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.ss.union.game.sdk.GameSdkManager;
import com.ss.union.gamecommon.app.AbsFragment;
import com.ss.union.gamecommon.util.CallbackHelper;
import com.ss.union.gamecommon.util.ResourceUtil;
import com.ss.union.gamecommon.util.StringUtils;
import com.ss.union.gamecommon.util.ToastUtil;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.autologin.AutoLoginHelper;
import com.ss.union.login.sdk.util.ErrorCodeMapper;
import com.ss.union.login.sdk.util.EventReporter;
import com.ss.union.login.sdk.util.FragmentBuilder;
import com.ss.union.login.sdk.model.User;
import com.ss.union.login.sdk.module.user.callback.UserActionCallback;
import com.ss.union.login.sdk.module.user.nickname.NickNameDialogHelper;
import com.ss.union.login.sdk.result.ApiResult;
import com.ss.union.login.sdk.result.ApiResult.LoginType;
import com.ss.union.login.sdk.result.EmptyResult;
import com.ss.union.login.sdk.result.LoginTypeResult;
import com.ss.union.login.sdk.result.TokenResult;
import com.ss.union.login.sdk.result.UserAuthResult;
import com.ss.union.login.sdk.result.UserLoginResult;
import com.ss.union.login.sdk.result.ValueResult;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.article.base.app.AppUtil2;
import com.ss.union.sdk.base.dispatch.OperationDispatch.Launcher;
import com.ss.union.sdk.debug.DebugLog;
import com.ss.union.sdk.realname.RealNameManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录、切换账号、绑定流程页面的基类
 */
public abstract class AbsMobileFragment extends AbsFragment implements ViewTreeObserver.OnGlobalLayoutListener, CallbackHelper.Callback2 {

    protected View titleBar;
    protected TextView titleView;
    View backButton;
    /**
     * Read from the "index" argument and 0 when absent; onBackClick only navigates when it is
     * above 0.
     */
    private int fragmentIndex;
    /**
     * Compared against "action_type_login", "action_type_switch" and "action_type_bind" to choose
     * result codes, events and the bind-or-login branch in handleMsg.
     */
    protected String actionType;
    /**
     * Cached copy of AppData.isDialogEnabled(); onResume reapplies the theme only when the live
     * value differs from this copy.
     */
    protected boolean nightMode;
    /**
     * Created lazily by showLoadingDialog and dropped in onDestroyView, so a recreated view gets a
     * fresh dialog.
     */
    private ProgressDialog loadingDialog;
    protected CallbackHelper messageHandler;
    protected SharedPreferences spHelper;
    protected AutoLoginHelper loginHelper;
    protected View topLayout;
    /**
     * Kept between captcha errors so later errors update the same dialog; dismissCaptcha clears it
     * so the next error builds a new one.
     */
    private InputCaptchaFragment captchaFragment;
    private View rootView;

    /**
     * 用户输入的手机号
     */
    public String phoneInput;
    private boolean dismissed = false;

    /**
     * Any failure while setting up shared state finishes the host activity instead of leaving a
     * half-initialised page.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            Bundle args = getArguments();
            if (args != null) {
                fragmentIndex = args.getInt("index", 0);
            }
            spHelper = GameSdkManager.getInstance().getSharedPreferences();
            // This fragment is the CallbackHelper's callback target, and handleMsg is its
            // override, so request results dispatched through messageHandler land there.
            messageHandler = new CallbackHelper(this);
            loginHelper = new AutoLoginHelper(getActivity());
        } catch (Throwable e) {
            finishSafely();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        try {
            super.onViewCreated(view, savedInstanceState);
            if (view != null) {
                // Views are found by resource name; any of them may be null if a layout lacks the
                // id, and applyTheme and onActivityCreated check each one before use.
                rootView = view.findViewById(ResourceUtil.getInstance().getId("", "root_view"));
                titleBar = view.findViewById(ResourceUtil.getInstance().getId("", "lg_title_bar"));
                titleView = (TextView) view.findViewById(ResourceUtil.getInstance().getId("", "title"));
                backButton = view.findViewById(ResourceUtil.getInstance().getId("", ""));
                topLayout = view.findViewById(ResourceUtil.getInstance().getId("", "ll_top"));
            }
        } catch (Throwable e) {
            finishSafely();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        try {
            super.onActivityCreated(savedInstanceState);
            // The back listener is attached here rather than in onViewCreated; a layout without
            // the button just gets no back handling.
            if (backButton != null) {
                backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackClick();
                    }
                });
            }
        } catch (Throwable e) {
            finishSafely();
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            // With a freshly created view the cached flag is false, so a true value forces
            // applyTheme onto the new views.
            boolean nightMode = AppData.getInstance().isDialogEnabled();
            if (this.nightMode != nightMode) {
                this.nightMode = nightMode;
                applyTheme();
            }
        } catch (Throwable e) {
            finishSafely();
        }
    }

    @Override
    public void onDestroyView() {
        try {
            // Resetting the flag makes the next onResume reapply the theme to a recreated view
            // when the dialog flag is true.
            nightMode = false;
            loadingDialog = null;
            super.onDestroyView();
        } catch (Throwable e) {
            finishSafely();
        }
    }

    @Override
    public void onDestroy() {
        try {
            super.onDestroy();
        } catch (Throwable e) {
            finishSafely();
        }

    }

    /**
     * 返回按钮：跳转到 index 对应的页面
     */
    protected void onBackClick() {
        try {
            hideKeyboard(backButton);
            // With the default index 0 the back button only hides the keyboard; a positive index
            // is looked up in MobileActivity and a new instance of that page is shown.
            if (fragmentIndex > 0) {
                Class fragment = MobileActivity.getFragmentClass(fragmentIndex);
                if (fragment != null) {
                    showFragment(FragmentBuilder.builder(fragment).build());
                }
            }
        } catch (Exception e) {
            // A missing page class or a failed build is printed and ignored, leaving the current
            // page in place.
            e.printStackTrace();
        }
    }

    /**
     * Dismisses any loading dialog before the switch so it does not stay over the next page; does
     * nothing unless hosted by MobileActivity.
     */
    protected void showFragment(Fragment fragment) {
        if (getActivity() != null && getActivity() instanceof MobileActivity) {
            dismissLoadingDialog();
            ((MobileActivity) getActivity()).showFragment(fragment, true);
        }
    }

    /**
     * 显示加载框并返回该对象
     */
    protected ProgressDialog showLoadingDialog() {
        // Builds one non-cancelable dialog per view and shows it once; a call while it is already
        // showing just returns it. Any failure is swallowed, so the return value can be null.
        try {
            if (loadingDialog == null) {
                loadingDialog = AppUtil2.createProgressDialog(getActivity(), AppData.getInstance().isDialogEnabled());
                loadingDialog.setCanceledOnTouchOutside(false);
                loadingDialog.setCancelable(false);
            }
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
                // The custom layout is set after show(), because the dialog's own layout is
                // installed on first show and would replace anything set earlier.
                loadingDialog.setContentView(ResourceUtil.getInstance().getId("layout", "lg_base_dialog_loading"));
                View animationIv = loadingDialog.getWindow().getDecorView().findViewById(ResourceUtil.getInstance().getId("", "lg_loading_iv"));
                // Rotates the loading image about its own centre from 0 to 359 degrees. Each turn
                // takes 1000 ms at a constant speed, and the animation repeats until the dialog is
                // dismissed.
                RotateAnimation rotateAnimation = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF,  0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                LinearInterpolator lin = new LinearInterpolator();
                rotateAnimation.setInterpolator(lin);
                rotateAnimation.setDuration(1000);
                rotateAnimation.setRepeatCount(Animation.INFINITE);
                rotateAnimation.setFillAfter(true);
                rotateAnimation.setStartOffset(10);
                animationIv.startAnimation(rotateAnimation);
            }
        } catch (Throwable throwable) {
        }
        return loadingDialog;
    }

    /**
     * 隐藏加载框
     */
    protected void dismissLoadingDialog() {
        // Safe to call when no dialog was ever created; handleMsg and showFragment call it
        // unconditionally.
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Throwable throwable) {
        }

    }

    /**
     * Each of the three views gets its resource id passed through ErrorCodeMapper.mapCode together
     * with the cached flag. Subclasses then restyle their own views in onThemeApplied.
     */
    private void applyTheme() {
        Resources res = getResources();
        if (rootView != null) {
            rootView.setBackgroundResource(ErrorCodeMapper.mapCode(
                    ResourceUtil.getInstance().getId("color", "login_mask_bg"), nightMode));
        }
        if (titleBar != null) {
            titleBar.setBackgroundResource(ErrorCodeMapper.mapCode(
                    ResourceUtil.getInstance().getId("drawable", "bg_titlebar"), nightMode));
        }
        if (titleView != null) {
            titleView.setTextColor(res.getColor(ErrorCodeMapper.mapCode(
                    ResourceUtil.getInstance().getId("color", "title_text_color"), nightMode)));
        }
        onThemeApplied();
    }

    /**
     * 主题设置后的其他颜色处理
     */
    protected void onThemeApplied() {
    }

    /**
     * 隐藏键盘
     */
    protected void hideKeyboard(View view) {
        // Uses the given view's window token, so the view must be non-null and attached for the
        // keyboard to close.
        if (getActivity() != null) {
            InputMethodManager imm = ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Uses MobileActivity's one-argument showFragment, unlike showFragment above, which passes
     * true and also dismisses the loading dialog.
     */
    protected void replaceFragment(Fragment fragment) {
        if (getActivity() != null && getActivity() instanceof MobileActivity) {
            ((MobileActivity) getActivity()).showFragment(fragment);
        }
    }

    /**
     * Hands this page and the detached child to MobileActivity.hideAndAddFragment; ignored outside
     * MobileActivity.
     */
    protected void onChildFragmentDetached(Fragment childFragment) {
        if (getActivity() != null && getActivity() instanceof MobileActivity) {
            ((MobileActivity) getActivity()).hideAndAddFragment(this, childFragment);
        }
    }

    @Override
    public void handleMsg(Message msg) {
        // Results that arrive after the view is gone, with no payload, or after detachment are
        // dropped, so the code below can use views and the activity without further null checks.
        if (!isViewCreated() || msg.obj == null || getActivity() == null) {
            return;
        }
        logDebug("handleMsg() msg.what:" + msg.what + ",msg.obj:" + msg.obj);
        dismissLoadingDialog();
        switch (msg.what) {
            case 10:
                if (msg.obj instanceof LoginTypeResult) {
                    LoginTypeResult loginTypeResult = (LoginTypeResult) msg.obj;
                    // In bind mode the mobile number and token from the phone step go to
                    // visitorBind along with the stored openId; otherwise the token starts a phone
                    // login whose own result comes back here as a UserAuthResult or TokenResult.
                    if ("action_type_bind".equals(actionType)) {
                        logDebug("handleMsg() visitorBind");
                        loginHelper.visitorBind(messageHandler, loginTypeResult.mobile, AppData.getInstance().getOpenId(), loginTypeResult.token);
                    } else {
                        loginHelper.login(messageHandler, loginTypeResult.token, LoginType.LOGIN_TYPE_PHONE);
                        DebugLog.onPhoneLogin();
                    }
                } else if (msg.obj instanceof UserAuthResult) {
                    UserAuthResult authResult = (UserAuthResult) msg.obj;
                    // Only the switch and login modes finish here; in bind mode, or with no
                    // actionType, a UserAuthResult is ignored.
                    if ("action_type_switch".equals(actionType)) {
                        trackSwitchSuccess(authResult.loginType);
                        finishWithUser(authResult.user, "switch_account");
                    } else if ("action_type_login".equals(actionType)) {
                        trackLoginSuccess(authResult.loginType);
                        finishWithUser(authResult.user, "login");
                    }
                } else if (msg.obj instanceof TokenResult) {
                    /**
                     * token 自动登录成功
                     */
                    TokenResult tokenResult = (TokenResult) msg.obj;
                    // Reports first, then finishes with the "switch_account" or "login" result
                    // code matching actionType.
                    trackAccountSuccess();
                    if ("action_type_switch".equals(actionType)) {
                        finishWithUser(tokenResult.user, "switch_account");
                    } else if ("action_type_login".equals(actionType)) {
                        finishWithUser(tokenResult.user, "login");
                    }

                    logDebug("handleMsg() auto login suc");
                } else if (msg.obj instanceof ValueResult) {
                    // A refreshed captcha value only matters while the captcha dialog exists; it
                    // is passed in with an empty message.
                    if (captchaFragment != null) {
                        ValueResult valueResult = (ValueResult) msg.obj;
                        captchaFragment.showCaptcha(valueResult.value, "");
                    }
                } else if (msg.obj instanceof UserLoginResult) {
                    // A bind success finishes with error code 0, an empty message and the bound
                    // user.
                    finishWithBindSuccess(0, "", (UserLoginResult) msg.obj);
                }
                break;
            case 11:
                if (msg.obj instanceof EmptyResult) {
                    EmptyResult result = (EmptyResult) msg.obj;
                    // Only service errors are acted on: a verification requirement opens the
                    // captcha dialog and a real-name requirement goes to handleApiResult; other
                    // EmptyResults are ignored.
                    if (result.isServiceError()) {
                        if (result.isVerifyRequired()) {
                            showCaptchaDialog(result);
                        } else if (result.isRealNameRequired()) {
                            handleApiResult(result);
                        }
                    }
                } else if (msg.obj instanceof UserAuthResult) {
                    UserAuthResult authResult = (UserAuthResult) msg.obj;
                    if ("action_type_switch".equals(actionType)) {
                        trackSwitchFail(authResult);
                    } else if ("action_type_login".equals(actionType)) {
                        trackLoginFail(authResult);
                    }
                    // A failed login or switch is reported for its mode, then shown as a toast
                    // built from the result's code and message.
                    showToastMessage(authResult.errorCode, authResult.message);
                    DebugLog.log("LightGameLog", "handleMsg() login fail, error:" + authResult.errorCode + ",msg:" + authResult.message);
                } else if (msg.obj instanceof TokenResult) {
                    TokenResult tokenResult = (TokenResult) msg.obj;

                    // A failed token login is reported as switch_fail with a duration of 6. The
                    // stored login state is then cleared and the user is sent to
                    // SwitchAccountFragment to pick an account again.
                    EventReporter.reportEventFull("Light_GAME", "switch_fail", "APP_CLOUD_MOBILE", "manual", tokenResult.errorCode,
                            6L, tokenResult.extra);

                    AppData.getInstance().clearLoginState();
                    showToastMessage(tokenResult.errorCode, tokenResult.message);
                    Fragment fragment = FragmentBuilder.builder(SwitchAccountFragment.class).build();
                    showFragment(fragment);
                } else if (msg.obj instanceof UserLoginResult) {
                    UserLoginResult userLoginResult = (UserLoginResult) msg.obj;
                    // A failed bind finishes the activity with the result's code, message and
                    // login type.
                    finishWithBindFail(userLoginResult.errorCode, userLoginResult.message, userLoginResult.loginType);
                }
                break;
        }
    }

    /**
     * token 自动登录成功的上报
     */
    private void trackAccountSuccess() {
        // The event label depends on actionType: login reports "GUEST" and switch reports
        // "APP_CLOUD_MOBILE"; bind mode reports nothing.
        if ("action_type_login".equals(actionType)) {
            EventReporter.reportEventValue("Light_GAME", "login_success", "GUEST", "manual");
        } else if ("action_type_switch".equals(actionType)) {
            EventReporter.reportEventValue("Light_GAME", "switch_success", "APP_CLOUD_MOBILE", "manual");
        }
    }

    /**
     * 登录成功上报
     */
    private void trackLoginSuccess(LoginType loginType) {
        // The label is the login type's getLabel(), so loginType must be non-null.
        EventReporter.reportEventValue("Light_GAME", "login_success", loginType.getLabel(), "manual");
    }

    void trackLoginFail(UserAuthResult authResult) {
        LoginType loginType = authResult.loginType;
        int errorCode = authResult.errorCode;
        // Failure events carry the error code and a fixed duration of 6.
        EventReporter.reportEventValueCodeDuration("Light_GAME", "login_fail", loginType.getLabel(),
                "manual", errorCode, 6L);
    }

    /**
     * 更换账号页面的上报
     */
    void trackSwitchFail(UserAuthResult authResult) {
        LoginType loginType = authResult.loginType;
        int code = authResult.errorCode;
        // Same shape as the login failure event but without the "manual" field.
        EventReporter.reportEventCodeDuration("Light_GAME", "switch_fail", loginType.getLabel(), code, 6L);
    }

    /**
     * 更换账号成功上报
     */
    void trackSwitchSuccess(LoginType loginType) {
        // Only the event name and login-type label are sent.
        EventReporter.reportEvent("Light_GAME", "switch_success", loginType.getLabel());
    }

    /**
     * 登录成功后返回
     */
    protected void finishWithUser(User data, String resultCode) {
        // Returns without setting a result if the activity is gone or already finishing.
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("result_code", resultCode);
        intent.putExtra("error_code", 0);
        // When a phone number was typed, its spaces are removed and it goes through maskPhone. The
        // result overwrites data.mobile before the user is stored and returned.
        if (!StringUtils.isEmpty(phoneInput)) {
            data.mobile = maskPhone(phoneInput.replace(" ", ""));
        }
        intent.putExtra("user", data);
        // The user is stored before the real-name check, so AppData holds the new user even if the
        // activity is not finished here.
        AppData.getInstance().updateUser(data, true);
        // A verified adult skips the real-name step. Otherwise RealNameManager gets a bundle with
        // the same result code and error 0, and the activity is finished here only when
        // handleLogin returns false.
        if (data.is_identify_validated && data.is_adult) {
            finishWithDialog(activity, intent, data, resultCode);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("result_code", resultCode);
        bundle.putInt("error_code", 0);
        if (!RealNameManager.getInstance().handleLogin(activity, data, bundle, true)) {
            finishWithDialog(activity, intent, data, resultCode);
        }
    }

    private void finishWithDialog(final Activity activity, final Intent intent, User data, String resultCode) {
        // When no nickname prompt is needed, the result is set and the activity finishes at once.
        // Otherwise the result and finish wait for the nickname page's onComplete, and the
        // activity content is hidden meanwhile.
        if (!NickNameDialogHelper.shouldShowNickNameDialog(data)) {
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
            return;
        }
        Launcher.showUpdateNickName(activity, NickNameDialogHelper.toPageFrom(resultCode), new UserActionCallback() {
            @Override
            public void onComplete() {
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        });
        hideContent();
    }

    /**
     * Any exception from the replacement is swallowed and the unmasked input is returned.
     */
    private String maskPhone(String phone) {
        try {
            phone = phone.replaceAll("", "$1****$2");
        } catch (Exception ignored) {

        }
        return phone;
    }

    /**
     * 绑定失败跳转
     */
    protected void finishWithBindFail(int errorCode, String errorMsg, LoginType loginType) {
        // Failures are still returned as RESULT_OK; the caller tells them apart by the error_code
        // and error_msg extras.
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Reports bind_fail with a duration of 6; nothing is reported when loginType is null.
        reportBindEvent("bind_fail", errorCode, loginType, 6L);
        Intent intent = new Intent();
        putResultExtras(intent, errorCode, errorMsg);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    /**
     * 绑定成功跳转
     */
    protected void finishWithBindSuccess(int errorCode, String errorMsg, UserLoginResult data) {
        // Reports bind_success with a duration of 0, adds success=true and the user to the Intent,
        // and stores the user. The activity is then finished only if RealNameManager.handleLogin
        // returns false for a "visitor_bind" bundle.
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        reportBindEvent("bind_success", errorCode, data.loginType, 0L);
        Intent intent = new Intent();
        putResultExtras(intent, errorCode, errorMsg);
        intent.putExtra("success", true);
        intent.putExtra("user", data.user);
        AppData.getInstance().updateUser(data.user, true);
        Bundle bundle = new Bundle();
        bundle.putString("result_code", "visitor_bind");
        bundle.putInt("error_code", 0);
        bundle.putString("error_msg", errorMsg);
        if (!RealNameManager.getInstance().handleLogin(activity, data.user, bundle, true)) {
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

    /**
     * 账号绑定相关事件上报
     */
    protected void reportBindEvent(String event, int errorCode, LoginType loginType, long duration) {
        // A null login type skips the report without failing the bind result.
        if (loginType != null) {
            EventReporter.reportEventCodeDuration("Light_GAME", event, loginType.getLabel(), errorCode, duration);
        }
    }

    /**
     * Every bind result, success or failure, carries the "visitor_bind" result code.
     */
    private void putResultExtras(Intent intent, int errorCode, String errorMsg) {
        intent.putExtra("error_code", errorCode);
        intent.putExtra("error_msg", errorMsg);
        intent.putExtra("result_code", "visitor_bind");
    }

    private void handleApiResult(ApiResult emptyResult) {
    }

    /**
     * 显示图片验证码dialog
     */
    private void showCaptchaDialog(final ApiResult emptyResult) {
        // The first verification error creates the captcha fragment with the account and type.
        // Later errors reuse it, passing the account and the server message instead.
        DebugLog.onShowCaptcha();
        if (captchaFragment == null) {
            captchaFragment = InputCaptchaFragment.newInstance(emptyResult.account, emptyResult.type, new InputCaptchaFragment.CaptchaCallback() {
                @Override
                public void onSubmit(String imgCode, int type) {
                    // The submitted code goes to the subclass hook first, then the dialog is
                    // closed and forgotten.
                    onPhoneSubmitted(imgCode, type);
                    dismissCaptcha();
                }

                @Override
                public void onRefresh() {
                    // The refreshed captcha comes back through messageHandler as a ValueResult and
                    // is shown by handleMsg.
                    loginHelper.refreshCaptcha(messageHandler, emptyResult.type);
                }
            });
        } else {
            captchaFragment.showCaptcha(emptyResult.account, emptyResult.message);
        }
        // The tag lookup stops a second copy from being shown when a captcha dialog is already
        // attached.
        if (getActivity().getSupportFragmentManager().findFragmentByTag("captcha") == null) {
            captchaFragment.show(getActivity().getSupportFragmentManager(), "captcha");
        }
    }

    protected void onPhoneSubmitted(String imgCode, int type) {

    }

    /**
     * Clearing the reference makes the next verification error build a new fragment rather than
     * reuse a dismissed one.
     */
    protected void dismissCaptcha() {
        if (captchaFragment != null) {
            captchaFragment.dismiss();
            captchaFragment = null;
        }
    }

    /**
     * Last bottom margin applied by adjustBottomMargin, starting at 0, so repeated layout passes
     * with the same height do nothing.
     */
    int keyboardHeight;

    @Override
    public void onGlobalLayout() {
        // For example, a root view 1920 px tall with the visible frame ending at 1080 gives a
        // margin of 840; once the keyboard closes the frame ends at 1920 and the margin returns to
        // 0.
        if (getActivity() != null) {
            View decorView = getActivity().getWindow().getDecorView();
            Rect heightAvailable = new Rect();
            decorView.getWindowVisibleDisplayFrame(heightAvailable);

            // 当前窗口根view的高度
            int heightSize = getActivity().getWindow().getDecorView()
                    .getRootView().getHeight();
            // 根view高度 - 可见区域底部 = 被键盘覆盖的高度
            int bottomMargin = heightSize - heightAvailable.bottom;
            adjustBottomMargin(bottomMargin, getKeyboardContainer());
        }
    }

    /**
     * 获取当前ViewGroup
     */
    protected ViewGroup getKeyboardContainer() {
        // The default null makes adjustBottomMargin a no-op; subclasses return the view to lift
        // above the keyboard.
        return null;
    }

    /**
     * 调整底部margin
     */
    protected void adjustBottomMargin(int bottomMargin, ViewGroup viewGroup) {
        // Only the bottom margin changes; the other three are kept. A container whose layout
        // params are not MarginLayoutParams throws, and that exception is swallowed.
        try {
            if (viewGroup == null || keyboardHeight == bottomMargin) {
                return;
            }
            keyboardHeight = bottomMargin;
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) viewGroup.getLayoutParams();
            layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin
                    , keyboardHeight);
            viewGroup.setLayoutParams(layoutParams);
        } catch (Exception ignored) {
        }
    }

    protected String resolveErrorMessage(int errorCode, String message) {
        // A non-empty message always wins; only an empty one falls back to a per-code default for
        // 1201 to 1206, and any other code returns the message unchanged.
        if (!StringUtils.isEmpty(message)) {
            return message;
        }
        // 错误信息为空时按错误码取默认信息
        switch (errorCode) {
            case 1201:
                message = "";
                break;
            case 1202:
                message = "";
                break;
            case 1203:
                message = "";
                break;
            case 1204:
                message = "";
                break;
            case 1205:
                message = "";
                break;
            case 1206:
                message = "";
                break;
        }
        return message;
    }

    /**
     * Uses this fragment's activity, which must be non-null for the fallback text lookup in
     * showToastAt.
     */
    public void showToastMessage(int errorCode, String message) {
        showToast(getActivity(), errorCode, message);
    }

    public static void showToast(Activity activity, int errorCode, String message) {
        showToastAt(activity, errorCode, message, Gravity.CENTER);
    }

    public static void showToastAt(Activity activity, int errorCode, String message, int gravity) {
        // With no message the toast shows the tip string for the code followed by the code in
        // brackets; for code 1203 that is the tip text then "(1203)".
        if (!TextUtils.isEmpty(message)) {
            ToastUtil.show(activity, message, gravity);
        } else {
            ToastUtil.show(activity, activity.getResources().getString(AppUtil2.getErrorTip(errorCode)) + "(" + errorCode + ")", gravity);
        }
    }

    protected void openBrowser(String url, String title, int from) {
        // The caller's page index is stored under the same "index" key that onCreate reads into
        // fragmentIndex.
        Bundle bundle = new Bundle();
        bundle.putString("extra_url", url);
        bundle.putString("extra_title", title);
        bundle.putInt("index", from);
        BrowserFragment browserFragment = new BrowserFragment();
        browserFragment.setArguments(bundle);
        replaceFragment(browserFragment);
    }

    /**
     * 操作类型对应的编号：登录 1，切换账号 2，绑定 3
     */
    int getActionTypeCode() {
        // Login maps to 1, switch to 2 and bind to 3; null, empty or unknown values also give 1.
        if (!StringUtils.isEmpty(actionType)) {
            switch (actionType) {
                case "action_type_switch":
                    return 2;
                case "action_type_login":
                    return 1;
                case "action_type_bind":
                    return 3;
                default:
                    break;
            }
        }
        return 1;
    }

    String getActionTypeName() {
        // An unknown or empty actionType returns the initial value unchanged.
        String name = "";
        if (!StringUtils.isEmpty(actionType)) {
            switch (actionType) {
                case "action_type_switch":
                    name = "";
                    break;
                case "action_type_login":
                    name = "";
                    break;
                case "action_type_bind":
                    name = "";
                    break;
                default:
                    break;
            }
        }
        return name;
    }

    public static String getAuthType(String actionType) {
        // The argument is compared against the labels of three LoginType constants; any other
        // value, including null, yields "GUEST".
        if (ApiResult.LoginType.LOGIN_TYPE_TT.getLabel().equals(actionType)) {
            return "TOUTIAO_AUTH";
        } else if (ApiResult.LoginType.LOGIN_TYPE_DY.getLabel().equals(actionType)) {
            return "DOUYIN_AUTH";
        } else if (ApiResult.LoginType.LOGIN_TYPE_CLOUD_PHONE.getLabel().equals(actionType)) {
            return "APP_CLOUD_MOBILE";
        }
        return "GUEST";
    }

    public void logDebug(String message) {
        // All debug output from these pages goes under one fixed tag and label.
        DebugLog.logWithLabel("LightGameLog", "fun_account \u5e10\u53f7", message);
    }

    /**
     * 校验scope
     */
    protected boolean hasRequiredScopes() {
        // 需要user_info，video.create
        String scopes = GameSdkManager.getInstance().getSharedPreferences().getString("third_party_scope", "");
        if (!TextUtils.isEmpty(scopes)) {
            try {
                JSONObject jsonObject = new JSONObject(scopes);
                JSONArray jsonArray = jsonObject.optJSONArray("third_party_scope");
                // Returns true as soon as both required scopes have been seen; for ["user_info",
                // "video.create"] that happens at i = 1. A missing, empty or malformed value
                // returns false.
                if (jsonArray != null && jsonArray.length() > 0) {
                    boolean hasUserInfo = false;
                    boolean hasVideoCreate = false;
                    int length = jsonArray.length();
                    for (int i = 0; i < length; i++) {
                        String scope = jsonArray.optString(i);
                        if ("video.create".equals(scope)) {
                            hasVideoCreate = true;
                        }
                        if ("user_info".equals(scope)) {
                            hasUserInfo = true;
                        }
                        if (hasUserInfo && hasVideoCreate) {
                            return true;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Used by the lifecycle catch blocks; a failure while finishing is swallowed so the handler
     * cannot throw.
     */
    private void finishSafely() {
        try {
            if (getActivity() != null) {
                getActivity().finish();
            }
        } catch (Throwable e) {
        }

    }

    /**
     * Hides the activity's whole content view while the nickname page is shown, so the login page
     * does not show behind it.
     */
    protected void hideContent() {
        FragmentActivity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Window window = activity.getWindow();
        if (window != null) {
            View contentView = window.getDecorView().findViewById(android.R.id.content);
            if (contentView != null) {
                contentView.setVisibility(View.GONE);
            }
        }
    }
}
