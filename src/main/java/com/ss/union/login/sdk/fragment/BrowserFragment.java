/*
 * Hosts a WebView page inside a fragment, with a title bar, a progress bar, a failure panel with a
 * reload button and an optional draggable back button. onCreate saves the activity's window style,
 * onDestroy restores it, and onCreateView and onActivityCreated build the views, set up the
 * WebView and load the URL passed in the arguments. The page and error callbacks switch between
 * the WebView and the failure panel through the shared flags loadFailed and reloading. Page script
 * can reach a JavaScript bridge that reports app and device details, but only to the opened host
 * or its redirect target. The same bridge also opens apps, downloads and deep links.
 */
package com.ss.union.login.sdk.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.IOaidObserver;
import com.ss.union.game.sdk.GameSdkManager;
import com.ss.union.gamecommon.util.CallbackUtil;
import com.ss.union.gamecommon.util.LogUtil;
import com.ss.union.gamecommon.util.MiuiUtils;
import com.ss.union.gamecommon.util.ResourceUtil;
import com.ss.union.gamecommon.util.ScreenUtil;
import com.ss.union.gamecommon.util.StatusBarUtil;
import com.ss.union.gamecommon.util.ToastUtil;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.article.base.app.AppUtil2;
import com.ss.union.sdk.article.base.browser.webview.WebViewSettingsHelper;
import com.ss.union.sdk.article.base.download.DownloadHandler;
import com.ss.union.sdk.common.device.DeviceInfo;
import com.ss.union.sdk.views.DragView;
import com.ss.union.webview.ProxyWebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

public class BrowserFragment extends AbsMobileFragment implements CallbackUtil.OnResultListener {

    private WebView webView;
    private TextView pageTitleView;
    /**
     * Set by the reload button so that onPageStarted keeps the failure panel in place; cleared
     * again only when a load fails.
     */
    boolean reloading = false;
    private Activity activity;
    /**
     * When set, the fragment runs in "main page" mode: a draggable back button is shown, the
     * status bar uses the dark style and the progress bar stays hidden.
     */
    private String mainPage;
    /** The host of the page shown, which the bridge's script runs in. */
    private volatile String pageHost;
    private DragView dragView;
    private View backView;

    /**
     * True from a main-frame load error until the user taps reload or a new non-reload navigation
     * starts; while it is true, onPageFinished leaves the WebView hidden.
     */
    boolean loadFailed = false;
    private LinearLayout failLayout;
    private Button reloadButton;
    private ProgressBar progressBar;
    private WindowStyle windowStyle;
    /**
     * Runs the OAID lookup retries of the JavaScript bridge.
     */
    private Handler handler = new Handler();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments may be missing here; onActivityCreated and isOpenedHost read them later
        // without a null check.
        Bundle bundle = getArguments();
        if (null != bundle) {
            mainPage = bundle.getString("extra_micro_main_page");
        }

