/*
 * Shows one announcement from a list in a pop-up WebView. On close, a button click or back, it
 * either replaces itself with a new instance for the next index or finishes the host activity.
 * Arguments from newInstance hold the whole list and the index. onActivityCreated picks the entry,
 * chooses one of two layouts by notice type, wires the WebView and JS bridge, loads the notice
 * URL, stores the entry in the database and logs a show event. The web client switches between the
 * loading and retry views using the shared retrying and loadFailed flags, and pushes announcement
 * data into the page once the notice URL finishes loading. For update notices, a download is bound
 * under an id derived from the URL, started on the first update click and cancelled in onDestroy.
 */
package com.ss.union.login.sdk.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.applog.AppLog;
import com.ss.android.c.a.b.d;
import com.ss.android.c.a.d.e;
import com.ss.union.game.sdk.WebJsBridge;
import com.ss.union.gamecommon.util.CallbackUtil;
import com.ss.union.gamecommon.util.LogUtil;
import com.ss.union.gamecommon.util.ResourceUtil;
import com.ss.union.login.sdk.model.AnnounceInfo;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.article.base.app.AppUtil2;
import com.ss.union.sdk.article.base.browser.webview.WebViewSettingsHelper;
import com.ss.union.sdk.common.db.DatabaseHelper;
import com.ss.union.sdk.common.device.DeviceInfo;
import com.ss.union.sdk.download.DownloadManager2;
import com.ss.union.sdk.views.CircleWebview;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AnnouncementFragment extends AbsMobileFragment implements CallbackUtil.OnResultListener {
    public static final String TAG = AnnouncementFragment.class.getSimpleName();
    private Activity activity;
    protected WebJsBridge jsBridge;
    private View rootView3;
    /**
     * Derived in startDownloadFlow from the click URL's hash. It stays 0 for notices that bind no
     * download, and is passed to cancelDownload on destroy either way.
     */
    private long downloadId = 0;
    /**
     * Guards reportUpdateClick so the download call runs at most once per fragment instance,
     * however often the update button is tapped.
     */
    private boolean updateReported = false;
    /**
     * Last orientation handled by onConfigurationChanged. -1 matches no orientation value, so the
     * first configuration change always applies the resize.
     */
    private int orientation = -1;
    private RelativeLayout userAgreeBottomLayout;
    private View updateLayout;
    private View activityLayout;
    /**
     * Points at one of two WebViews in the same inflated layout, chosen by initActivityLayout or
     * initDialogLayout. It is null until startDownload runs and again after onDestroy.
     */
    private WebView webView;
    private TextView titleView3;
    private View closeView;
    private Button agreeButton;
    private ImageView agreeSwitch;
    private View loadingView;
    private View retryView;
    /**
     * Whole list shared along the chain of fragments. Each instance shows the entry at
     * currentIndex and hands the same list on with currentIndex + 1.
     */
    private ArrayList<AnnounceInfo> announceList;
    private int currentIndex;
    private AnnounceInfo currentAnnounce;

    /**
     * Agreement toggle state for the dialog layout. It starts as agreed and is logged as
     * error_code 0 (agreed) or 1 on authorize-window clicks.
     */
    private boolean agreeUserAgreement = true;

    /**
     * Set by the retry button so that onPageStarted leaves the retry view alone during the reload;
     * showRetry clears it again.
     */
    boolean retrying = false;
    /**
     * Set by showRetry so that onPageFinished does not hide the retry view after a failed load. It
     * is cleared by a retry tap or by a fresh load in onPageStarted.
     */
    boolean loadFailed = false;

    /**
     * 创建一个AnnouncementFragment
     */
    public static AnnouncementFragment newInstance(ArrayList<AnnounceInfo> list, int index) {
        // Packs the list and the index into the arguments, where onActivityCreated reads them
        // back.
        AnnouncementFragment fragment = new AnnouncementFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("announces", list);
        args.putInt("index", index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the title and the two alternative containers are looked up here. The WebView,
        // buttons, loading view and retry view are picked later, once the notice type is known.
        rootView3 = inflater.inflate(ResourceUtil.getInstance().getResId("layout", "lg_ss_fragment_announce_pop"), container, false);
        updateLayout = rootView3.findViewById(ResourceUtil.getInstance().getResId("id", "update_user_agree_ll"));
        activityLayout = rootView3.findViewById(ResourceUtil.getInstance().getResId("id", "activity_ll"));
        titleView3 = rootView3.findViewById(ResourceUtil.getInstance().getResId("id", "announce_title"));

        return rootView3;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        // Without a host activity, no views are wired and nothing loads.
        if(activity == null)
            return;

        Bundle data = getArguments();
        // A missing list closes the host activity at once.
        if(data == null || (ArrayList)data.getParcelableArrayList("announces") == null){
            finishActivity();
            return;
        }

        announceList = data.getParcelableArrayList("announces");
        currentIndex = data.getInt("index");
        // An empty list or a negative index leaves currentAnnounce null, and the next check turns
        // that into finishing the activity. An entry without a notice URL finishes it too.
        if(announceList.size() > 0 && currentIndex >= 0){
            currentAnnounce = announceList.get(currentIndex);
        }
        if(currentAnnounce == null || TextUtils.isEmpty(currentAnnounce.noticeCommonUrl)){
            finishActivity();
            return;
        }
        // Must run before loadUrl, because it selects and configures the webView that the next
        // line loads into.
        startDownload();

        webView.loadUrl(currentAnnounce.noticeCommonUrl);

        // Records the announcement in the local database before the show event is logged.
        DatabaseHelper.getInstance(getActivity()).insertAnnounce(currentAnnounce);

        reportEvent("window_show");
    }

    /**
     * Builds the UI for the current notice. Update notices get the dialog layout with update and
     * skip buttons. Announce notices get the rounded activity layout. Any other type gets the
     * dialog layout with the agree button and toggle. It then wires close and retry, sets the
     * title, configures the WebView, creates the JS bridge and finally binds the download.
     */
    private void startDownload(){
        if(currentAnnounce.noticeType == AnnounceInfo.AnnounceType.UPDATE_VERSION.code){
            initDialogLayout(true);
        } else if(currentAnnounce.noticeType == AnnounceInfo.AnnounceType.ANNOUNCE.code){
            initActivityLayout();
        }else{
            initDialogLayout(false);
        }

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is logged after showNextOrFinish, and still uses this fragment's
                // currentAnnounce for its type and ids.
                showNextOrFinish();
                reportEvent("window_close");
            }
        });

        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the flags before reload so the retry view is not cleared mid-retry, and so
                // a successful reload lets onPageFinished hide the loading and retry views.
                retrying = true;
                loadFailed = false;
                webView.reload();
                showLoading();
            }
        });

        titleView3.setText(currentAnnounce.title);
        setupWebView();

        // The bridge gets both the WebView and this fragment, so bytedance: URLs caught in
        // shouldOverrideUrlLoading can act on them. onDestroy clears both references.
        jsBridge = AppData.getInstance().createJsBridge(getActivity());
        jsBridge.setWebView(webView);
        jsBridge.setFragment(this);
        startDownloadFlow();
    }

    private void setupWebView() {
        // The shared settings helper is applied first; the line below then adjusts only the
        // mixed-content mode on top of it.
        WebViewSettingsHelper.with(getActivity()).setEnabled(true).apply(webView);
        WebSettings webSettings = webView.getSettings();

        // setMixedContentMode exists from API 21. Compatibility mode lets an HTTPS page load some
        // HTTP subresources.
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webView.setWebViewClient(new AnnouncementWebClient());
        webView.setWebChromeClient(new AnnouncementChromeClient());
    }

    /**
     * 初始化活动布局
     */
    private void initActivityLayout(){
        activityLayout.setVisibility(View.VISIBLE);
        updateLayout.setVisibility(View.GONE);
        // The cast requires the activity_webview view to be a CircleWebview. Its corner radius
        // comes from a dimen resource.
        webView = rootView3.findViewById(ResourceUtil.getInstance().getResId("id", "activity_webview"));
        ((CircleWebview)webView).setRadius(getResources().getDimensionPixelSize(ResourceUtil.getInstance().getResId("dimen", "lg_tt_ss_circle_webview_redius")));
        closeView = rootView3.findViewById(ResourceUtil.getInstance().getResId("id", "btn_activity_close"));

        loadingView = rootView3.findViewById(ResourceUtil.getInstance().getResId("id", "loading"));
        retryView = rootView3.findViewById(ResourceUtil.getInstance().getResId("id", "loading_retry"));
    }

    /**
     * With updateFlag true, it shows the update and skip buttons, hides the agreement row, and
     * sizes the container and WebView from update-specific dimens. With false, it shows the agree
     * button and the agreement toggle, using labels from the notice when they are present.
     */
    private void initDialogLayout(boolean updateFlag){
        activityLayout.setVisibility(View.GONE);
        updateLayout.setVisibility(View.VISIBLE);
        webView = rootView3.findViewById(ResourceUtil.getInstance().getResId("id", "webview"));
        closeView = rootView3.findViewById(ResourceUtil.getInstance().getResId("id", "announce_top_close"));
        Button update_btn = rootView3.findViewById(ResourceUtil.getInstance().getResId("id", "update_btn"));
        Button un_update_btn = rootView3.findViewById(ResourceUtil.getInstance().getResId("id", "un_update_btn"));
        userAgreeBottomLayout = rootView3.findViewById(ResourceUtil.getInstance().getResId("id", "user_agree_bottom_rl"));
        agreeButton = rootView3.findViewById(ResourceUtil.getInstance().getResId("id", "agree_btn"));
        LinearLayout agreeLayout = rootView3.findViewById(ResourceUtil.getInstance().getResId("id", "user_agreement_layout"));
        agreeSwitch = rootView3.findViewById(ResourceUtil.getInstance().getResId("id", "user_agreement_switch"));
        TextView agreeContent = rootView3.findViewById(ResourceUtil.getInstance().getResId("id", "user_agreement_tv"));
        loadingView = rootView3.findViewById(ResourceUtil.getInstance().getResId("id", "agree_loading"));
        retryView = rootView3.findViewById(ResourceUtil.getInstance().getResId("id", "agree_loading_retry"));

        if(updateFlag){
            update_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Order: the download starts first, then the fragment moves on, then the click
                    // is logged with this fragment's notice.
                    reportUpdateClick();
                    showNextOrFinish();
                    reportEvent("window_click");
                }
            });

            un_update_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showNextOrFinish();
                    // Declining is logged as a window_click that carries event_value non_download.
                    reportEventWithValue("window_click", "non_download");
                }
            });

            agreeLayout.setVisibility(View.GONE);
            agreeButton.setVisibility(View.GONE);

            update_btn.setVisibility(View.VISIBLE);
            un_update_btn.setVisibility(View.VISIBLE);

            LinearLayout.LayoutParams updateLayoutParams = (LinearLayout.LayoutParams) updateLayout.getLayoutParams();
            updateLayoutParams.width = getResources().getDimensionPixelSize(ResourceUtil.getInstance().getResId("dimen", "lg_tt_ss_announce_update_width"));
            updateLayout.setLayoutParams(updateLayoutParams);

            ViewGroup.LayoutParams params = webView.getLayoutParams();
            params.height = getResources().getDimensionPixelSize(ResourceUtil.getInstance().getResId("dimen", "lg_tt_ss_announce_update_webview_height"));
            webView.setLayoutParams(params);
        }else{
            // Keeps the layout's default label when the notice has no clickName.
            if(!TextUtils.isEmpty(currentAnnounce.clickName)){
                agreeButton.setText(currentAnnounce.clickName);
            }

            agreeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Agree moves on whatever the toggle shows. The toggle state appears only in
                    // the logged error_code.
                    showNextOrFinish();
                    reportEvent("window_click");
                }
            });

            agreeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Flips the shared flag and swaps the switch image to match.
                    // reportEventWithValue reads this flag.
                    agreeUserAgreement = !agreeUserAgreement;
                    if(agreeUserAgreement){
                        agreeSwitch.setImageResource(ResourceUtil.getInstance().getResId("drawable", "tt_ss_agree_user_agreement"));
                    }else{
                        agreeSwitch.setImageResource(ResourceUtil.getInstance().getResId("drawable", "tt_ss_deny_user_agreement"));
                    }
                }
            });

            agreeLayout.setVisibility(View.VISIBLE);

            // Keeps the layout's default agreement text when the notice has no dealName.
            if(!TextUtils.isEmpty(currentAnnounce.dealName)){
                agreeContent.setText(currentAnnounce.dealName);
            }

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Acts only when the orientation value actually changes. Sizes are re-read from dimension
        // resources, which can differ per orientation.
        if(orientation != newConfig.orientation){
            orientation = newConfig.orientation;

            // Only ANNOUNCE and USER_AGGREMENT notices are resized here. Update notices keep the
            // sizes set in initDialogLayout.
            if(currentAnnounce.noticeType == AnnounceInfo.AnnounceType.ANNOUNCE.code){
                LinearLayout.LayoutParams activityParam = (LinearLayout.LayoutParams)activityLayout.getLayoutParams();
                activityParam.height = getResources().getDimensionPixelSize(ResourceUtil.getInstance().getResId("dimen", "lg_tt_ss_announce_height"));
                activityParam.width = getResources().getDimensionPixelSize(ResourceUtil.getInstance().getResId("dimen", "lg_tt_ss_announce_agree_width"));

                activityLayout.setLayoutParams(activityParam);
            } else if(currentAnnounce.noticeType == AnnounceInfo.AnnounceType.USER_AGGREMENT.code){
                LinearLayout.LayoutParams updateLayoutParams = (LinearLayout.LayoutParams) updateLayout.getLayoutParams();
                updateLayoutParams.width = getResources().getDimensionPixelSize(ResourceUtil.getInstance().getResId("dimen", "lg_tt_ss_announce_agree_width"));
                updateLayout.setLayoutParams(updateLayoutParams);

                RelativeLayout.LayoutParams buttonParam = (RelativeLayout.LayoutParams)agreeButton.getLayoutParams();
                // The same dimen is used for both the left and the right margin.
                buttonParam.leftMargin = getResources().getDimensionPixelSize(ResourceUtil.getInstance().getResId("dimen", "lg_tt_ss_announce_agree_margin_left"));
                buttonParam.rightMargin = getResources().getDimensionPixelSize(ResourceUtil.getInstance().getResId("dimen", "lg_tt_ss_announce_agree_margin_left"));

                agreeButton.setLayoutParams(buttonParam);

                userAgreeBottomLayout.setPadding(userAgreeBottomLayout.getPaddingLeft(), userAgreeBottomLayout.getPaddingTop(), userAgreeBottomLayout.getPaddingRight(),
                        getResources().getDimensionPixelSize(ResourceUtil.getInstance().getResId("dimen", "lg_tt_ss_announce_agree_margin_bottom")));

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) webView.getLayoutParams();
                params.height = getResources().getDimensionPixelSize(ResourceUtil.getInstance().getResId("dimen", "lg_tt_ss_announce_agree_webveiw_height"));
                webView.setLayoutParams(params);
            }
        }
    }

    class AnnouncementWebClient extends WebViewClient{
        @Override
        public void onLoadResource(WebView webView, String s) {
            LogUtil.debug(TAG, "onLoadResource " + s);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtil.debug(TAG, "shouldOverrideUrlLoading " + url);
            // URLs that AppUtil2.isHttpUrl accepts stay in the WebView (false). Every other URL is
            // consumed (true): bytedance: URLs go to the JS bridge and the rest are dropped. Only
            // a parse failure falls through to false.
            if (AppUtil2.isHttpUrl(url)) {
                return false;
            }
            try {
                Uri uri = Uri.parse(url);
                if ("bytedance".equals(uri.getScheme())) {
                    if (jsBridge != null) {
                        try {
                            jsBridge.handleUri(uri);
                        } catch (Exception e) {
                            LogUtil.warn(TAG, "TTAndroidObj handleUri exception: " + e);
                        }
                    }
                    return true;
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }

        @Override
        public void onReceivedError(WebView webView, int code, String s, String s1) {
            LogUtil.error(TAG, "errorCode: " + code + " description: " + s + "failingUrl: " + s1);
            // From API 23 the request-based overload below makes the retry decision, so this one
            // shows retry only on older versions.
            if (Build.VERSION.SDK_INT < 23) {
                showRetry();
            }
        }

        @TargetApi(23)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            LogUtil.error(TAG, "onReceivedError: " + view.getUrl() + ",error:" + error.getErrorCode() + ",:" + error.getDescription() + ",url:" + view.getUrl() + ",:" + request.getUrl());
            // Only an error for the page's own URL shows retry. Failed subresources are just
            // logged.
            if (request.getUrl().toString().equals(view.getUrl())) {
                showRetry();
            }
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            // 证书无效时不继续加载
            sslErrorHandler.cancel();
        }

        @Override
        public void doUpdateVisitedHistory(WebView webView, String s, boolean b) {
            if (LogUtil.isDebugEnabled()) {
                LogUtil.verbose(TAG, "doUpdateVisitedHistory " + webView.getUrl() + " " + s + " " + b);
            }
            super.doUpdateVisitedHistory(webView, s, b);
        }

        @Override
        public void onPageFinished(WebView webView, String s) {
            // Notice data is pushed only when the notice URL itself finishes, not for other pages
            // loaded in the same view.
            if (s.equals(currentAnnounce.noticeCommonUrl)) {
                sendInfoToJs();
            }

            super.onPageFinished(webView, s);
            // After a failure the retry view stays visible. Otherwise the WebView is shown and the
            // loading and retry views are hidden.
            if (!loadFailed) {
                AnnouncementFragment.this.webView.setVisibility(View.VISIBLE);
                if (retryView != null) {
                    retryView.setVisibility(View.GONE);
                }
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
            }

        }

        @Override
        public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
            super.onPageStarted(webView, s, bitmap);
            if (loadingView != null) {
                loadingView.setVisibility(View.VISIBLE);
            }

            // A new load clears a retry view left over from an earlier failure, unless the retry
            // button started that load.
            if (retryView != null && retryView.getVisibility() == View.VISIBLE && !retrying) {
                retryView.setVisibility(View.GONE);
                loadFailed = false;
            }
        }


    }

    class AnnouncementChromeClient extends WebChromeClient{
        @Override
        public void onProgressChanged(WebView webView, int newProgress) {
            super.onProgressChanged(webView, newProgress);
            LogUtil.debug(TAG, "onProgressChanged:" + newProgress);
            // Forwarded so that reaching 100 percent hides the loading view, even before
            // onPageFinished runs.
            updateProgress(newProgress);
        }
    }

    private void showLoading() {
        // Keeps the WebView visible while the loading view covers the reload.
        webView.setVisibility(View.VISIBLE);
        if (retryView != null) {
            retryView.setVisibility(View.GONE);
        }

        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }

    }

    private void showRetry() {
        // Keeps the WebView visible under the retry view, and sets the flags so onPageFinished
        // leaves retry showing.
        webView.setVisibility(View.VISIBLE);
        if (retryView != null) {
            retryView.setVisibility(View.VISIBLE);
        }

        retrying = false;
        loadFailed = true;
    }

    private void updateProgress(int progress) {
        if (progress >= 100) {
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Null until onActivityCreated picks an entry.
     */
    public AnnounceInfo getCurrentAnnounce() {
        return currentAnnounce;
    }

    @Override
    public boolean onBackPressed() {
        // Back is always consumed. It logs window_back and then advances the same way close does.
        reportEvent("window_back");
        showNextOrFinish();
        return true;
    }

    public void showNextOrFinish() {
        // Example with 3 notices: indexes 0 and 1 replace this fragment with a new instance for
        // index + 1; index 2 finishes the host activity.
        if(currentIndex >= announceList.size() - 1){
            finishActivity();
        } else {
            replaceFragment(newInstance(announceList, currentIndex + 1));
        }
    }

    private void sendInfoToJs() {
        JSONObject jsonObject = new JSONObject();
        // A JSONException stops filling the later keys, but whatever was already added is still
        // sent.
        try {
            jsonObject.put("image", currentAnnounce.imageUrl);
            jsonObject.put("content", currentAnnounce.content);
            jsonObject.put("image_link", currentAnnounce.imageLink);
            jsonObject.put("image_last_link", currentAnnounce.imageLastLink);
            jsonObject.put("content_last_link", currentAnnounce.contentLastLink);
            jsonObject.put("bd_did", AppLog.getDid());
        } catch (JSONException e) {
            LogUtil.error(TAG, "JSONException:" + e.getMessage());
        }

        // The JSON text becomes the literal argument of the page's ToutiaoJSBridge.noticeInfo
        // call.
        String fullJs = "javascript:ToutiaoJSBridge.noticeInfo(" + jsonObject.toString() + ");";

        evaluateJs(fullJs);
    }

    private void evaluateJs(String js) {
        // evaluateJavascript exists from KITKAT. Older versions run the javascript: URL through
        // loadUrl, which returns no value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(js, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s1) {
                    logValue(s1);
                }

                public void logValue(String value) {
                    LogUtil.debug(TAG, "value:" + value);
                }
            });
        } else {
            webView.loadUrl(js);
        }
    }

    private void startDownloadFlow(){
        // Only update notices with both a click URL and a game package bind a download; for any
        // other notice, downloadId stays 0.
        if(currentAnnounce.noticeType != AnnounceInfo.AnnounceType.UPDATE_VERSION.code || TextUtils.isEmpty(currentAnnounce.clickUrl) || TextUtils.isEmpty(currentAnnounce.gamePkg)){
            return;
        }

        final String downloadUrl = currentAnnounce.clickUrl;
        String packageName = currentAnnounce.gamePkg;
        String appName = currentAnnounce.gameName;

        // Example: a URL whose hashCode is -42 gets downloadId 42. The same URL therefore always
        // maps to the same id, which reportUpdateClick and cancelDownload reuse.
        int hash = downloadUrl.hashCode();
        downloadId = hash >= 0 ? hash : -hash;

        d downloadListener = new d(){

            @Override
            public void onIdle() {
                LogUtil.debug(TAG, "onIdle");
            }

            @Override
            public void onDownloadStart(com.ss.android.c.a.b.c downloadModel, com.ss.android.c.a.b.a_2 downloadController) {
                LogUtil.debug(TAG, "DownloadListenerForBtn onDownloadStart");
            }

            @Override
            public void onDownloadActive(e shortInfo, int percent) {
                LogUtil.debug(TAG, "DownloadListenerForBtn onDownloadActive percent:" + percent);
            }

            @Override
            public void onDownloadPaused(e shortInfo, int percent) {
                LogUtil.debug(TAG, "DownloadListenerForBtn onDownloadPaused");
            }

            @Override
            public void onDownloadFailed(e shortInfo) {
                LogUtil.debug(TAG, "DownloadListenerForBtn onDownloadFailed");
            }

            @Override
            public void onInstalled(e shortInfo) {
                LogUtil.debug(TAG, "DownloadListenerForBtn onInstalled");
            }

            @Override
            public void onDownloadFinished(e shortInfo) {
                LogUtil.error(TAG, "DownloadListenerForBtn onDownloadFinished");
            }
        };


        // The bound listener only logs. The download itself starts in reportUpdateClick under the
        // same id.
        DownloadManager2.getInstance().bindDownload(activity, downloadId, downloadUrl, packageName, appName, null, downloadListener);
        DownloadManager2.getInstance().setCancelDialogEnabled(activity, true);
    }

    private void reportUpdateClick(){
        // Passes this notice's game id and notice id with the update_window label, the same label
        // reportEventWithValue logs for update notices.
        if(!updateReported){
            DownloadManager2.getInstance().download(activity, downloadId, currentAnnounce.gameId, -1, currentAnnounce.id, "update_window", "");
            updateReported = true;
        }
    }

    private void cancelDownload(){
        // Runs on every destroy, with downloadId 0 when no download was bound.
        DownloadManager2.getInstance().cancelDownload(downloadId);
    }

    private void reportEvent(String eventName){
        reportEventWithValue(eventName, "");
    }

    private void reportEventWithValue(String event, String value){
        JSONObject logInfo = new JSONObject();
        String eventTypeValue = "";
        // Example: a window_click on a USER_AGGREMENT notice with the toggle off logs error_code
        // 1, event_type_value authorize_window and the notice_id. Other types send no error_code,
        // and unrecognised types send an empty event_type_value.
        if(currentAnnounce.noticeType == AnnounceInfo.AnnounceType.ANNOUNCE.code){
            eventTypeValue = "activity_window";
        } else if(currentAnnounce.noticeType == AnnounceInfo.AnnounceType.UPDATE_VERSION.code){
            eventTypeValue = "update_window";
        } else if(currentAnnounce.noticeType == AnnounceInfo.AnnounceType.USER_AGGREMENT.code){
            eventTypeValue = "authorize_window";
        }

        try {
            if(event.equals("window_click") && eventTypeValue.equals("authorize_window")){
                logInfo.put("error_code", agreeUserAgreement ? 0 : 1);
            }
            logInfo.put("event_type_value", eventTypeValue);
            logInfo.put("notice_id", currentAnnounce.id);
            // The empty string passed by reportEvent means no event_value key is written.
            if(!TextUtils.isEmpty(value)){
                logInfo.put("event_value", value);
            }

        } catch (JSONException e) {
            LogUtil.debug(TAG, "JSONException:" + e.getMessage());
        }
        DeviceInfo.onEvent("Light_GAME", event, currentAnnounce.gameId, logInfo);
    }

    private void finishActivity(){
        // Skips finish when the activity is already finishing, so repeated calls from close, back
        // or failed setup do not finish it again.
        if(!activity.isFinishing()){
            activity.finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels the bound download under the stored id when this fragment is destroyed.
        cancelDownload();

        if (webView != null) {
            // Blank content is loaded and the history cleared before the WebView is detached and
            // destroyed. The bridge references are then cleared so the bridge no longer holds this
            // fragment or the destroyed view.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
            if (jsBridge != null) {
                jsBridge.setFragment(null);
                jsBridge.setWebView(null);
                jsBridge = null;
            }
        }
    }
}
