/*
 * Shows a full-screen list of phone area codes and reports the choice back through an
 * AreaSelectListener. newInstance packs the areas, title and back-button flag into the fragment
 * arguments, onCreate reads them back, and initViews builds one tappable row per area. Every exit
 * path removes the fragment first and then calls onAreaSelected with a distinct pattern: a chosen
 * row passes (area, false, false), a tap on the content container passes (null, false, false),
 * back passes (null, true, false) and close passes (null, false, true). The listener must be set
 * before any of these run, or the choice is dropped.
 */
package com.ss.union.login.sdk.login.area;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ss.union.gamecommon.util.FragmentUtils;
import com.ss.union.gamecommon.util.ResourceUtil;
import com.ss.union.login.sdk.fragment.AbsMobileContainerFragment;
import com.ss.union.login.sdk.model.AreaInfo;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.article.base.app.AppUtil2;

import java.util.ArrayList;
import java.util.List;

public class AreaSelectFragment extends AbsMobileContainerFragment {
    /**
     * Holds the rows to show, in display order. It is replaced wholesale from the arguments in
     * onCreate, so the empty default only matters before then.
     */
    private List<AreaInfo> areas = new ArrayList<>();
    private String title = "";
    /**
     * Receives the outcome. The row and container taps set it to null after use, so a second tap
     * in the same view cycle reports nothing. Back and close leave it set.
     */
    private AreaSelectListener listener;

    /**
     * Only the serializable ArrayList is stored, under "key_areas". The title goes under
     * "key_title" and the back-button flag under "key_back"; readArguments and initViews read
     * these same keys.
     */
    public static AreaSelectFragment newInstance(String title, ArrayList<AreaInfo> areas, boolean showBack) {
        AreaSelectFragment result = new AreaSelectFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("key_areas", areas);
        arguments.putString("key_title", title);
        arguments.putBoolean("key_back", showBack);
        result.setArguments(arguments);
        return result;
    }

    public void setListener(AreaSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected String getLayoutName() {
        return "lg_tt_ss_login_area_select";
    }

    @Override
    protected void finishLogin() {
        // The fragment is removed before the listener runs, so the listener can show its own
        // screen without this one still on top.
        FragmentUtils.removeFragment(this);
        if (listener != null) {
            listener.onAreaSelected(null, false, true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments();
    }

    private void readArguments() {
        // Replaces the empty default list. If the arguments hold no "key_areas", this becomes null
        // and building the rows in initViews will throw.
        areas = (ArrayList<AreaInfo>) getArguments().getSerializable("key_areas");
        // The resource default applies only when "key_title" is missing or maps to null. An empty
        // title string is kept and shown as empty.
        title = getArguments().getString("key_title", getResString("lg_login_area_login_game"));
    }

    @Override
    protected void initViews() {
        super.initViews();
        LinearLayout areaListLayout = (LinearLayout) viewHolder("lg_ll_area_select_root").getView();
        View inputPhoneTip = findView("id_lg_tt_ss_login_area_select_privacy_container");
        // Without the default logo, the list and the privacy block get tighter top margins, for
        // example 1dp above the list and 11dp/26dp around the privacy block.
        if (!AppData.getInstance().isShowDefaultLogo()) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) areaListLayout.getLayoutParams();
            layoutParams.topMargin = AppUtil2.dp2px(getActivity(), 1.0f);
            areaListLayout.setLayoutParams(layoutParams);
            ViewGroup.MarginLayoutParams layoutParams1 = (ViewGroup.MarginLayoutParams) inputPhoneTip.getLayoutParams();
            layoutParams1.topMargin = AppUtil2.dp2px(getActivity(), 11.0f);
            layoutParams1.bottomMargin = AppUtil2.dp2px(getActivity(), 26.0f);
            inputPhoneTip.setLayoutParams(layoutParams1);
        }

        // titleView2 comes from the base class and may be absent in some layouts, hence the null
        // check.
        if (titleView2 != null) {
            titleView2.setText(title);
        }

        for (int i = 0; i < areas.size(); i++) {
            final AreaInfo area = areas.get(i);
            // Each row is inflated with the list as parent but not attached (false), so it gets
            // the list's layout params. It is added explicitly once filled in.
            View childView = LayoutInflater.from(getActivity())
                    .inflate(ResourceUtil.getInstance().getLayoutId("lg_tt_ss_area_item"), areaListLayout, false);
            TextView country = (TextView) childView.findViewById(ResourceUtil.getInstance().getIdentifier("id", "lg_area_tv_country"));
            TextView number = (TextView) childView.findViewById(ResourceUtil.getInstance().getIdentifier("id", "lg_area_tv_number"));
            View divide = childView.findViewById(ResourceUtil.getInstance().getIdentifier("id", "lg_area_divide_line"));
            country.setText(area.name);
            number.setText(area.areaCode);
            // Only the last row hides its divider. With four areas, rows 0 to 2 keep a line below
            // them and row 3 does not.
            if (i == areas.size() - 1){
                divide.setVisibility(View.GONE);
            }
            areaListLayout.addView(childView);
            childView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removal, analytics, then the callback: the same order finishLogin and goBack
                    // use.
                    FragmentUtils.removeFragment(AreaSelectFragment.this);
                    selectArea(area.areaCode);
                    if (listener != null) {
                        listener.onAreaSelected(area, false, false);
                        listener = null;
                    }
                }
            });
        }
        View contentLayout = viewHolder("lg_content_container").getView();
        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentUtils.removeFragment(AreaSelectFragment.this);
                if (listener != null) {
                    listener.onAreaSelected(null, false, false);
                    listener = null;
                }
            }
        });
        // Arguments are read again here rather than cached. A missing flag defaults to false,
        // which hides the back button.
        boolean useControl = getArguments().getBoolean("key_back", false);
        if (useControl) {
            backButton2.setVisibility(View.VISIBLE);
        } else {
            backButton2.setVisibility(View.GONE);
        }
    }

    private void selectArea(String which) {
        // Only the four listed codes map to a region name. Any other code, for example "+1", logs
        // "phone_area" with an empty region.
        String region = "";
        if (TextUtils.equals("+86", which)) {
            region = "china";
        } else if (TextUtils.equals("+886", which)) {
            region = "taiwan";
        } else if (TextUtils.equals("+852", which)) {
            region = "hongkong";
        } else if (TextUtils.equals("+853", which)) {
            region = "macao";
        }
        logEvent("phone_area", region);
    }

    @Override
    protected void goBack() {
        FragmentUtils.removeFragment(this);
        if (listener != null) {
            listener.onAreaSelected(null, true, false);
        }
    }
}
