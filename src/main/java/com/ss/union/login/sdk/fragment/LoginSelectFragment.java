/*
 * Presents the login choices and two legal-page links, and runs a click only once the analytics
 * device id exists. If the id is missing in onCreate, a click is parked in pendingClickType. A
 * -1000 message then shows a loading dialog and schedules -1001 two seconds later, and an AppData
 * listener also posts -1001 as soon as an id arrives. On -1001 the parked click runs through
 * dispatchClickType, or a toast appears if the id is still empty. Login results come back to
 * handleMsg as messages 10 and 11.
 */
package com.ss.union.login.sdk.fragment;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.applog.AppLog;
import com.ss.union.gamecommon.util.ResourceUtil;
import com.ss.union.gamecommon.util.StringUtils;
import com.ss.union.gamecommon.util.CallbackUtil;
import com.ss.union.gamecommon.util.LogUtil;
import com.ss.union.login.sdk.ApiUrls;
import com.ss.union.login.sdk.autologin.AutoLoginHelper;
import com.ss.union.login.sdk.util.EventReporter;
import com.ss.union.login.sdk.util.FragmentBuilder;
import com.ss.union.login.sdk.result.ApiResult;
import com.ss.union.login.sdk.result.TokenResult;
import com.ss.union.login.sdk.result.UserInfoResult;
import com.ss.union.login.sdk.model.UserTokenResult;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.debug.DebugLog;
import com.ss.union.sdk.login.LoginManager;
import com.ss.union.sdk.realname.RealNameManager;

public class LoginSelectFragment extends AbsMobileFragment implements CallbackUtil.OnResultListener {
    public static final String TAG = LoginSelectFragment.class.getSimpleName();

    private TextView ttLoginBtn, douyinLoginBtn, visitorLoginBtn, smsLoginBtn, userAgreementBtn, userServiceBtn;
    /**
     * User read from storage by the last guest login; handleMsg marks it stale and saves it back
     * when the server rejects its token.
     */
    private UserTokenResult cachedLogin;

