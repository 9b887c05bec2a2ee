/*
 * Shows a two-choice dialog for real-name verification, where each button replaces this fragment
 * with another screen: one leads to the real-name auth screen and the other to a one-key bind
 * flow. onCreate reads the arguments once and sets isOuterInvoke. That flag picks the texts,
 * decides whether the close icon shows, and picks the analytics labels for the show event and for
 * each click. onViewCreated fills the views and reports that the chooser was shown.
 */
package com.ss.union.login.sdk.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.union.gamecommon.util.ResourceUtil;
import com.ss.union.gamecommon.util.CallbackUtil;
import com.ss.union.gamecommon.util.FragmentUtils;
import com.ss.union.login.sdk.login.onekey.impl.OneKeyBindFragment;
import com.ss.union.sdk.realname.report.RealNameLogger;

public class LgLoginRealNameSelectFragment extends AbsMobileFragment implements View.OnClickListener, CallbackUtil.OnResultListener {
    private TextView tvTitle;
    private TextView tvContent;
    private ImageView ivBack;
    private ImageView ivClose;
    private Button weaknessBtn;
    private Button enhanceBtn;

    /**
     * Set only in onCreate and read by every later step; it stays false when the fragment has no
     * arguments.
     */
    private boolean isOuterInvoke;

    /**
     * Arguments are attached only when a bundle is given. With null there are none, so
     * isOuterInvoke stays false and the inner variant is shown.
     */
    public static LgLoginRealNameSelectFragment newInstance(Bundle bundle) {
        LgLoginRealNameSelectFragment fragment = new LgLoginRealNameSelectFragment();
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // For example, a real_name_type of 108 gives the outer variant. Any other value, or a
            // missing key (read as 0), gives the inner one.
            isOuterInvoke = getArguments().getInt("real_name_type") == 108;
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtil.getInstance().getId("layout", "lg_fragment_sdk_common_dialog"), container, false);
        ivBack = view.findViewById(ResourceUtil.getInstance().getId("id", "lg_sdk_common_dialog_iv_back"));
        ivClose = view.findViewById(ResourceUtil.getInstance().getId("id", "lg_sdk_common_dialog_iv_close"));
        tvTitle = view.findViewById(ResourceUtil.getInstance().getId("id", "lg_sdk_common_dialog_tv_title"));
        tvContent = view.findViewById(ResourceUtil.getInstance().getId("id", "lg_sdk_common_dialog_tv_content"));
        weaknessBtn = view.findViewById(ResourceUtil.getInstance().getId("id", "lg_sdk_common_weakness_btn"));
        enhanceBtn = view.findViewById(ResourceUtil.getInstance().getId("id", "lg_sdk_common_enhance_btn"));
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        tvTitle.setText(ResourceUtil.getInstance().getString("lg_real_name_title"));
        enhanceBtn.setText(ResourceUtil.getInstance().getString("lg_login_and_real_name_dialog_to_login"));
        // The back icon is hidden in both variants. The close icon in the outer variant and the
        // two buttons are the only ways off this screen.
        ivBack.setVisibility(View.GONE);
        if (isOuterInvoke) {
            ivClose.setVisibility(View.VISIBLE);
            tvContent.setText(ResourceUtil.getInstance().getString("lg_login_and_real_name_dialog_description_outer_invoke"));
            weaknessBtn.setText(ResourceUtil.getInstance().getString("lg_login_and_real_name_dialog_continue_auth"));
        } else {
            ivClose.setVisibility(View.GONE);
            tvContent.setText(ResourceUtil.getInstance().getString("lg_login_and_real_name_dialog_description_inner_invoke"));
            weaknessBtn.setText(ResourceUtil.getInstance().getString("lg_login_and_real_name_dialog_to_auth"));
        }
        ivBack.setOnClickListener(this);
        ivClose.setOnClickListener(this);
        enhanceBtn.setOnClickListener(this);
        weaknessBtn.setOnClickListener(this);
        reportChooserShow();
    }


    @Override
    public boolean onBackPressed() {
        return true;
    }

    @Override
    public void onClick(View view) {
        if (view == ivClose) {
            closeChooser();
        } else if (view == weaknessBtn) {
            // The auth screen receives this fragment's own arguments bundle, changed in place, so
            // real_name_type and every other incoming key carry over to it.
            Bundle bundle = getArguments();
            bundle.putBoolean("show_back_btn", true);
            bundle.putString("key_page_from", "page_from_login_real_name_select");
            if (!isOuterInvoke) {
                // In the inner variant the auth screen is told to hide its close button; in the
                // outer variant the key is left as it came in.
                bundle.putBoolean("key_real_name_show_close_btn", false);
            }
            replaceFragment(LGRealNameAuthFragment.newInstance(bundle));
            RealNameLogger.reportRealNameShow(isOuterInvoke ? "realname_window_zhudong" : "realname_window_beidong");
        } else if (view == enhanceBtn && getActivity() != null) {
            // The bind flow gets a fresh bundle, so none of the incoming arguments reach it. Its
            // close button follows the same flag that shows this chooser's close icon.
            Bundle bundle = new Bundle();
            bundle.putInt("flow_type", 12);
            bundle.putBoolean("key_from_login_or_real_name", true);
            bundle.putBoolean("key_is_show_close_btn", isOuterInvoke);
            replaceFragment(FragmentUtils.withArguments(OneKeyBindFragment.newInstance(), bundle));
            RealNameLogger.reportRealNameShow(isOuterInvoke ? "realname_login_zhudong" : "realname_login_beidong");
        }
    }

    /**
     * Ends the whole hosting activity rather than popping the fragment; nothing happens if the
     * fragment is already detached.
     */
    private void closeChooser() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }


    private void reportChooserShow() {
        RealNameLogger.reportRealNameShow(isOuterInvoke ? "realname_chose_zhudong" : "realname_chose_beidong");
    }
}
