/*
 * Builds its whole layout in code: a title, a scrolling text made from the config, two links, and
 * decline and agree buttons. Every showing and each button tap is reported through EventReporter.
 * The agree path goes through SdkInitializer and then finishes the host activity. The decline path
 * only reports and may background the task, leaving the fragment where it is.
 */
package com.ss.union.sdk.init.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ss.union.game.sdk.SdkInitializer;
import com.ss.union.gamecommon.LGConfig;
import com.ss.union.gamecommon.util.CallbackUtil;
import com.ss.union.login.sdk.ApiUrls;
import com.ss.union.login.sdk.util.EventReporter;
import com.ss.union.sdk.init.InitActivity;

/**
 * The privacy notice shown before first use, filled from the game's config. Agreeing is stored
 * and goes on to the permission request; declining sends the game to the background (unless
 * shouldMoveTaskToBack is off) and the notice stays until agreed. Back does not close it.
 */
public class PrivacyPolicyFragment extends Fragment implements CallbackUtil.OnResultListener {

    /**
     * Whether declining moves the game's task to the background. A deep link that waits for init
     * turns it off, so its page stays in front.
     */
    public static boolean shouldMoveTaskToBack = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reported on every view creation, so a recreated view counts as another showing.
        EventReporter.reportEvent("Light_GAME", "window_show", "privacy_policy_window");
        // 16 dp in pixels; for example, at density 2.0 this is 32 px.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(getActivity());
        title.setText("用户协议与隐私政策");
        title.setTextColor(Color.BLACK);
        title.setTextSize(18);
        title.setGravity(Gravity.CENTER);
        root.addView(title);

        ScrollView scrollView = new ScrollView(getActivity());
        TextView content = new TextView(getActivity());
        content.setTextColor(Color.DKGRAY);
        content.setTextSize(14);
        content.setPadding(0, padding, 0, padding);
        content.setText(buildContent());
        scrollView.addView(content);
        // Height 0 with weight 1 gives the text whatever space is left after the title, links and
        // buttons, so long text never pushes the buttons off screen.
        root.addView(scrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout links = new LinearLayout(getActivity());
        links.setGravity(Gravity.CENTER);
        // Each link opens its address through InitActivity.openBrowser when tapped.
        links.addView(createLink("《用户协议》", ApiUrls.getUserAgreementUrl()));
        links.addView(createLink("《服务条款》", ApiUrls.getUserServiceTermUrl()));
        root.addView(links);

        LinearLayout buttons = new LinearLayout(getActivity());
        buttons.setGravity(Gravity.CENTER);
        Button decline = new Button(getActivity());
        decline.setText("不同意");
        decline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventReporter.reportEvent("Light_GAME", "click_button", "privacy_policy_disagree");
                // Once the fragment is detached getActivity is null, and then only the event is
                // reported.
                if (shouldMoveTaskToBack && getActivity() != null) {
                    // moveTaskToBack(true) sends the whole task back, whichever activity is at its
                    // root.
                    getActivity().moveTaskToBack(true);
                }
            }
        });
        buttons.addView(decline);
        Button agree = new Button(getActivity());
        agree.setText("同意");
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventReporter.reportEvent("Light_GAME", "click_button", "privacy_policy_agree");
                SdkInitializer initializer = SdkInitializer.getInstance();
                // Without an SdkInitializer, agreement is neither stored nor followed by the
                // permission request, but the activity still finishes.
                if (initializer != null) {
                    initializer.setPrivacyAgreed();
                    initializer.requestPermissions();
                }
                // Finishing the host ends the notice, and this comes after the permission request
                // has been started.
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
        buttons.addView(agree);
        root.addView(buttons);
        return root;
    }

    private String buildContent() {
        // Without an initializer or config, the text holds only the greeting and the fixed notice,
        // with no app name or extra lines.
        LGConfig config = SdkInitializer.getInstance() != null ? SdkInitializer.getInstance().getConfig() : null;
        StringBuilder text = new StringBuilder("欢迎使用");
        // The app name, wrapped in title marks, is added only when it is set.
        if (config != null && !TextUtils.isEmpty(config.getAd_appName())) {
            text.append("《").append(config.getAd_appName()).append("》");
        }
        text.append("。在使用前，请阅读并同意用户协议与隐私政策。我们会在您同意后申请设备、存储与位置权限，用于账号登录、防沉迷与游戏服务。");
        if (config != null) {
            appendLine(text, "著作权人：", config.getAd_appCompanyName());
            appendLine(text, "开发者地址：", config.getAd_companyRegisterAddress());
            appendLine(text, "更新日期：", config.getAd_privacyUpdateTime());
            appendLine(text, "生效日期：", config.getAd_privacyValidTime());
        }
        return text.toString();
    }

    private static void appendLine(StringBuilder text, String label, String value) {
        // Empty or null values are skipped, so a label never appears without its value.
        if (!TextUtils.isEmpty(value)) {
            text.append("\n").append(label).append(value);
        }
    }

    private TextView createLink(String text, final String url) {
        TextView link = new TextView(getActivity());
        link.setText(text);
        link.setTextColor(Color.BLUE);
        // This padding is in raw pixels, not dp.
        link.setPadding(8, 8, 8, 8);
        link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InitActivity.openBrowser(getActivity(), url);
            }
        });
        return link;
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }
}