        try {
            // Must run before the status bar is restyled below, so that the captured style is the
            // one from before this fragment opened.
            saveWindowStyle();
        } catch (Throwable throwable) {
        }
        //设置状态栏样式
        try {
            // With no main page the status bar is plain white; otherwise it gets the black style
            // with the third argument set.
            if (TextUtils.isEmpty(mainPage)) {
                StatusBarUtil.setStatusBarColor(getActivity(), Color.WHITE);
            } else {
                StatusBarUtil.setStatusBarStyle(getActivity(), Color.BLACK, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存打开前的窗口样式
     */
    private void saveWindowStyle() {
        // If there is no activity or window, windowStyle stays null and restoreWindowStyle later
        // does nothing.
        if (getActivity() != null && getActivity().getWindow() != null) {
            Window window = getActivity().getWindow();
            int windowFlags = window.getAttributes().flags;
            int statusBarColor = Color.WHITE;
            // Before API 21 the status bar color cannot be read, so white is stored instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                statusBarColor = window.getStatusBarColor();
            }
            int systemUiVisibility = window.getDecorView().getSystemUiVisibility();

            //保存之前的窗口信息
            windowStyle = new BrowserFragment.WindowStyle(windowFlags, statusBarColor, systemUiVisibility);
        }
    }

    //还原该Activity被打开之前的窗口样式
    private void restoreWindowStyle() {
        if (null != windowStyle) {
            Activity activity = getActivity();
            // A finishing or destroyed activity is left alone, because its window is going away
            // anyway.
            if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
                return;
            }
            Window window = getActivity().getWindow();
            int flags = window.getAttributes().flags;
            // Every current flag is cleared before the saved ones are added back, so flags added
            // while this page was shown do not survive; doing it the other way round would wipe
            // the restored flags.
            window.clearFlags(flags);
            window.addFlags(windowStyle.windowFlags);
            window.getDecorView().setSystemUiVisibility(windowStyle.uiVisibility);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(windowStyle.statusBarColor);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            restoreWindowStyle();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建布局
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Layout and view ids are looked up by name at runtime through ResourceUtil, not through
        // generated R constants.
        final View rootView = inflater.inflate(ResourceUtil.getInstance().getResId("layout", "lg_tt_ss_browser_fragment_layout"), container, false);
        webView = rootView.findViewById(ResourceUtil.getInstance().getResId("id", "ss_webview"));
        pageTitleView = rootView.findViewById(ResourceUtil.getInstance().getResId("id", "title"));
        backView = rootView.findViewById(ResourceUtil.getInstance().getResId("id", "lg_rl_back"));
        failLayout = rootView.findViewById(ResourceUtil.getInstance().getResId("id", "ll_loading_fail"));
        reloadButton = rootView.findViewById(ResourceUtil.getInstance().getResId("id", "btn_reload"));
        progressBar = rootView.findViewById(ResourceUtil.getInstance().getResId("id", "progress_bar"));

        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marking a reload and clearing the failure first lets onPageFinished show the
                // page again, and stops onPageStarted from treating this as a fresh navigation.
                reloading = true;
                loadFailed = false;
                webView.reload();
                showWebView();
            }
        });
        // Applies the status-bar offset once the views are inflated.
        adjustTopMargin(rootView);

