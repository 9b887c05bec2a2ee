/*
 * Shows a blocking anti-addiction message chosen by an integer type from the arguments, defaulting
 * to 201. On confirm it reports the click and, if a global callback is registered, passes it a
 * result with exitApp true and a type-specific errno, then finishes the host activity. Back is
 * swallowed. If the fragment is destroyed without confirm having finished the activity, onDestroy
 * relaunches the same window through MobileActivity.startAntiAddi.
 */
package com.ss.union.login.sdk.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.union.gamecommon.util.CallbackUtil;
import com.ss.union.gamecommon.util.LogUtil;
import com.ss.union.gamecommon.util.ResourceUtil;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.realname.RealNameManager;
import com.ss.union.sdk.realname.callback.LGAntiAddictionGlobalCallback;
import com.ss.union.sdk.realname.report.RealNameLogger;
import com.ss.union.sdk.realname.result.LGAntiAddictionGlobalResult;

/**
 * 防沉迷Fragment
 */
public class AntiAddiFragment extends AbsMobileFragment implements CallbackUtil.OnResultListener {
    private int antiAddiType;
    private TextView messageView;

    private LGAntiAddictionGlobalResult result = new LGAntiAddictionGlobalResult();
    private Bundle arguments;
    /**
     * Set only by finishWindow. onDestroy reads it to tell a confirmed close apart from any other
     * destruction.
     */
    private boolean finished;
    private Activity activity;

    /**
     * Types 201, 203 and 204 count as minor windows; 202, 205, 206 and any other value do not.
     */
    private boolean isMinorType(int type) {
        boolean isType = false;

        if (201 == type ||
                203 == type ||
                204 == type) {
            isType = true;
        }

        return isType;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        arguments = getArguments();
        // Missing arguments, or arguments without a type, fall back to 201.
        antiAddiType = arguments != null ? arguments.getInt("type", 201) : 201;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtil.getInstance().getResId("layout", "lg_tt_ss_fragment_anti_addi_layout"), container, false);

        messageView = view.findViewById(ResourceUtil.getInstance().getResId("id", "msg_tv"));

        TextView confirmBtn = view.findViewById(ResourceUtil.getInstance().getResId("id", "confirm_btn"));

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LGAntiAddictionGlobalCallback callback = RealNameManager.getInstance().getAntiAddictionCallback();
                LogUtil.debug("AntiAddiFragment", "onTriggerAntiAddiction() callback:" + callback);

                RealNameLogger.reportConfirmAntiAddictionClick(antiAddiType);

                if (callback != null) {
                    // The callback always receives exitApp set to true, along with the errno that
                    // showTypeMessage chose.
                    result.exitApp = true;
                    callback.onTriggerAntiAddiction(result);
                }

                finishWindow();

            }
        });

        // Runs before confirm can be tapped, so result already carries the errno. Types outside
        // 201 to 206 leave the layout's text and the result's errno unchanged.
        showTypeMessage();

        // The show event is logged only for minor types, and only when the login mode is not none.
        if (isMinorType(antiAddiType) && !AppData.getInstance().isLoginModeNone()) {
            RealNameLogger.reportRealNameShow("minor_window");
        }

        return view;

    }

    private void showTypeMessage() {
        // Mapping: 201 and 202 give errno -5002, 203 and 204 give -5001, 205 gives -5003, and 206
        // gives -5004.
        if (antiAddiType == 201) {
            messageView.setText(ResourceUtil.getInstance().getResId("string", "lg_tt_ss_anti_addi_real_name_teenager"));
            result.setErrno(-5002);
        } else if (antiAddiType == 202) {
            messageView.setText(ResourceUtil.getInstance().getResId("string", "lg_tt_ss_anti_addi_un_real_name_teenager"));
            result.setErrno(-5002);
        } else if (antiAddiType == 203) {
            messageView.setText(ResourceUtil.getInstance().getResId("string", "lg_tt_ss_anti_addi_holiday"));
            result.setErrno(-5001);
        } else if (antiAddiType == 204) {
            messageView.setText(ResourceUtil.getInstance().getResId("string", "lg_tt_ss_anti_addi_un_holiday"));
            result.setErrno(-5001);
        } else if (antiAddiType == 205) {
            messageView.setText(ResourceUtil.getInstance().getResId("string", "lg_tt_ss_anti_addi_create_guest_fail"));
            result.setErrno(-5003);
        } else if (antiAddiType == 206) {
            messageView.setText(ResourceUtil.getInstance().getResId("string", "lg_tt_ss_anti_addi_time_limited"));
            result.setErrno(-5004);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public boolean onBackPressed() {
        // 不能直接返回到游戏
        return true;
    }

    private void finishWindow() {
        // Without a host activity nothing is finished and finished stays false, so onDestroy would
        // relaunch the window.
        if (activity != null) {
            activity.finish();
            finished = true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any destroy not caused by confirm reopens the window with the same type on the
        // application context. Exceptions during the relaunch are ignored.
        if (!finished) {
            if (getActivity() != null) {
                try {
                    MobileActivity.startAntiAddi(getActivity().getApplication(), antiAddiType);
                } catch (Exception e) {

                }
            }
        }
        finished = false;
    }
}
