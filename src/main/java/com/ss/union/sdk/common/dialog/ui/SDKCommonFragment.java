/*
 * The title, text, button labels and which optional controls appear are all read in initData,
 * after initViews has found the views. The main button closes the page and then tells the
 * callback. The second button, the close icon and, when allowed, the back key share one path that
 * closes the page and reports the second button. The callback is set apart from the arguments and
 * may be absent, in which case taps only close the page.
 */
package com.ss.union.sdk.common.dialog.ui;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ss.union.gamecommon.util.ResourceUtil;
import com.ss.union.sdk.base.dialog.BaseFragment;
import com.ss.union.sdk.common.dialog.callback.CommonDialogCallback;

/**
 * The common dialog page (flow 4); its content comes from the arguments that
 * OperationDispatch.Launcher.showCommonDialog puts in.
 */
public class SDKCommonFragment extends BaseFragment {

    private CommonDialogCallback callback;
    private TextView titleView;
    private TextView descriptionView;
    private TextView enhanceButton;
    private TextView weaknessButton;
    private View closeButton;

    public static SDKCommonFragment newInstance(Bundle bundle) {
        SDKCommonFragment fragment = new SDKCommonFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setCallback(CommonDialogCallback callback) {
        this.callback = callback;
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtil.getInstance().getLayoutId("lg_fragment_sdk_common_dialog");
    }

    @Override
    protected void initViews() {
        titleView = findViewByName("lg_sdk_common_dialog_tv_title");
        descriptionView = findViewByName("lg_sdk_common_dialog_tv_content");
        enhanceButton = findViewByName("lg_sdk_common_enhance_btn");
        weaknessButton = findViewByName("lg_sdk_common_weakness_btn");
        closeButton = findViewByName("lg_sdk_common_dialog_iv_close");
        // The shared layout's back icon has no use here.
        findViewByName("lg_sdk_common_dialog_iv_back").setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        // Missing arguments read as an empty bundle, so every text is null and both optional
        // controls stay hidden.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        String title = args.getString("key_title");
        titleView.setText(title);
        // An empty or missing title hides the title view rather than leaving a blank line.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        descriptionView.setText(args.getString("key_description"));
        enhanceButton.setText(args.getString("key_enhance_btn_text"));
        weaknessButton.setText(args.getString("key_weakness_btn_text"));
        weaknessButton.setVisibility(args.getBoolean("key_weakness_btn_state") ? View.VISIBLE : View.GONE);
        closeButton.setVisibility(args.getBoolean("key_weakness_btn_close_state") ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void loadContent() {
    }

    @Override
    protected void setListeners() {
        enhanceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close is asked for before the callback runs, so whatever the callback opens
                // comes after this page's close.
                closePage();
                if (callback != null) {
                    callback.onEnhanceBtnClick();
                }
            }
        });
        View.OnClickListener weaknessClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onWeakness();
            }
        };
        weaknessButton.setOnClickListener(weaknessClick);
        // Giving the close icon the same handler makes closing count as a choice of the second
        // button.
        closeButton.setOnClickListener(weaknessClick);
    }

    private void onWeakness() {
        closePage();
        if (callback != null) {
            callback.onWeaknessBtnClick();
        }
    }

    /**
     * Returns true only when the back-state flag is set, after reporting the second button. When
     * it returns false, the back key is left to BaseFragment.
     */
    @Override
    protected boolean canGoBack() {
        Bundle args = getArguments();
        if (args != null && args.getBoolean("key_weakness_btn_back_state")) {
            onWeakness();
            return true;
        }
        return false;
    }

    @Override
    public void handleMsg(Message msg) {
    }
}