    private Activity activity;
    /**
     * True once AppLog has a device id; dispatchClickWhenReady checks it on every click.
     */
    private boolean hasDeviceId;
    /**
     * Holds only the latest click made before the id was ready; an earlier parked click is
     * overwritten and never runs.
     */
    private String pendingClickType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // actionType belongs to the base class and keeps its inherited value when there are no
            // arguments; it is later passed on to the SMS screen.
            actionType = bundle.getString("action_type", "action_type_login");
        }
        // Read once here; after this only the listener below can set it to true.
        hasDeviceId = !StringUtils.isEmpty(AppLog.getDid());

        if (!hasDeviceId) {
            // The listener posts -1001 at once, so a parked click can run before the two-second
            // timer fires. handleMsg then removes the still-queued delayed message.
            AppData.getInstance().addListener(new AppData.AppDataListener() {
                @Override
                public void onUserChanged(String did) {
                    if (!StringUtils.isEmpty(did)) {
                        hasDeviceId = true;
                        messageHandler.sendEmptyMessage(-1001);
                    }
                }
            });
        } else {
            // The window_show event is sent here only when the id already exists. Otherwise it is
            // sent from handleMsg once a -1001 message finds an id.
            EventReporter.reportEvent("Light_GAME", "window_show", "login");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtil.getInstance().getId("layout",
                "lg_tt_ss_login_select_layout"), container, false);
        ttLoginBtn = view.findViewById(ResourceUtil.getInstance().getId("id", "tt_login_btn"));
        douyinLoginBtn = view.findViewById(ResourceUtil.getInstance().getId("id","dy_login_btn"));
        visitorLoginBtn = view.findViewById(ResourceUtil.getInstance().getId("id","visitor_login_btn"));
        smsLoginBtn = view.findViewById(ResourceUtil.getInstance().getId("id","sms_login_btn"));
        userAgreementBtn = view.findViewById(ResourceUtil.getInstance().getId("id", "btn_user_agreement"));
        userServiceBtn = view.findViewById(ResourceUtil.getInstance().getId("id", "btn_user_service"));
        underlineView(userAgreementBtn);
        underlineView(userServiceBtn);
        setClickListeners();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        if (activity == null) {
        }
    }

    private void setClickListeners() {
        // Each button only hands a type string to dispatchClickWhenReady. The same strings are
        // matched in dispatchClickType, so a new button needs an entry in both places.
        ttLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchClickWhenReady("TOUTIAO_AUTH");
            }
        });

        douyinLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchClickWhenReady("DOUYIN_AUTH");
            }
        });

        visitorLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchClickWhenReady("GUEST");
            }
        });

        smsLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchClickWhenReady("APP_CLOUD_MOBILE");
            }
        });

        userAgreementBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchClickWhenReady("user_agree");
            }
        });

        userServiceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchClickWhenReady("phone_privacy");
            }
        });
    }

    //判断初始化是否已经成功
    private void dispatchClickWhenReady(String clickType) {
        // Without an id the click is not dropped: it is stored and run from handleMsg once a -1001
        // message finds an id.
        if (!hasDeviceId) {
            pendingClickType = clickType;
            messageHandler.sendEmptyMessage(-1000);
        } else {
            dispatchClickType(clickType);
        }
    }

    private void openUserServiceTerm() {
        EventReporter.reportEventCodeDuration("Light_GAME", "click_button", "phone_privacy", 0, 1L);
        openBrowser(ApiUrls.getUserServiceTermUrl(), getString(ResourceUtil.getInstance().getId("string", "tt_ss_user_service_term")), 1);
    }

    private void openUserAgreement() {
        EventReporter.reportEventCodeDuration("Light_GAME", "click_button", "user_agreement", 0, 1L);
        openBrowser(ApiUrls.getUserAgreementUrl(), getString(ResourceUtil.getInstance().getId("string", "tt_ss_user_agreement")), 1);
    }


    private void startSmsLogin() {
        EventReporter.reportEvent("Light_GAME", "click_login", "APP_CLOUD_MOBILE");
        openSmsLogin();
    }

    private void loginAsTourist() {
        EventReporter.reportEvent("Light_GAME", "click_login", "GUEST");
        guestLogin();
    }

    private void loginWithDouyin() {
        EventReporter.reportEvent("Light_GAME", "click_login", "DOUYIN_AUTH");
        authorizeDouyin();
    }

    private void loginWithToutiao() {
        EventReporter.reportEvent("Light_GAME", "click_login", "TOUTIAO_AUTH");
        authorizeToutiao();
    }

    private void underlineView(TextView view) {
        // setFlags replaces every paint flag with the underline flag, which is why anti-aliasing
        // is switched back on right after.
        view.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        view.getPaint().setAntiAlias(true);
    }

    @Override
    public boolean onBackPressed() {
        // Back press is consumed (blocked) in release builds and passed on in debug builds.
        return !LogUtil.isDebug();
    }

    private void authorizeToutiao() {
        LoginManager.getInstance().loginWithToutiao(activity, new LoginManager.AuthCallback() {
            @Override
            public void onSuccess(String authCode) {
                // With no helper the auth code is not sent and no result message follows;
                // otherwise the result arrives in handleMsg through messageHandler.
                if (loginHelper != null) {
                    loginHelper.authorize(messageHandler, authCode, ApiResult.LoginType.LOGIN_TYPE_TT);
                }
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                showToastMessage(errCode, errMsg);
                EventReporter.reportEventValueCodeDuration("Light_GAME", "login_fail", "TOUTIAO_AUTH", "manual",
                        errCode, 1L);
            }
        });

    }

    private void authorizeDouyin() {
        LoginManager.getInstance().loginWithDouyin(activity, new LoginManager.AuthCallback() {
            @Override
            public void onSuccess(String authCode) {
                loginHelper.authorize(messageHandler, authCode, ApiResult.LoginType.LOGIN_TYPE_DY);
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                showToastMessage(errCode, errMsg);
                EventReporter.reportEventValueCodeDuration("Light_GAME", "login_fail", "DOUYIN_AUTH", "manual", errCode, 2L);
            }
        });

    }

    private void guestLogin() {
        // The loading dialog opened here is closed in handleMsg when message 10 or 11 arrives.
        showLoadingDialog();
        cachedLogin = AppData.getInstance().readUserFromSdCard(activity);
        // A stored user with a valid token is resumed through autoLogin. With no stored user, or a
        // token already marked invalid, a fresh guest login starts.
        if (cachedLogin == null || !cachedLogin.tokenValid) {
            DebugLog.logVisitorLogin();
            AutoLoginHelper.guestLogin(activity.getApplicationContext(), messageHandler);
        } else {
            DebugLog.logTokenLogin();
            EventReporter.reportEvent("Light_GAME", "new_auto_login", "GUEST");
            AutoLoginHelper.autoLogin(activity.getApplicationContext(), messageHandler,
                    cachedLogin.user.token, cachedLogin.user.login_type, AppLog.getDid());
        }
    }

    private void openSmsLogin() {
        // The SMS screen receives index 1 and this screen's actionType.
        replaceFragment(FragmentBuilder.builder(LGLoginBySmsCodeFragment.class)
                .putInt("index", 1)
                .putString("action_type", actionType)
                .build());
    }


    @Override
    public void handleMsg(Message msg) {
        // Messages that arrive after the fragment has left its activity are ignored.
        if (getActivity() != null) {
            getActivity();
            switch (msg.what) {
                case -1001:

                    // Clears any other queued -1001, such as the delayed one when the listener's
                    // message got here first.
                    messageHandler.removeMessages(-1001);
                    dismissLoadingDialog();

                    // The id is read again here rather than trusting hasDeviceId. If it is still
                    // empty, the parked click is not run and a toast is shown, so the next tap
                    // starts the two-second wait over.
                    if (StringUtils.isEmpty(AppLog.getDid())) {
                        showToastMessage(-25, "获取初始化信息失败,请稍后重试");
                    } else {
                        dispatchClickType(pendingClickType);
                        EventReporter.reportEvent("Light_GAME", "window_show", "login");
                    }

                    break;
                case -1000:
                    showLoadingDialog();
                    // Each early tap queues another delayed -1001. For example, two taps one
                    // second apart queue two messages, but handling the first removes the other.
                    this.messageHandler.sendMessageDelayed(Message.obtain(messageHandler,
                            -1001), 2000L);

                    break;
                case 10:
                    // Only a user result finishes the screen with that user; any other payload for
                    // message 10 goes to the base class.
                    if (msg.obj instanceof UserInfoResult) {
                        dismissLoadingDialog();
                        UserInfoResult info = (UserInfoResult) msg.obj;
                        EventReporter.reportEventValue("Light_GAME", "login_success", "GUEST", "manual");
                        finishWithUser(info.user, "login");
                    } else {
                        super.handleMsg(msg);
                    }
                    break;
                case 11:
                    dismissLoadingDialog();
                    if (msg.obj instanceof UserInfoResult) {
                        UserInfoResult info = (UserInfoResult) msg.obj;
                        // User-result failures come from guest login. Code 50000 hands the
                        // activity to RealNameManager instead of showing a toast.
                        handleGuestLoginFailure(info);
                    } else if (msg.obj instanceof TokenResult) {
                        TokenResult result = (TokenResult) msg.obj;
                        // Only errors 10000, 10001 and 10010 take the silent retry; any other code
                        // is shown as a toast. Both cases are reported below.
                        if (result.errorCode != 10000
                                && result.errorCode != 10001
                                && result.errorCode != 10010) {
                            showToastMessage(result.errorCode, result.message);
                        } else {
                            // Saved token rejected: mark it stale and fall back to a fresh guest login
                            if (cachedLogin != null) {
                                // Saving the flag means the next guestLogin reads tokenValid as
                                // false and starts a fresh guest login instead of autoLogin.
                                cachedLogin.tokenValid = false;
                                AppData.getInstance().saveUserToSdCard(getActivity(), cachedLogin);
                            }
                            // The loading dialog was already dismissed above, so this retry runs
                            // without one. Its outcome comes back through the same handler as a
                            // new 10 or 11 message.
                            AutoLoginHelper.guestLogin(getActivity().getApplicationContext(), messageHandler);
                        }
                        EventReporter.reportEventFull("Light_GAME", "login_fail",
                                getAuthType(result.mobile), "manual", result.errorCode, 6L, result.extra);
                        DebugLog.logLoginFail(result.errorCode, result.message);
                    } else {
                        super.handleMsg(msg);
                    }
                    break;
                default:
                    break;
            }
        }

    }

    private void handleGuestLoginFailure(UserInfoResult result) {
        int code = result.errorCode;
        EventReporter.reportEventFull("Light_GAME", "login_fail", "GUEST",
                "manual", code, 6L, result.extra);
        if (code == 50000) {
            RealNameManager.getInstance().onActivityReady(getActivity());
        } else {
            showToastMessage(result.errorCode, result.message);
        }
    }

    private void dispatchClickType(String click_type) {
        logDebug("clickEventDispatch() click_type:" + click_type);
        // A null or empty type does nothing, for example a -1001 handled when no click was parked.
        if (StringUtils.isEmpty(click_type)) return;
        switch (click_type) {
            case "GUEST":
                loginAsTourist();
                break;
            case "DOUYIN_AUTH":
                loginWithDouyin();
                break;
            case "APP_CLOUD_MOBILE":
                startSmsLogin();
                break;
            case "TOUTIAO_AUTH":
                loginWithToutiao();
                break;
            case "user_agree":
                openUserAgreement();
                break;
            case "phone_privacy":
                openUserServiceTerm();
                break;
            default:
                break;
        }
    }
}
