/*
 * Page that lists SDK versions in a scrollable text view with a close button. Only the ad SDK
 * version is read at runtime from TTAdSdk. The other three lines are fixed strings. Views are
 * looked up by resource name, and the close button calls closePage.
 */
package com.ss.union.sdk.debug;

import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.ss.union.gamecommon.util.ResourceUtil;
import com.ss.union.sdk.base.dialog.BaseFragment;

public class SdkVersionFragment extends BaseFragment {

    public static SdkVersionFragment newInstance() {
        return new SdkVersionFragment();
    }

    /**
     * initViews sets these fields, and initData and setListeners dereference them, so those two
     * steps rely on initViews having run first.
     */
    View closeButton;
    TextView versionText;

    @Override
    protected int getLayoutId() {
        return ResourceUtil.getInstance().getLayoutResId("lg_fragment_sdk_version");
    }

    @Override
    protected void initViews() {
        closeButton = findViewByName("id_lg_fragment_sdk_version_close");
        versionText = (TextView) findViewByName("id_lg_fragment_sdk_version_content");
        // Lets the text scroll when the version list is taller than the view.
        versionText.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    @Override
    protected void initData() {
        // This is the only version queried live. The entries that follow are constant text and
        // change only by editing the code.
        String adVersion = TTAdSdk.getAdManager().getSDKVersion();
        String v1 = "穿山甲：" + adVersion;
        String deepConversion = "\n深度转化：5.3.0";
        String gps = "\n安全GPSDK：0.8.1";
        String push = "\nPush SDK：1.2.1.1";
        versionText.setText(v1 + deepConversion + gps + push);
    }

    /**
     * loadContent, release and handleMsg are empty, so this page loads nothing beyond initData and
     * handles no messages.
     */
    @Override
    protected void loadContent() {
    }

    @Override
    protected void setListeners() {
        closeButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closePage();
                    }
                }
        );
    }

    protected void release() {
    }

    @Override
    public void handleMsg(Message msg) {

    }
}
