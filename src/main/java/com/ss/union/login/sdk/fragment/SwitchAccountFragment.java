/*
 * Offers account switching through two authorization flows and SMS, each reachable from its text
 * button and from its icon. The screen also has links to two legal pages and a close button.
 * Authorization codes go to loginHelper together with messageHandler. The SMS path picks a
 * remembered-number screen or the plain SMS code screen from stored AppData. Closing sets a cancel
 * result on the activity and finishes it, and the back key is always consumed.
 */
package com.ss.union.login.sdk.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.union.gamecommon.util.ResourceUtil;
import com.ss.union.gamecommon.util.StringUtils;
import com.ss.union.gamecommon.util.CallbackUtil;
import com.ss.union.login.sdk.ApiUrls;
import com.ss.union.login.sdk.autologin.AutoLoginHelper;
import com.ss.union.login.sdk.util.EventReporter;
import com.ss.union.login.sdk.util.FragmentBuilder;
import com.ss.union.login.sdk.result.LGAccountSwitchResult;
import com.ss.union.login.sdk.result.ApiResult;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.login.LoginManager;

public class SwitchAccountFragment extends AbsMobileFragment implements CallbackUtil.OnResultListener{

    public static final String TAG = SwitchAccountFragment.class.getSimpleName();

    private TextView ttLoginBtn, douyinLoginBtn, smsLoginBtn, userAgreementBtn, userServiceBtn;
    private ImageView closeBtn, smsLoginBtnIcon, ttLoginBtnIcon, dyLoginBtnIcon;
    /**
     * Set in onActivityCreated; the auth calls and closeWithCancelResult use it, so they rely on
     * the fragment being attached by then.
     */
    private Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // The default applies when the key is missing, and when the screen has no arguments.
        actionType = bundle != null ? bundle.getString("action_type", "action_type_switch") : "action_type_switch";

