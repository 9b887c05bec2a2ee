/*
 * Shows a remembered mobile number and offers two ways on: log in again with it, or go to the
 * SMS-code login screen. onCreate reads the number and the action type from the fragment
 * arguments, and onCreateView fills in the number and wires both buttons. The login button looks
 * up a token in the app preferences keyed by that number; if one exists, it loads it into AppData
 * and starts an auto login through messageHandler. The modify button replaces this screen with
 * LGLoginBySmsCodeFragment and forwards the current action type.
 */
package com.ss.union.login.sdk.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.applog.AppLog;
import com.ss.union.gamecommon.util.CallbackUtil;
import com.ss.union.gamecommon.util.ResourceUtil;
import com.ss.union.gamecommon.util.StringUtils;
import com.ss.union.login.sdk.autologin.AutoLoginHelper;
import com.ss.union.login.sdk.util.EventReporter;
import com.ss.union.login.sdk.util.FragmentBuilder;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.debug.DebugLog;

public class SwitchSmsLoginFragment extends AbsMobileFragment implements CallbackUtil.OnResultListener {
    private Activity activity;

    private TextView loginButton;
    private TextView modifyButton;
    private TextView phoneText;
    private String mobile;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments, mobile stays null and actionType keeps whatever the base class
            // set.
            mobile = bundle.getString("mobile", "");
            actionType = bundle.getString("action_type", "action_type_switch");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(ResourceUtil.getInstance().getResourceId("layout", "lg_tt_ss_switch_sms_login_layout"), container, false);
        loginButton = rootView.findViewById(ResourceUtil.getInstance().getResourceId("id", "btn_login"));
        modifyButton = rootView.findViewById(ResourceUtil.getInstance().getResourceId("id", "tv_modify"));
        phoneText = rootView.findViewById(ResourceUtil.getInstance().getResourceId("id", "phone"));

        // For an empty or missing number, the phone view keeps the text the layout gives it.
        if (!StringUtils.isEmpty(mobile)) {
            phoneText.setText(mobile);
        }
        setClickListeners();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
    }

    private void setClickListeners() {

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A token stored for this mobile number allows logging in without a new SMS code
                String token = AppData.getInstance().getPreferences().getString(mobile, "");
                // With no stored token, no login is attempted and only the debug log below runs.
                if (!StringUtils.isEmpty(token)) {
                    // This runs before the AppData getters in the autoLogin call, so those reads
                    // happen after the stored string is loaded.
                    AppData.getInstance().loadData(token);
                    EventReporter.reportEvent("Light_GAME", "new_auto_login", "APP_CLOUD_MOBILE");
                    AutoLoginHelper.autoLogin(getActivity().getApplicationContext(), messageHandler, AppData.getInstance().getToken(), AppData.getInstance().getLoginType(), AppLog.getDid());
                }
                // Runs whether or not a token was found.
                DebugLog.logAutoLoginFromSwitch();
            }
        });

        modifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes index 8 and the action type read in onCreate, which is
                // "action_type_switch" when the arguments leave it out.
                replaceFragment(FragmentBuilder.builder(LGLoginBySmsCodeFragment.class).putInt("index", 8).putString("action_type", actionType).build());
            }
        });

    }

    @Override
    public boolean onBackPressed() {
        // Always returns true and does nothing else.
        return true;
    }
}
