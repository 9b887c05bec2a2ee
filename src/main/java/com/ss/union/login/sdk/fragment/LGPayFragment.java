package com.ss.union.login.sdk.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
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

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.ss.union.game.sdk.GameSdkManager;
import com.ss.union.gamecommon.net.HttpClientHolder;
import com.ss.union.gamecommon.util.ResourceUtil;
import com.ss.union.gamecommon.util.ScreenUtil;
import com.ss.union.gamecommon.util.ToastUtil;
import com.ss.union.gamecommon.util.CallbackUtil;
import com.ss.union.gamecommon.util.LogUtil;
import com.ss.union.login.sdk.ApiUrls;
import com.ss.union.login.sdk.util.EventReporter;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.article.base.app.AppUtil2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LGPayFragment extends AbsMobileFragment implements CallbackUtil.OnResultListener {

    /**
     * Read from the "extra_order" argument in onActivityCreated and sent as order_no by
     * orderQueryRunnable.
     */
    String orderNo;
    // 微信支付需要增加referer
    String referUrl;

    private Activity hostActivity;
    private WebView webView;
    private ProgressBar progressBar;
    private TextView titleView;
    private LinearLayout loadFailLayout;
    private Button reloadButton;
    /**
     * True from a reload click until the next failure; while it is set, onPageStarted leaves the
     * failure layout as it is.
     */
    boolean reloading = false;
    /**
     * Set by showLoadFailed and cleared by a reload click or a fresh page start; onPageFinished
     * only reveals the WebView while it is false.
     */
    boolean loadFailed = false;
    int payWay = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Setup failures are printed, not thrown, so the fragment still opens; onDestroy calls
            // the matching ScreenUtil.release.
            ScreenUtil.setup(getActivity(), -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        EventReporter.reportEvent("Light_GAME", "window_show", "cashier_desk_window");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout and every view id are resolved by name at run time, so a missing resource
        // name yields a bad id rather than a build error.
        View view = inflater.inflate(ResourceUtil.getInstance().getId("layout", "lg_tt_ss_browser_fragment_layout"), container, false);
        webView = (WebView) view.findViewById(ResourceUtil.getInstance().getId("id", "ss_webview"));
        titleView = (TextView) view.findViewById(ResourceUtil.getInstance().getId("id", "title"));
        loadFailLayout = (LinearLayout) view.findViewById(ResourceUtil.getInstance().getId("id", "ll_loading_fail"));
        reloadButton = (Button) view.findViewById(ResourceUtil.getInstance().getId("id", "btn_reload"));
        progressBar = (ProgressBar) view.findViewById(ResourceUtil.getInstance().getId("id", "progress_bar"));
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // reloading is set before reload() so the onPageStarted fired by the reload keeps
                // the failure layout visible until onPageFinished sees loadFailed cleared.
                reloading = true;
                loadFailed = false;
                webView.reload();
                showWebView();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("LGPayFragment", "onResume: the pay way --- " + payWay);
        if (payWay == 2) {
            new Thread(orderQueryRunnable).start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e("LGPayFragment", "onPause: ");
    }

    /**
     * Posts type CLIENT, app id, open id, token and order number to QUERY_ORDER_URL and reduces
     * the JSON reply to one PayResult. For example
     * {"message":"success","data":{"trade_status":"PAID"}} gives success, trade_status "WAIT"
     * gives failure 104 with "WAIT", and a non-success message with data {"error_code":5} gives
     * failure 5. An empty response only logs, so nothing is posted and the activity stays open.
     */
    private Runnable orderQueryRunnable = new Runnable() {
        @Override
        public void run() {
            List<com.ss.union.gamecommon.net.NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new com.ss.union.gamecommon.net.NameValuePair("type", "CLIENT"));
            nameValuePairs.add(new com.ss.union.gamecommon.net.NameValuePair("app_id", GameSdkManager.getInstance().getAppId()));
            nameValuePairs.add(new com.ss.union.gamecommon.net.NameValuePair("user_id", AppData.getInstance().getOpenId()));
            nameValuePairs.add(new com.ss.union.gamecommon.net.NameValuePair("token", AppData.getInstance().getToken()));
            nameValuePairs.add(new com.ss.union.gamecommon.net.NameValuePair("order_no", orderNo));
            try {
                String response = com.ss.union.gamecommon.net.HttpClientHolder.getInstance().execute(ApiUrls.QUERY_ORDER_URL, nameValuePairs);
                if (TextUtils.isEmpty(response)) {
                    Log.e("LGPayFragment", "run: response is null ");
                } else {
                    JSONObject object = new JSONObject(response);
                    String message = object.optString("message");
                    JSONObject data = object.optJSONObject("data");
                    if (!"success".equals(message)) {
                        // Defaults used when the failure reply carries no data object.
                        String error_msg = "创建订单接口请求失败,未获取到失败信息!";
                        int errCode = 102;
                        if (data != null) {
                            error_msg = data.optString("error_msg");
                            errCode = data.optInt("error_code");
                        }
                        notifyFailed(errCode, error_msg);
                    } else {
                        String trade_status = data.optString("trade_status");
                        // Any status other than exactly "PAID" is reported as code 104, which
                        // handleMsg treats as a user cancel.
                        if ("PAID".equals(trade_status)) {
                            notifyPaid();
                        } else {
                            notifyFailed(104, trade_status);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                notifyFailed(102, "订单查询结果解析出错:" + e.getMessage());
            } catch (Exception e) {
                notifyFailed(102, "订单查询接口请求出错:" + e.getMessage());
            }
        }

        // Both notify methods send a Message with what 2 carrying a PayResult; when messageHandler
        // is null the result is dropped and no activity result is set.
        private void notifyPaid() {
            if (messageHandler != null) {
                Message message = new Message();
                message.what = 2;
                PayResult payResult = new PayResult();
                payResult.success = true;
                message.obj = payResult;
                messageHandler.sendMessage(message);
            }
        }

        private void notifyFailed(int errorCode, String errorMsg) {
            if (messageHandler != null) {
                Message message = new Message();
                message.what = 2;
                PayResult payResult = new PayResult();
                payResult.success = false;
                payResult.errorCode = errorCode;
                payResult.errorMsg = errorMsg;
                message.obj = payResult;
                messageHandler.sendMessage(message);
            }
        }
    };

    public static LGPayFragment newInstance(String url, String order, String referUrl, String title) {
        Bundle b = new Bundle();
        if (!TextUtils.isEmpty(url)) {
            b.putString("extra_url", url);
        }
        if (!TextUtils.isEmpty(referUrl)) {
            b.putString("extra_refer", "http://www." + referUrl);
        }
        if (!TextUtils.isEmpty(order)) {
            b.putString("extra_order", order);
        }
        if (!TextUtils.isEmpty(title)) {
            b.putString("extra_title", title);
        }
        LGPayFragment fragment = new LGPayFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // All setup, including the WebView and the first load, is skipped when the fragment has no
        // activity; hostActivity is kept for the back handlers.
        hostActivity = getActivity();
        if (null != hostActivity) {
            Bundle bundle = getArguments();
            String url = bundle.getString("extra_url");
            orderNo = bundle.getString("extra_order");

            referUrl = bundle.getString("extra_refer");
            String title = bundle.getString("extra_title");
            if (!TextUtils.isEmpty(title)) {
                titleView.setText(title);
            }

            // Same cancel result as onBackPressed: error_code 104 with RESULT_CANCELED.
            if (backButton != null) {
                backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventReporter.reportEvent("Light_GAME", "click_button", "click_cancel_pay");
                        Intent intent = new Intent();
                        intent.putExtra("result_code", "result_pay");
                        intent.putExtra("error_code", 104);
                        intent.putExtra("error_msg", "用户点击返回按钮取消支付");
                        hostActivity.setResult(Activity.RESULT_CANCELED, intent);
                        hostActivity.finish();
                    }
                });
            }

            // The clients are installed before loadUrl so the first navigation already passes
            // through PayWebViewClient.
            setupWebView();

            if (!TextUtils.isEmpty(url)) {
                webView.loadUrl(url);
            }
        }
    }


    private void setupWebView() {
        // The shared helper's settings are applied first; mixed content is then allowed in
        // compatibility mode on API 21 and above.
        com.ss.union.sdk.article.base.browser.webview.WebViewSettingsHelper.with(getActivity()).setEnabled(true).apply(webView);
        WebSettings settings = webView.getSettings();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.setWebViewClient(new PayWebViewClient());
        webView.setWebChromeClient(new PayWebChromeClient());
    }

    /**
     * Reports the cancel, sets RESULT_CANCELED with error_code 104 and returns true after
     * finishing the activity.
     */
    @Override
    public boolean onBackPressed() {
        EventReporter.reportEvent("Light_GAME", "click_button", "click_cancel_pay");
        Intent intent = new Intent();
        intent.putExtra("result_code", "result_pay");
        intent.putExtra("error_code", 104);
        intent.putExtra("error_msg", "用户点击返回按钮取消支付");
        hostActivity.setResult(Activity.RESULT_CANCELED, intent);
        hostActivity.finish();
        return true;
    }


    /**
     * Messages are ignored once the activity is gone or finishing, so a late query result or
     * PayTask callback cannot set a second result. Every handled branch ends in setResult and
     * finish.
     */
    @Override
    public void handleMsg(Message msg) {
        FragmentActivity activity = getActivity();
        if (null == activity) {
            return;
        }
        if (activity.isFinishing()) {
            return;
        }
        Intent intent;
        switch (msg.what) {
            case 2: {
                // what 2 comes from orderQueryRunnable, so every result here is tagged pay_way 2.
                PayResult result = (PayResult) msg.obj;
                if (result.success) {
                    EventReporter.reportEventValueCode("Light_GAME", "pay_result", "client_pay_result", "success", 0);
                    intent = new Intent();
                    intent.putExtra("result_code", "result_pay");
                    intent.putExtra("error_code", 0);
                    intent.putExtra("error_msg", "PAID:支付成功");
                    intent.putExtra("pay_way", 2);
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                } else {
                    intent = new Intent();
                    String errorMsg = result.errorCode + ":" + result.errorMsg;
                    intent.putExtra("result_code", "result_pay");
                    // Code 104 (a non-PAID trade status) passes through as a cancel; any other
                    // code, including the server's own error_code, becomes 102 while the original
                    // survives in error_msg, e.g. 5 and "bad token" give error_code 102 and
                    // error_msg "5:bad token".
                    if (result.errorCode == 104) {
                        EventReporter.reportEventValue("Light_GAME", "click_button", "click_cancel_pay", result.errorMsg);
                        intent.putExtra("error_code", 104);
                    } else {
                        EventReporter.reportEventValueCode("Light_GAME", "pay_result", "client_pay_result", "fail", result.errorCode);
                        intent.putExtra("error_code", 102);
                    }
                    intent.putExtra("error_msg", errorMsg);
                    intent.putExtra("pay_way", 2);
                    activity.setResult(Activity.RESULT_CANCELED, intent);
                    activity.finish();
                }
                break;
            }
            case 1: {
                // what 1 comes from the PayTask callback. Result code 6001 becomes cancel 104,
                // 9000 becomes success 0, and anything else becomes 102 with the raw code as
                // error_msg. A null model sets no result and leaves the activity open.
                H5PayResultModel payResultModel = (H5PayResultModel) msg.obj;
                if (payResultModel != null) {
                    String resultCode = payResultModel.getResultCode();
                    if ("6001".equals(resultCode)) {
                        EventReporter.reportEventCode("Light_GAME", "click_button", "click_cancel_pay", 6001);
                        intent = new Intent();
                        intent.putExtra("result_code", "result_pay");
                        intent.putExtra("error_code", 104);
                        intent.putExtra("error_msg", "6001:用户中途取消");
                        intent.putExtra("pay_way", 1);
                        activity.setResult(Activity.RESULT_CANCELED, intent);
                        activity.finish();
                    } else if ("9000".equals(resultCode)) {
                        EventReporter.reportEventValueCode("Light_GAME", "pay_result", "client_pay_result", "success", 9000);
                        intent = new Intent();
                        intent.putExtra("result_code", "result_pay");
                        intent.putExtra("error_code", 0);
                        intent.putExtra("error_msg", "9000:支付成功");
                        intent.putExtra("pay_way", 1);
                        activity.setResult(Activity.RESULT_OK, intent);
                        activity.finish();
                    } else {
                        try {
                            // parseInt is guarded because the result code may be non-numeric; the
                            // result below is delivered either way.
                            EventReporter.reportEventValueCode("Light_GAME", "pay_result", "client_pay_result", "fail", Integer.parseInt(resultCode));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        intent = new Intent();
                        intent.putExtra("result_code", "result_pay");
                        intent.putExtra("error_code", 102);
                        intent.putExtra("error_msg", resultCode);
                        intent.putExtra("pay_way", 1);
                        activity.setResult(Activity.RESULT_CANCELED, intent);
                        activity.finish();
                    }
                }
                break;
            }
        }
    }

    /**
     * Makes the 4.4.3/4.4.4 redirect page load only once per fragment; later tenpay URLs on those
     * releases are left to the WebView.
     */
    boolean needsRedirect = true;

    class PayWebViewClient extends WebViewClient {

        @Override
        public void onLoadResource(WebView webView, String url) {
            LogUtil.v("LGPayFragment", "onLoadResource " + url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            Log.e("LGPayFragment", "shouldOverrideUrlLoading: url --" + url);

            if (url.startsWith("weixin://")) { //微信客户端唤起支付(如果已安装微信)
                // payWay is set before the install check, so resuming triggers the order query
                // even when no app was opened.
                payWay = 2;
                if (AppUtil2.isWeixinInstalled(getActivity())) {
                    try {
                        startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        ToastUtil.show(getActivity(), "尚未安装微信,请使用其他方式支付");
                    } catch (Exception e) {
                    }
                } else {
                    ToastUtil.show(getActivity(), "尚未安装微信,请使用其他方式支付");
                }
                return true;
            } else {
                boolean isIntercepted = new PayTask(getActivity()).payInterceptorWithUrl(url, true, new H5PayCallback() {
                    @Override
                    public void onPayResult(H5PayResultModel result) {
                        // 支付结果返回
                        if (messageHandler != null) {
                            Message.obtain(messageHandler, 1, result).sendToTarget();
                        }
                    }
                });
                if (isIntercepted) {
                    // Interception is only recorded here; the result itself arrives later through
                    // the callback above as a what 1 message.
                    payWay = 1;
                }
                if (url.startsWith("http") || url.startsWith("https")) {
                    if (url.contains("wx.tenpay.com")) {
                        if ("4.4.3".equals(Build.VERSION.RELEASE) || "4.4.4".equals(Build.VERSION.RELEASE)) { // 处理 4.4 上的bug
                            if (needsRedirect) {
                                String referClosedUrl = referUrl;
                                String newBody = "<script>window.location.href=" + JSONObject.quote(url).replace("<", "\\u003c") + ";</script>";
                                webView.loadDataWithBaseURL(referClosedUrl, newBody, "text/html", "utf-8", null);
                                needsRedirect = false;
                            }
                            // Returning false lets the WebView load the tenpay URL itself, both
                            // after the redirect page is queued and on later calls.
                            return false;
                        } else {
                            // 带上 Referer 重新加载
                            String ret = url;
                            // On other releases the tenpay URL is reloaded with referUrl as
                            // Referer, and returning true keeps the WebView from also loading it
                            // without the header.
                            Map<String, String> extraHeaders = new HashMap<>(1);
                            extraHeaders.put("Referer", referUrl);
                            webView.loadUrl(ret, extraHeaders);

                        }
                        return true; 
                    }
                    if (!isIntercepted) {
                        webView.loadUrl(url);
                    }
                }
                return true;
            }
        }




        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            LogUtil.e("LGPayFragment", "errorCode: " + errorCode + " description: " + description + "failingUrl: " + failingUrl);
            // Below API 23 only this overload reports errors; from 23 on the request-based
            // overload below handles them, so a failure shows the layout once.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                showLoadFailed();
            }
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Failed sub-resources such as images are ignored; only a main-frame failure replaces
            // the page with the failure layout.
            if (request.isForMainFrame()) {
                showLoadFailed();
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // 证书错误时不继续加载
            handler.cancel();
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            if (LogUtil.isDebug()) {
                LogUtil.d("LGPayFragment", "doUpdateVisitedHistory " + view.getUrl() + " " + url + " " + isReload);
            }
            super.doUpdateVisitedHistory(view, url, isReload);
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            LogUtil.d("LGPayFragment", "onPageFinished:" + url);
            super.onPageFinished(webView, url);
            // The progress bar is not hidden here; updateProgress hides it at 100.
            if (!loadFailed) {
                loadFailLayout.setVisibility(View.GONE);
                LGPayFragment.this.webView.setVisibility(View.VISIBLE);

            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            LogUtil.d("LGPayFragment", "onPageStarted " + url);
            progressBar.setVisibility(View.VISIBLE);

            // A new page start outside a reload clears an earlier failure; during a reload the
            // failure layout stays up until onPageFinished.
            if (loadFailLayout.getVisibility() == View.VISIBLE && !reloading) {
                loadFailLayout.setVisibility(View.GONE);
                loadFailed = false;
            }
        }
    }


    /**
     * errorCode and errorMsg are only set when success is false.
     */
    static class PayResult {
        boolean success;
        int errorCode;
        String errorMsg;
    }

    class PayWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            LogUtil.v("LGPayFragment", "onProgressChanged:" + newProgress);
            updateProgress(newProgress);
        }
    }

    private void showWebView() {
        webView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }


    private void showLoadFailed() {
        webView.setVisibility(View.GONE);
        loadFailLayout.setVisibility(View.VISIBLE);
        reloading = false;
        loadFailed = true;
    }


    /**
     * WebChromeClient reports 0 to 100; the bar hides once 100 is reached and reappears at the
     * next onPageStarted.
     */
    private void updateProgress(int progress) {
        progressBar.setProgress(progress);
        if (progress >= 100) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Child views are removed before destroy, destroy errors are swallowed, and the field is
        // nulled afterwards; ScreenUtil.release undoes the setup from onCreate.
        if (null != webView) {
            webView.removeAllViews();
            try {
                webView.destroy();
            } catch (Throwable ignore) {
            }
            webView = null;
        }
        try {
            ScreenUtil.release(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