        // The window_show event fires on every onCreate, including re-creation from saved state.
        EventReporter.reportEvent("Light_GAME", "window_show", "switch_account");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtil.getInstance().getId("layout",
                "lg_tt_ss_switch_account_layout"), container, false);

        closeBtn = view.findViewById(ResourceUtil.getInstance().getId("id", "btn_close"));
        smsLoginBtnIcon = view.findViewById(ResourceUtil.getInstance().getId("id","sms_login_btn_iv"));
        ttLoginBtnIcon = view.findViewById(ResourceUtil.getInstance().getId("id", "tt_login_btn_iv"));
        dyLoginBtnIcon = view.findViewById(ResourceUtil.getInstance().getId("id", "dy_login_btn_iv"));
        ttLoginBtn = view.findViewById(ResourceUtil.getInstance().getId("id", "tt_login_btn"));
        douyinLoginBtn = view.findViewById(ResourceUtil.getInstance().getId("id","dy_login_btn"));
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
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventReporter.reportEvent("Light_GAME", "click_button", "close_switch_account_window");
                closeWithCancelResult();
            }
        });

        // Each text button and its icon call the same method, so both report the same event and
        // start the same flow.
        ttLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchToToutiao();
            }
        });

        ttLoginBtnIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchToToutiao();
            }
        });

        douyinLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchToDouyin();
            }
        });

        dyLoginBtnIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchToDouyin();
            }
        });

        smsLoginBtnIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchToSms();
            }
        });

        smsLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchToSms();
            }
        });

        userAgreementBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The last argument passed to openBrowser is 5 for this link and 1 for the service
                // terms link below.
                EventReporter.reportEventCodeDuration("Light_GAME", "click_button",
                        "user_agreement", 0, 2L);
                openBrowser(ApiUrls.getUserAgreementUrl(), getString(ResourceUtil.getInstance().getId("string", "tt_ss_user_agreement")), 5);
            }
        });

        userServiceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventReporter.reportEventCodeDuration("Light_GAME", "click_button",
                        "phone_privacy", 0, 2L);
                openBrowser(ApiUrls.getUserServiceTermUrl(), getString(ResourceUtil.getInstance().getId("string", "tt_ss_user_service_term")), 1);
            }
        });
    }

    private void switchToToutiao() {
        EventReporter.reportEvent("Light_GAME", "switch_account", "TOUTIAO_AUTH");
        LoginManager.getInstance().loginWithToutiao(activity, new LoginManager.AuthCallback() {
            @Override
            public void onSuccess(String authCode) {
                // The helper is created on first success if none exists yet, so the code is always
                // sent on this screen.
                if (loginHelper == null) {
                    loginHelper = new AutoLoginHelper(getActivity());
                }
                loginHelper.authorize(messageHandler, authCode, ApiResult.LoginType.LOGIN_TYPE_TT);
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                showToastMessage(errCode, errMsg);
                EventReporter.reportEventValueCodeDuration("Light_GAME",
                        "switch_fail", "TOUTIAO_AUTH", "manual",
                        errCode, 1L);
            }
        });

    }

    private void switchToDouyin() {
        EventReporter.reportEvent("Light_GAME", "switch_account", "DOUYIN_AUTH");
        LoginManager.getInstance().loginWithDouyin(activity, new LoginManager.AuthCallback() {
            @Override
            public void onSuccess(String authCode) {
                if (loginHelper == null) {
                    loginHelper = new AutoLoginHelper(getActivity());
                }
                loginHelper.authorize(messageHandler, authCode, ApiResult.LoginType.LOGIN_TYPE_DY);
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                showToastMessage(errCode, errMsg);
                EventReporter.reportEventValueCodeDuration("Light_GAME",
                        "switch_fail", "DOUYIN_AUTH", "manual",
                        errCode, 2L);
            }
        });
    }

    private void switchToSms() {
        EventReporter.reportEvent("Light_GAME", "switch_account", "APP_CLOUD_MOBILE");

        // All three stored values must be present for the remembered path: a logged-in state, the
        // last mobile, and a non-empty preference saved under that mobile.
        boolean isLoggedIn = AppData.getInstance().isLoggedIn();
        String rememberMobile = AppData.getInstance().getLastMobile();
        String smsCode = null;

        if (!StringUtils.isEmpty(rememberMobile)) {
            // The preference key is the mobile number itself; a missing entry reads as an empty
            // string, which fails the check below.
            smsCode = AppData.getInstance().getPreferences().getString(rememberMobile, "");
        }

        // For example, when logged in with a last mobile saved but no entry stored under it, the
        // plain SMS code screen opens without a prefilled number.
        if (isLoggedIn && !StringUtils.isEmpty(rememberMobile) && !StringUtils.isEmpty(smsCode)) {
            logDebug("smsLogin() switch remember login mobile:" + rememberMobile);
            // Both targets get index 5 and this screen's actionType; only the remembered path also
            // receives the mobile.
            replaceFragment(FragmentBuilder.builder(SwitchSmsLoginFragment.class)
                    .putInt("index", 5)
                    .putString("action_type", actionType)
                    .putString("mobile", rememberMobile)
                    .build());
        } else {
            logDebug("smsLogin() switch sms login");
            replaceFragment(FragmentBuilder.builder(LGLoginBySmsCodeFragment.class)
                    .putInt("index", 5)
                    .putString("action_type", actionType)
                    .build());
        }
    }

    private void underlineView(TextView view) {
        view.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        view.getPaint().setAntiAlias(true);
    }

    @Override
    public boolean onBackPressed() {
        // Always consumes the back key, so the screen can only be left through a switch flow or
        // the close button.
        return true;
    }

    /**
     * 关闭界面返回一个切换取消码
     */
    private void closeWithCancelResult() {
        // finish() makes isFinishing true, so a repeated tap does not set the result a second
        // time.
        if (!activity.isFinishing()) {
            Intent intent = new Intent();
            intent.putExtra("error_code", LGAccountSwitchResult.CANCEL_SWITCH.getError_code());
            intent.putExtra("error_msg", LGAccountSwitchResult.CANCEL_SWITCH.getError_msg());
            intent.putExtra("result_code", "switch_account");
            // The cancel is carried in the extras, while the result code itself stays RESULT_OK.
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }
}
