/*
 * Hosts a WebView with JavaScript on and loads the service URL with the game's app id. When a user
 * is signed in, it also adds that user's open id and token. Back first steps through the web
 * history, the close button leaves the page, and the WebView is destroyed when the view goes away.
 */
package com.ss.union.sdk.customer_system;

import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ss.union.game.sdk.GameSdkManager;
import com.ss.union.gamecommon.util.ResourceUtil;
import com.ss.union.login.sdk.ApiUrls;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.article.base.browser.webview.WebViewSettingsHelper;
import com.ss.union.sdk.base.dialog.BaseFragment;

/**
 * Customer service page: the service's web page on the SDK's server, opened with the game's app id
 * and the signed-in user.
 */
public class CustomerSystemFragment extends BaseFragment {

    private WebView webView;
    private View closeButton;

    public static CustomerSystemFragment newInstance(Bundle bundle) {
        CustomerSystemFragment fragment = new CustomerSystemFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtil.getInstance().getLayoutId("lg_fragment_customer_system");
    }

    @Override
    protected void initViews() {
        webView = findViewByName("lg_customer_system_webview");
        closeButton = findViewByName("lg_customer_system_close");
        WebViewSettingsHelper.with(getActivity()).setEnabled(true).apply(webView);
        // A plain WebViewClient keeps tapped links loading inside this WebView rather than handing
        // them to another app.
        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void loadContent() {
        Uri.Builder builder = Uri.parse(ApiUrls.getCustomerSystemUrl()).buildUpon()
                .appendQueryParameter("app_id", GameSdkManager.getInstance().getAppId());
        // AppData is asked about login only after it has been initialized. Otherwise the page
        // opens with just the app id.
        if (AppData.isInitialized() && AppData.getInstance().isLoggedIn()) {
            builder.appendQueryParameter("open_id", AppData.getInstance().getOpenId())
                    .appendQueryParameter("login_token", AppData.getInstance().getToken());
        }
        webView.loadUrl(builder.build().toString());
    }

    @Override
    protected void setListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePage();
            }
        });
    }

    @Override
    protected boolean canGoBack() {
        // Back walks the page history first.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        // With no history left, false is returned and BaseFragment handles back.
        return false;
    }

    @Override
    public void handleMsg(Message msg) {
    }

    @Override
    public void onDestroyView() {
        // Destroying and clearing the WebView here frees it along with the view. The null check in
        // canGoBack covers calls that come after this.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }
}
