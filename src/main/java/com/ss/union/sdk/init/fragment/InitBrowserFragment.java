/*
 * Shows a web page in a WebView, with an optional title bar, a progress bar, and a failure panel
 * that has a reload button. onCreateView binds the views and the reload button. onActivityCreated
 * then reads the URL and title arguments, configures the WebView through initWebView, and starts
 * the load. After that, BrowserClient and ChromeClient callbacks drive the progress bar, the title
 * and the failure panel. The reload click, showError, onPageStarted and onPageFinished coordinate
 * through the two shared flags, reloadRequested and loadFailed. onDestroyView stops, destroys and
 * detaches the WebView.
 */
package com.ss.union.sdk.init.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ss.union.gamecommon.util.CallbackUtil;
import com.ss.union.gamecommon.util.ResourceUtil;
import com.ss.union.gamecommon.util.StatusBarUtil;
import com.ss.union.gamecommon.util.LogUtil;
import com.ss.union.sdk.article.base.browser.webview.WebViewSettingsHelper;

public class InitBrowserFragment extends Fragment implements CallbackUtil.OnResultListener {

    private WebView webView;
    private View topBar;
    private TextView titleView;
    private View backView;
    private LinearLayout failView;
    private Button reloadButton;
    private Activity activity;
    private ProgressBar progressBar;

