/*
 * Warns a visitor before switching accounts, and either continues to the one-key switch screen or
 * closes with a cancel result. Creating the fragment reports a window-show event. onCreateView
 * inflates the layout by resource name and wires the three buttons, each of which reports its own
 * click event. The close and "don't switch" buttons both end in closeWithCancelResult, which needs
 * the activity cached in onActivityCreated. The switch button sets no result here and hands over
 * to OneKeySwitchFragment.
 */
package com.ss.union.login.sdk.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.union.gamecommon.util.CallbackUtil;
import com.ss.union.gamecommon.util.ResourceUtil;
import com.ss.union.login.sdk.login.onekey.impl.OneKeySwitchFragment;
import com.ss.union.login.sdk.result.LGAccountSwitchResult;
import com.ss.union.login.sdk.util.EventReporter;

public class SwitchUserWarningFragment extends AbsMobileFragment implements CallbackUtil.OnResultListener {
    private Activity activity;

    private ImageView closeButton;
    private TextView switchButton;
    private TextView unSwitchButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reported from onCreate, so it fires each time the fragment is created, before any view
        // exists.
        EventReporter.reportEvent("Light_GAME", "window_show", "show_guest_switch_window");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(ResourceUtil.getInstance().getResourceId("layout", "lg_tt_ss_switch_visitor_warning"), container, false);

        closeButton = rootView.findViewById(ResourceUtil.getInstance().getResourceId("id", "btn_close"));
        switchButton = rootView.findViewById(ResourceUtil.getInstance().getResourceId("id", "btn_switch"));
        unSwitchButton = rootView.findViewById(ResourceUtil.getInstance().getResourceId("id", "btn_un_switch"));

        setClickListeners();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        if (activity == null) return;
    }


    private void setClickListeners() {

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventReporter.reportEvent("Light_GAME", "click_button", "close_guest_switch_window");
                // Closing gives the same result as choosing not to switch; only the reported event
                // differs.
                closeWithCancelResult();
            }
        });

        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventReporter.reportEvent("Light_GAME", "click_button", "click_guest_confirm_switch");
                // No result is set here; the switch flow continues in the replacing fragment.
                replaceFragment(OneKeySwitchFragment.newInstance());
            }
        });

        unSwitchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventReporter.reportEvent("Light_GAME", "click_button", "click_guest_cancel_switch");
                closeWithCancelResult();
            }
        });

    }

    @Override
    public boolean onBackPressed() {
        // Always returns true and does nothing else.
        return true;
    }

    // Finishes the activity with a "switch cancelled" result
    private void closeWithCancelResult() {
        // Once finish() has run, isFinishing() is true, so repeated taps set the result and finish
        // at most once.
        if (!activity.isFinishing()) {
            Intent data = new Intent();
            // The error code and message come from the CANCEL_SWITCH result.
            data.putExtra("error_code", LGAccountSwitchResult.CANCEL_SWITCH.getError_code());
            data.putExtra("error_msg", LGAccountSwitchResult.CANCEL_SWITCH.getError_msg());
            // Tags the result with the flow it came from, "switch_account".
            data.putExtra("result_code", "switch_account");
            // RESULT_OK is used even though the switch was cancelled; the cancel is carried only
            // in the extras.
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        }
    }
}
