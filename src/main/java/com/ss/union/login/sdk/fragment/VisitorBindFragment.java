/*
 * Lets a visitor account bind to Toutiao, Douyin or a phone number. Each channel has an icon and a
 * label that call the same bind method. Toutiao and Douyin go through LoginManager's auth. On
 * success, the returned code and the AppData open id go to loginHelper.bindAccount with
 * bindManager. On failure, a toast is shown and a bind_fail event is reported. SMS binding
 * replaces this screen with LGLoginBySmsCodeFragment in bind mode. The close button and back press
 * both cancel through finishWithBindFail with code -1004. bindManager is only created in
 * onActivityCreated, so the auth callbacks rely on that having run.
 */
package com.ss.union.login.sdk.fragment;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.union.gamecommon.util.CallbackHelper;
import com.ss.union.gamecommon.util.CallbackUtil;
import com.ss.union.gamecommon.util.ResourceUtil;
import com.ss.union.login.sdk.ApiUrls;
import com.ss.union.login.sdk.result.ApiResult;
import com.ss.union.login.sdk.util.EventReporter;
import com.ss.union.login.sdk.util.FragmentBuilder;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.login.LoginManager;

public class VisitorBindFragment extends AbsMobileFragment implements CallbackUtil.OnResultListener {

    /**
     * Simple class name, "VisitorBindFragment".
     */
    public static final String TAG = VisitorBindFragment.class.getSimpleName();

    private Activity activity;

    /**
     * Created in onActivityCreated with this fragment as its result listener, and only when an
     * activity is attached; both auth success callbacks hand it to bindAccount.
     */
    protected CallbackHelper bindManager;

    private ImageView closeButton;
    private ImageView ttBindButton;
    private ImageView dyBindButton;
    private ImageView smsBindButton;

    private TextView ttBindText;
    private TextView dyBindText;
    private TextView smsBindText;
    private TextView userAgreementText;
    private TextView userServiceText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(ResourceUtil.getInstance().getResourceId("layout", "lg_tt_ss_bind_account_layout"), container, false);

        closeButton = rootView.findViewById(ResourceUtil.getInstance().getResourceId("id", "btn_close"));
        ttBindButton = rootView.findViewById(ResourceUtil.getInstance().getResourceId("id", "tt_bind_btn"));
        dyBindButton = rootView.findViewById(ResourceUtil.getInstance().getResourceId("id", "dy_bind_btn"));
        smsBindButton = rootView.findViewById(ResourceUtil.getInstance().getResourceId("id", "sms_bind_btn"));

        ttBindText = rootView.findViewById(ResourceUtil.getInstance().getResourceId("id", "tt_bind_tv"));
        dyBindText = rootView.findViewById(ResourceUtil.getInstance().getResourceId("id", "dy_bind_tv"));
        smsBindText = rootView.findViewById(ResourceUtil.getInstance().getResourceId("id", "sms_bind_tv"));
        userAgreementText = rootView.findViewById(ResourceUtil.getInstance().getResourceId("id", "btn_user_agreement"));
        userServiceText = rootView.findViewById(ResourceUtil.getInstance().getResourceId("id", "btn_user_service"));

        // Only the two legal links are underlined.
        setUnderline(userAgreementText);
        setUnderline(userServiceText);

        setClickListeners();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        if (activity != null) {
            // The fragment passes itself because it implements CallbackUtil.OnResultListener, so
            // bind results come back to it.
            bindManager = new CallbackHelper(this);
            // The window-show event is reported only once an activity is attached, not in
            // onCreate.
            trackEvent("window_show", "bind_account");
        }
    }

    private void setClickListeners() {

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelBind();
            }
        });

        // 第三方登录
        ttBindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindToutiao();
            }
        });
        dyBindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindDouyin();
            }
        });
        smsBindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindSms();
            }
        });

        // The labels call the same methods as the icons, so either tap target starts the same
        // flow.
        ttBindText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindToutiao();
            }
        });
        dyBindText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindDouyin();
            }
        });
        smsBindText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindSms();
            }
        });

        userAgreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventReporter.reportEventCodeDuration("Light_GAME", "click_button", "user_agreement", 0, 3L);

                // The page title is the localized string looked up by resource name; the agreement
                // and service-term links differ only in URL and title.
                openBrowser(ApiUrls.getUserAgreementUrl(), getString(ResourceUtil.getInstance().getResourceId("string", "tt_ss_user_agreement")), 7);
            }
        });

        userServiceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventReporter.reportEventCodeDuration("Light_GAME", "click_button", "phone_privacy", 0, 3L);

                openBrowser(ApiUrls.getUserServiceTermUrl(), getString(ResourceUtil.getInstance().getResourceId("string", "tt_ss_user_service_term")), 7);
            }
        });
    }

    // Binds the visitor account to a Toutiao account
    private void bindToutiao() {
        // The click is counted before auth starts, so it is reported even when auth fails.
        trackEvent("click_bind", "TOUTIAO_AUTH");
        LoginManager.getInstance().loginWithToutiao(activity, new LoginManager.AuthCallback() {
            @Override
            public void onSuccess(String code) {
                // Binds the current visitor, identified by the stored open id, to the account that
                // granted the auth code; the outcome is delivered through bindManager.
                loginHelper.bindAccount(bindManager, ApiResult.LoginType.LOGIN_TYPE_TT, AppData.getInstance().getOpenId(), code);
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                showToastMessage(errorCode, errorMsg);
                // The final argument differs per channel: 1L here, 2L in the Douyin failure.
                reportBindEvent("bind_fail", errorCode, ApiResult.LoginType.LOGIN_TYPE_TT, 1L);
            }
        });
    }

    // Binds the visitor account to a Douyin account
    private void bindDouyin() {
        trackEvent("click_bind", "DOUYIN_AUTH");
        LoginManager.getInstance().loginWithDouyin(activity, new LoginManager.AuthCallback() {
            @Override
            public void onSuccess(String code) {
                loginHelper.bindAccount(bindManager, ApiResult.LoginType.LOGIN_TYPE_DY, AppData.getInstance().getOpenId(), code);
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                showToastMessage(errorCode, errorMsg);
                reportBindEvent("bind_fail", errorCode, ApiResult.LoginType.LOGIN_TYPE_DY, 2L);
            }
        });
    }


    /**
     * Needs no auth step; the SMS fragment gets index 1 and "action_type_bind", where the switch
     * screen sends index 8 and its own action type.
     */
    private void bindSms() {
        logDebug("smsBind()");
        trackEvent("click_bind", "APP_CLOUD_MOBILE");
        replaceFragment(FragmentBuilder.builder(LGLoginBySmsCodeFragment.class).putInt("index", 1).putString("action_type", "action_type_bind").build());
    }

    private void setUnderline(TextView view) {
        // setFlags replaces every paint flag with underline alone, which drops anti-aliasing, so
        // it is turned back on in the next line.
        view.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        view.getPaint().setAntiAlias(true);
    }

    @Override
    public void handleMsg(Message msg) {
        // Adds nothing to the base handling.
        super.handleMsg(msg);
    }

    @Override
    public boolean onBackPressed() {
        // Back press cancels the bind like the close button, then reports the event handled.
        cancelBind();
        return true;
    }

    private void cancelBind() {
        trackEvent("click_button", "close_bind_account_window");
        // Ends the flow as a failed bind with code -1004 and the message "取消绑定".
        finishWithBindFail(-1004, "取消绑定", null);
    }

    private void trackEvent(String label, String extraValue) {
        // Every event from this screen uses the fixed category "Light_GAME".
        EventReporter.reportEvent("Light_GAME", label, extraValue);
    }
}