    /**
     * Set by the reload button and cleared only in showError. While it is true, onPageStarted
     * leaves a visible failure panel alone, so only onPageFinished can hide it.
     */
    boolean reloadRequested = false;
    /**
     * Set only by showError and cleared on reload or a fresh navigation; while true,
     * onPageFinished leaves the error panel in place even though the failed page still reports
     * finishing.
     */
    boolean loadFailed      = false;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Paired with StatusBarUtil.reset in onDestroy. Any Throwable is swallowed so that
            // fragment creation carries on.
            StatusBarUtil.setColor(getActivity(), Color.BLACK,false);
        } catch (Throwable ignore) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            StatusBarUtil.reset(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // The layout and every view id are resolved by name at runtime through ResourceUtil, not
        // through compiled resource constants.
        View v = inflater.inflate(ResourceUtil.getInstance().getIdentifier("layout", "lg_tt_ss_init_browser"), container, false);
        webView = v.findViewById(ResourceUtil.getInstance().getIdentifier("id", "ss_webview"));
        topBar = v.findViewById(ResourceUtil.getInstance().getIdentifier("id", "ll_top"));
        titleView = v.findViewById(ResourceUtil.getInstance().getIdentifier("id", "title"));
        backView = v.findViewById(ResourceUtil.getInstance().getIdentifier("id", "lg_rl_back"));
        failView = v.findViewById(ResourceUtil.getInstance().getIdentifier("id", "ll_loading_fail"));
        reloadButton = v.findViewById(ResourceUtil.getInstance().getIdentifier("id", "btn_reload"));
        progressBar = v.findViewById(ResourceUtil.getInstance().getIdentifier("id", "progress_bar"));

        // loadFailed is cleared so that onPageFinished may hide the failure panel. reloadRequested
        // is set so that onPageStarted does not hide it before the reload has finished.
        // showContent brings back the WebView and the progress bar, which updateProgress hides at
        // 100.
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadRequested = true;
                loadFailed = false;
                webView.reload();
                showContent();
            }
        });
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // The WebView is stopped and destroyed first and only then detached from its parent.
            // Any Throwable during teardown is swallowed.
            webView.stopLoading();
            webView.clearView();
            webView.removeAllViews();
            webView.destroy();
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
        } catch (Throwable th) {
        }
    }

    /**
     * Backs out one level at a time. It goes back in the WebView history first, then pops the
     * fragment back stack, and only then finishes the activity cached in onActivityCreated.
     */
    protected void goBack() {
        try {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            } else {
                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getActivity().getSupportFragmentManager().popBackStack();
                } else {
                    activity.finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    @TargetApi(19)
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The activity is cached for goBack. An empty title keeps the layout's own text, and an
        // empty URL leaves the WebView blank. The title bar is hidden only when
        // extra_hide_title_layout is true.
        activity = getActivity();
        if (activity != null) {
            Bundle bundle = getArguments();
            String url = bundle.getString("extra_url");
            String title = bundle.getString("extra_title");
            boolean hideTitle = bundle.getBoolean("extra_hide_title_layout", false);
            if (!TextUtils.isEmpty(title)) {
                titleView.setText(title);
            }
            if (hideTitle) {
                topBar.setVisibility(View.GONE);
            }
            // Must run before loadUrl so that the settings, the user agent and both clients apply
            // to the first load.
            initWebView();
            if (!TextUtils.isEmpty(url)) {
                webView.loadUrl(url);
            }

            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBack();
                }
            });
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        // The shared helper's settings are applied first; JavaScript and mixed content are then
        // set on top of them.
        WebViewSettingsHelper.with(getActivity()).setEnabled(true).apply(webView);
        WebSettings settings = webView.getSettings();
        try {
            settings.setJavaScriptEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (Build.VERSION.SDK_INT >= 21) {
            // Compatibility mode blocks active http subresources such as scripts on an https page
            // on API 21 and later.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Appends a fixed suffix to the WebView's default user agent instead of replacing it.
        String agent = webView.getSettings().getUserAgentString();
        webView.getSettings().setUserAgentString(agent + ";/android_ohayoo_sdk");

        webView.setWebViewClient(new BrowserClient());
        webView.setWebChromeClient(new ChromeClient());
    }

    /**
     * Returns true only when the WebView used the back press to step back in its own history.
     * Otherwise it returns false and leaves the press to the caller.
     */
    @Override
    public boolean onBackPressed() {
        boolean interceptBack = false;
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            interceptBack = true;
        }
        return interceptBack;
    }

    class BrowserClient extends WebViewClient {

        @Override
        public void onLoadResource(WebView view, String url) {
            LogUtil.debug("BrowserFragment", "onLoadResource " + url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtil.debug("BrowserFragment", "shouldOverrideUrlLoading " + url);
            // Returning false lets the WebView load every link itself.
            return false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            LogUtil.error("BrowserFragment", "errorCode: " + errorCode + " description: " + description + "failingUrl: " + failingUrl);
            // On API 23 and later, super.onReceivedError in the request-based overload forwards
            // main-frame errors to this method. The version check keeps showError from running
            // twice there.
            if (Build.VERSION.SDK_INT < 23) {
                showError();
            }
        }

        @TargetApi(23)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Failures of subresources such as images or scripts are ignored. Only a failed main
            // document shows the failure panel.
            if (request.isForMainFrame()) {
                showError();
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // A certificate error cancels the load instead of proceeding.
            handler.cancel();
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            if (LogUtil.isDebugEnabled()) {
                LogUtil.verbose("BrowserFragment", "doUpdateVisitedHistory " + view.getUrl() + " " + url + " " + isReload);
            }
            super.doUpdateVisitedHistory(view, url, isReload);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            LogUtil.verbose("BrowserFragment", "onPageFinished:" + url);
            super.onPageFinished(view, url);
            if (!loadFailed) {
                failView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            LogUtil.verbose("BrowserFragment", "onPageStarted " + url);
            // A fresh navigation clears a leftover failure panel and its flag. During a reload the
            // panel stays until onPageFinished.
            if (failView.getVisibility() == View.VISIBLE && !reloadRequested) {
                failView.setVisibility(View.GONE);
                loadFailed = false;
            }
        }
    }

    class ChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            LogUtil.debug("BrowserFragment", "onProgressChanged:" + newProgress);
           updateProgress(newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // A page title, once received, replaces any title passed in the arguments.
            if (titleView != null && title != null) {
                titleView.setText(title);
            }
        }
    }

    /**
     * Leaves the failure panel as it is; onPageFinished decides whether it hides.
     */
    private void showContent() {
        webView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void showError() {
        webView.setVisibility(View.GONE);
        failView.setVisibility(View.VISIBLE);
        reloadRequested = false;
        loadFailed = true;
    }

    private void updateProgress(int progress) {
        progressBar.setProgress(progress);
        // Once hidden at 100, the bar shows again only through showContent.
        if (progress >= 100) {
            progressBar.setVisibility(View.GONE);
        }
    }

}