        return rootView;
    }

    /**
     * 布局顶部被状态栏遮挡时，调整顶部边距
     *
     * @param rootView
     */
    private void adjustTopMargin(final View rootView) {
        try {
            // Only below API 23: if the root view starts above the bottom of the status bar, the
            // top bar is pushed down by the difference. For example, a status bar of 63 px and a
            // root at y = 0 give topMargin 63.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                int[] location = new int[2];
                rootView.getLocationOnScreen(location);
                Log.d("location:", "" + location[1]);
                int statusBarHeight = ScreenUtil.getStatusBarHeight(getActivity());
                //如果y坐标小于状态栏高度，则下移顶部布局
                if (location[1] < statusBarHeight) {
                    View topView = rootView.findViewById(ResourceUtil.getInstance().getResId("id", "ll_top"));

                    // The margin can only be set when the parent layout gives the top bar margin
                    // parameters; otherwise nothing changes.
                    if (topView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) topView.getLayoutParams();
                        // The difference is always positive here, since this branch runs only when
                        // location[1] is smaller than the status bar height.
                        int diff = statusBarHeight - location[1];
                        marginLayoutParams.topMargin = diff;
                        topView.setLayoutParams(marginLayoutParams);
                    }


                }
            }
        } catch (Exception e) {

        }

    }

    /**
     * 网页可后退时后退，否则弹出当前页面
     */
    protected void handleBack() {
        try {

            hideKeyboard(backView);
            // The page history is used first, and the fragment is popped only when the WebView
            // cannot go back. If the back stack is empty, the press does nothing.
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            } else if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                // The drag view is released before the pop so that it does not outlive the page it
                // controls.
                if (null != dragView) {
                    dragView.release();
                }
                getActivity().getSupportFragmentManager().popBackStack();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @TargetApi(19)
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Kept so that the bridge, the drag view and the download listener can use the activity.
        activity = getActivity();
        if (activity != null) {
            Bundle bundle = getArguments();
            String url = bundle.getString("extra_url");
            String title = bundle.getString("extra_title");
            // Hides the whole top bar, not just the title text.
            boolean hideTitle = bundle.getBoolean("extra_hide_title_layout", false);
            if (!TextUtils.isEmpty(title)) {
                pageTitleView.setText(title);
            }
            if (hideTitle) {
                topLayout.setVisibility(View.GONE);
            }

            // The WebView is configured, including its clients and the bridge, before the first
            // load so that no callback is missed.
            setupWebView();
            if (!TextUtils.isEmpty(url)) {
                // pageHost is set before loading so that bridge calls made before onPageStarted
                // are already checked against the right host.
                pageHost = Uri.parse(url).getHost();
                webView.loadUrl(url);
            }


            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleBack();
                }
            });

            if (!TextUtils.isEmpty(mainPage)) {

                // The drag view is built when the main thread's queue first goes idle, after the
                // current layout work has finished.
                Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                    @Override
                    public boolean queueIdle() {
                        showDragView(mainPage);
                        // Returning false removes the idle handler, so the drag view is created at
                        // most once from here.
                        return false;
                    }
                });

            }

        }
    }


    /**
     * Whether the host is that of the page the app opened, or of the page that the validate page
     * forwards to (its redirect_url); pages reached from there get no account or device ids.
     */
    private boolean isOpenedHost(String host) {
        // Reads extra_url again from the arguments. An empty or missing URL gives a null host, so
        // no page qualifies.
        Uri opened = Uri.parse(getArguments().getString("extra_url", ""));
        // Query parameters can only be read from hierarchical URIs; the check avoids an exception
        // on opaque ones such as a "mailto:" address.
        String forwardedTo = opened.isHierarchical() ? opened.getQueryParameter("redirect_url") : null;
        // If the opened page has host A and its redirect_url points at host B, only A and B pass.
        // A null host never passes.
        return host != null && (host.equals(opened.getHost())
                || forwardedTo != null && host.equals(Uri.parse(forwardedTo).getHost()));
    }

    @SuppressLint("ClickableViewAccessibility")
    private void showDragView(String page) {
        // The drag view is created only once; later calls keep the existing one.
        if (null == dragView) {
            dragView = new DragView(activity, null, page);
            dragView.setmBackClick(new DragView.onBackClick() {
                @Override
                public void onClick() {
                    handleBack();
                }
            });
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        // The shared helper applies its settings first, and the specific settings below then
        // override or add to them.
        WebViewSettingsHelper.with(getActivity()).setEnabled(true).apply(webView);

        WebSettings settings = webView.getSettings();
        try {
            settings.setJavaScriptEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From API 21, lets an HTTPS page load some HTTP content under the WebView's
            // compatibility rules.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        String userAgent = webView.getSettings().getUserAgentString();
        // Adds a suffix to the default user agent so that pages can tell they are running inside
        // this SDK.
        webView.getSettings().setUserAgentString(userAgent + ";" + "/android_ohayoo_sdk");

        webView.setWebViewClient(new BrowserWebViewClient());
        webView.setWebChromeClient(new BrowserChromeClient());
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Downloads go to the public Downloads folder, and the current page URL is passed
                // along with the server's headers.
                DownloadHandler.startDownload(activity, url, "/" + Environment.DIRECTORY_DOWNLOADS, userAgent, contentDisposition, mimetype, webView.getUrl());
            }
        });
        // Page script reaches the bridge under the global name game_js_obj.
        webView.addJavascriptInterface(new JsBridge(), "game_js_obj");
    }

    class BrowserWebViewClient extends ProxyWebViewClient {

        @Override
        public void onLoadResource(WebView view, String url) {
            LogUtil.verbose("BrowserFragment", "onLoadResource " + url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtil.verbose("BrowserFragment", "shouldOverrideUrlLoading " + url);
            // Returning false lets the WebView itself load every navigation, so links stay inside
            // this page view.
            return false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            LogUtil.error("BrowserFragment", "errorCode: " + errorCode + " description: " + description + "failingUrl: " + failingUrl);
            // Below API 23 only this legacy overload reports errors, so it shows the failure
            // panel. From 23 on, the request-based overload below does that instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                showLoadError();
            }
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Only main-frame failures count, so a failing image or script does not hide a page
            // that loaded.
            if (request.isForMainFrame()) {
                showLoadError();
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the load instead of continuing.
            handler.cancel();
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            if (LogUtil.isDebug()) {
                LogUtil.debug("BrowserFragment", "doUpdateVisitedHistory " + view.getUrl() + " " + url + " " + isReload);
            }
            super.doUpdateVisitedHistory(view, url, isReload);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            LogUtil.debug("BrowserFragment", "onPageFinished:" + url);
            super.onPageFinished(view, url);
            // After a failed load the failure panel stays up; only a clean finish brings the
            // WebView back.
            if (!loadFailed) {
                failLayout.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            LogUtil.debug("BrowserFragment", "onPageStarted " + url);
            // Updated for every navigation so that the bridge's host check follows the page
            // actually being shown.
            pageHost = Uri.parse(url).getHost();
            // The progress bar is shown only when there is no main page.
            if (TextUtils.isEmpty(mainPage)) {
                progressBar.setVisibility(View.VISIBLE);
            }
            // A navigation that the reload button did not start clears an old failure, so the next
            // onPageFinished can show the page.
            if (failLayout.getVisibility() == View.VISIBLE && !reloading) {
                failLayout.setVisibility(View.GONE);
                loadFailed = false;
            }
        }
    }

    class BrowserChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            LogUtil.verbose("BrowserFragment", "onProgressChanged:" + newProgress);
            updateProgress(newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // The page title is written only when the page reports one; a null title keeps the
            // current text.
            if (titleView != null && title != null) {
                titleView.setText(title);
            }
        }

    }

    /**
     * Set by showLoadError and cleared when the WebView handles a back press.
     */
    private boolean webBackPending = true;

    @Override
    public boolean onBackPressed() {
        // Returns true, meaning the press is consumed, only when the page history can go back;
        // otherwise the caller handles the press.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            webBackPending = false;
            return true;
        }
        return false;
    }


    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before reloading, so each request causes one reload even if onResume
        // runs again.
        if (reloadPending) {
            reloadPending = false;
            try {
                if (webView != null) {
                    webView.reload();
                }
            } catch (Throwable throwable) {
            }
        }
    }


    /**
     * Static, so it is shared by every instance; the first BrowserFragment that resumes after it
     * is set does the reload and clears it for all the others.
     */
    public static boolean reloadPending = false;

    private void showWebView() {
        webView.setVisibility(View.VISIBLE);
        // Same rule as in onPageStarted: the progress bar appears only when there is no main page.
        if (TextUtils.isEmpty(mainPage)) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void showLoadError() {
        // The WebView is swapped for the failure panel, and the drag view is made visible so that
        // the user can still leave the page.
        webBackPending = true;
        webView.setVisibility(View.GONE);
        failLayout.setVisibility(View.VISIBLE);
        if (null != dragView) {
            dragView.setVisibility(View.VISIBLE);
        }
        reloading = false;
        // These flags are what onPageFinished and onPageStarted check to keep the failure panel up
        // until the next reload or navigation.
        loadFailed = true;
    }

    private void updateProgress(int progress) {
        // The value is written only when the bar is in use, but any value of 100 or more hides it
        // in either mode.
        if (TextUtils.isEmpty(mainPage)) {
            progressBar.setProgress(progress);
        }
        if (progress >= 100) {
            progressBar.setVisibility(View.GONE);
        }
    }

    private class JsBridge {

        /**
         * Built once in the constructor. It stays null if there was no activity then, which makes
         * getAppInfo return an empty string.
         */
        private JSONObject appInfo;

        /**
         * Extra OAID attempts allowed after the first one, so there are at most four in all.
         */
        private int retryCount = 3;

        /**
         * Registers an observer for the OAID. On an empty result the task posts itself again 500
         * ms later until retryCount reaches zero; for example, with three empty results in a row,
         * the last attempt starts about 1.5 s after the first callback.
         */
        private Runnable oaidRetryTask = new Runnable() {
            @Override
            public void run() {
                AppLog.setOaidObserver(new IOaidObserver() {
                    @Override
                    public void onOaidLoaded(Oaid oaidInfo) {
                        // A loaded id is written into appInfo, so later getAppInfo calls include
                        // it because the JSON string is built on each call.
                        if (oaidInfo != null && !TextUtils.isEmpty(oaidInfo.id)) {
                            try {
                                appInfo.put("oaid", oaidInfo.id);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if (retryCount > 0) {
                            retryCount--;
                            // Each retry registers a new observer through the same task.
                            handler.postDelayed(oaidRetryTask, 500);
                        }
                    }
                });
            }
        };

        public JsBridge() {
            Context context = BrowserFragment.this.getActivity();
            // Without an activity the constructor returns early, so appInfo stays null and the
            // OAID lookup never starts.
            if (context == null) {
                return;
            }
            GameSdkManager gameSdkManager = GameSdkManager.getInstance();
            DeviceInfo deviceInfo = DeviceInfo.getInstance(gameSdkManager.getContext());
            AppData appData = AppData.getInstance();
            String openId = appData.getOpenId();
            String did = AppLog.getDid();
            String token = appData.getToken();

            // All values are gathered in one try block. An exception partway through leaves only
            // the keys added before it, and the OAID lookup is still posted.
            appInfo = new JSONObject();
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                // Missing ids are sent as empty strings rather than left out, so page script
                // always finds these keys.
                appInfo.put("device_id", TextUtils.isEmpty(did) ? "" : did);
                appInfo.put("open_id", TextUtils.isEmpty(openId) ? "" : openId);
                appInfo.put("token", TextUtils.isEmpty(token) ? "" : token);
                appInfo.put("openudid", deviceInfo.openUdid);
                appInfo.put("sdk_version", gameSdkManager.getSdkVersion());
                appInfo.put("sdk_type", "lg_sdk");
                appInfo.put("account_type", AppData.getInstance().isLoginModeNone() ? "DEVICE" : "ACCOUNT");
                // The app's display name is added only when its label comes from a string
                // resource.
                if (packageInfo.applicationInfo != null && packageInfo.applicationInfo.labelRes > 0) {
                    appInfo.put("display_name", context.getString(packageInfo.applicationInfo.labelRes));
                }
                appInfo.put("os", "Android");
                appInfo.put("version_code", gameSdkManager.getVersionCode());
                appInfo.put("device_brand", Build.BRAND.toLowerCase());
                appInfo.put("device_model", Build.MODEL);
                appInfo.put("u_version_name", getVersionName(context));

                try {
                    String osVersion = Build.VERSION.RELEASE;
                    if (osVersion != null && osVersion.length() > 10) {
                        osVersion = osVersion.substring(0, 10);
                    }
                    appInfo.put("os_version", osVersion);
                } catch (Exception osVersionEx) {
                }

                try {
                    StringBuilder miuiVersionStringBuilder = new StringBuilder();
                    // The rom value is Build.VERSION.INCREMENTAL, prefixed with "MIUI-" when
                    // MiuiUtils.isMiui() reports true.
                    if (MiuiUtils.isMiui()) {
                        miuiVersionStringBuilder.append("MIUI-");
                    }
                    miuiVersionStringBuilder.append(Build.VERSION.INCREMENTAL);
                    appInfo.put("rom", miuiVersionStringBuilder.toString());

                } catch (Throwable e) {
                    //ignore
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
            // Started last, after appInfo exists, because the observer writes into it.
            handler.post(oaidRetryTask);
        }



        /**
         * Reads the version name of the fixed package named in the call, not of this app. If that
         * package is not installed, the exception is caught and an empty string is returned.
         */
        private String getVersionName(Context context) {
            String versionName = "";
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.bd.ad.game.union", 0);
                versionName = packageInfo.versionName;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return versionName;
        }

        @JavascriptInterface
        public String getAppInfo() {
            // Runs on the WebView's bridge thread, which is why pageHost is volatile. Pages whose
            // host fails isOpenedHost get an empty string instead of the ids.
            return appInfo == null || !isOpenedHost(pageHost) ? "" : appInfo.toString();
        }

        @JavascriptInterface
        public void closePage() {
            // Finishes the whole activity, not only this fragment.
            if (BrowserFragment.this.getActivity() != null) {
                BrowserFragment.this.getActivity().finish();
            }
        }

        @JavascriptInterface
        public boolean isAppInstalled(String pkg) {
            Context context = BrowserFragment.this.getActivity();
            // An empty or null package name is reported as not installed without asking the
            // system.
            if (context == null || TextUtils.isEmpty(pkg)) {
                return false;
            }
            return MiuiUtils.isAppInstalled(context, pkg);
        }

        @JavascriptInterface
        public void downloadApp(String jsonInfo) {
            FragmentActivity ctx = BrowserFragment.this.getActivity();
            if (ctx == null || TextUtils.isEmpty(jsonInfo)) {
                return;
            }
            String url = null;
            String name = null;
            String pkg = null;
            try {
                // Malformed JSON is logged and the three fields stay null, so the check below
                // returns without doing anything.
                JSONObject jsonObject = new JSONObject(jsonInfo);
                url = jsonObject.optString("download_url");
                name = jsonObject.optString("app_name");
                pkg = jsonObject.optString("pkg_name");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // All three fields are required, although only the URL and the app name are passed on.
            if (TextUtils.isEmpty(url) || TextUtils.isEmpty(name) || TextUtils.isEmpty(pkg)) {
                return;
            }
            AppUtil2.openUrl(url, name, ctx, true);
        }

        @JavascriptInterface
        public void launchApp(String pkg) {
            Activity ctx = BrowserFragment.this.getActivity();
            if (ctx ==  null) {
                return;
            }
            // isAppInstalled also rejects an empty package name. The toast is shown when the app
            // is missing or has no launch intent.
            if (isAppInstalled(pkg)) {
                Intent intent = MiuiUtils.getLaunchIntent(ctx, pkg);
                if (intent != null) {
                    ctx.startActivity(intent);
                    return;
                }

            }
            ToastUtil.showToast(ctx,"请下载app后继续前往");
        }


        @JavascriptInterface
        public void startDeeplink(String url) {
            Activity ctx = BrowserFragment.this.getActivity();
            if (ctx == null || TextUtils.isEmpty(url)) {
                return;
            }
            // Only URLs with this one scheme prefix are opened; anything else is ignored silently.
            if (url.startsWith("snssdk174592://")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    ctx.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @JavascriptInterface
        public void startDeeplinkForResult(String url) {
            Activity ctx = BrowserFragment.this.getActivity();
            if (ctx == null || TextUtils.isEmpty(url)) {
                return;
            }
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // The result goes to the activity's onActivityResult under this request code. A
                // missing handler app is caught and logged.
                ctx.startActivityForResult(intent, 10232);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void showBackBtn() {
            if (null != dragView) {
                // Bridge calls do not arrive on the UI thread, so the visibility change is posted
                // to the view.
                dragView.post(new Runnable() {
                    @Override
                    public void run() {
                        dragView.setVisibility(View.VISIBLE);
                    }
                });

            }
        }

        @JavascriptInterface
        public void hideBackBtn() {
            if (null != dragView) {
                // Posted to the view for the same reason as in showBackBtn.
                dragView.post(new Runnable() {
                    @Override
                    public void run() {
                        dragView.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    /**
     * The window flags, status bar color and system UI visibility from before this fragment
     * opened, kept so that onDestroy can put them back.
     */
    static class WindowStyle {
        public int statusBarColor;
        public int uiVisibility;
        public int windowFlags;

        /**
         * The parameters come in a different order from the fields: flags, then color, then
         * visibility.
         */
        public WindowStyle(int windowFlags, int statusBarColor, int uiVisibility) {
            this.statusBarColor = statusBarColor;
            this.uiVisibility = uiVisibility;
            this.windowFlags = windowFlags;
        }
    }
}
