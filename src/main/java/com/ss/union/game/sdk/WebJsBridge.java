/*
 * Connects JavaScript in a WebView page to native code through custom-scheme URLs. The page calls
 * reportLocalEvent with a URL. If the URL's scheme and host pass the static allow-list, the Uri is
 * posted to a main-looper handler. handleUri and checkBridgeSchema then either ask the page to
 * flush its queue or decode the queue it sends back as a Base64 JSON array of calls. Each queued
 * call is posted again and handled on the main thread by processJsMessage, which answers through a
 * javascript: URL loaded into the WebView. The WebView, fragment and context are held weakly, so
 * steps that need them do nothing once they are gone.
 */
package com.ss.union.game.sdk;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.ss.union.gamecommon.AppConstant;
import com.ss.union.gamecommon.util.CallbackHelper;
import com.ss.union.gamecommon.util.ClipboardUtil;
import com.ss.union.gamecommon.util.LogUtil;
import com.ss.union.gamecommon.util.ResourceUtil;
import com.ss.union.gamecommon.util.StringUtils;
import com.ss.union.gamecommon.util.ToastUtil;
import com.ss.union.login.sdk.util.EventReporter;
import com.ss.union.login.sdk.fragment.AnnouncementFragment;
import com.ss.union.login.sdk.model.AnnounceInfo;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.article.base.app.AppUtil2;
import com.ss.union.sdk.common.AppContext;
import com.ss.union.sdk.common.device.DeviceInfo;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebJsBridge implements CallbackHelper.Callback2 {
    private static final String TAG = WebJsBridge.class.getSimpleName();
    /**
     * Host names accepted by isWhitelistedUri, filled once by the static initializer. Only the
     * keys are consulted; every stored value is true.
     */
    private static Map<String, Boolean> allowedHosts = new ConcurrentHashMap<>();
    /**
     * Read only by the getAnnounceID call, which needs the referent to be an AnnouncementFragment;
     * null after setFragment(null).
     */
    WeakReference<Fragment> fragmentRef;
    private WeakReference<WebView> webViewRef;
    private AppData sdkHost;
    private WeakReference<Context> contextRef;
    /**
     * Bound to the main looper, so messages 10 (Uri) and 11 (JsMessage), posted from the
     * JavaScript interface thread, reach handleMsg on the UI thread, where WebView calls belong.
     */
    protected Handler handler;

    public WebJsBridge(AppData sdkHost, Context context) {
        this.sdkHost = sdkHost;
        this.contextRef = new WeakReference<>(context);
        handler = new CallbackHelper(Looper.getMainLooper(), this);
    }

    /**
     * Without a WebView here, fetch-queue requests and every reply in sendToJs are silently
     * dropped.
     */
    public void setWebView(WebView webView) {
        this.webViewRef = new WeakReference<>(webView);
    }

    public void setFragment(Fragment fragment) {
        if (fragment != null) {
            fragmentRef = new WeakReference<>(fragment);
        } else {
            fragmentRef = null;
        }
    }

    /**
     * True only when the scheme equals the bridge scheme and the host is an allowed key. The same
     * host under https yields false. A URI with no host makes ConcurrentHashMap.containsKey(null)
     * throw, which the catch turns into false.
     */
    public boolean isWhitelistedUri(Uri uri) {
        boolean supported = false;

        try {
            if ((uri != null) && "bytedance".equals(uri.getScheme())) {
                String actionName = uri.getHost();
                supported = allowedHosts.containsKey(actionName);
            }
        } catch (Exception e) {
        }

        return supported;
    }

    /**
     * Runs on the JavaScript binder thread, not the UI thread. Returns true as soon as an allowed
     * Uri is queued, before it is handled. It returns false for a null sdkHost, an empty URL, a
     * disallowed URI or a parse error.
     */
    @JavascriptInterface
    public boolean reportLocalEvent(String url) {
        LogUtil.d(TAG, "reportLocalEvent: " + url);
        boolean handled = false;

        if ((this.sdkHost != null) && (!StringUtils.isEmpty(url))) {
            try {
                Uri uri = Uri.parse(url);
                if (!isWhitelistedUri(uri)) {
                    return handled;
                }

                handled = true;
                Message msg = handler.obtainMessage(10);
                msg.obj = uri;
                handler.sendMessage(msg);
            } catch (Exception e) {
            }
        }
        return handled;
    }

    /**
     * Unknown what codes are ignored. Exceptions are caught per message, so one failing message
     * does not affect later ones.
     */
    @Override
    public void handleMsg(Message msg) {
        if (msg == null) {
            //do nothing
        } else {
            switch (msg.what) {
                case 10:
                    try {
                        Uri uri = null;
                        if (msg.obj instanceof Uri) {
                            uri = (Uri) msg.obj;
                        }

                        if (uri != null) {
                            handleUri(uri);
                        }
                    } catch (Exception e) {
                    }
                    break;
                case 11:
                    if (msg.obj instanceof JsMessage) {
                        try {
                            processJsMessage((JsMessage) msg.obj);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }

        }
    }

    public void handleUri(Uri uri) {
        try {
            String actionName = uri.getHost();
            // The allow-list admits more hosts than these two, but only private and
            // dispatch_message go further; the rest stop here.
            if (!"private".equals(actionName) && !"dispatch_message".equals(actionName)) {
                return;
            }

            checkBridgeSchema(uri.toString());
        } catch (Exception e) {
            LogUtil.w(TAG, "handleUri exception: " + e);
        }

    }

    private WebView getWebView() {
        return (this.webViewRef != null) ? (WebView) this.webViewRef.get() : null;
    }

    private void sendToJs(JSONObject msg) {
        if (msg != null) {
            WebView webView = getWebView();
            if (webView != null) {
                // The JSON text is inlined as the argument of a javascript: URL, so the page's
                // handler receives it as an object literal.
                String strMsg = "javascript:ToutiaoJSBridge._handleMessageFromToutiao(" + msg.toString() + ")";
                webView.loadUrl(strMsg);
                if (LogUtil.isDebugEnabled()) {
                    LogUtil.i(TAG, "js_msg " + strMsg);
                }
            }
        }
    }

    public void checkBridgeSchema(String bridgeSchema) {
        if ((bridgeSchema != null) && (bridgeSchema.startsWith("bytedance://"))) {
            try {
                // Exact match, trailing slash included. The page signals that calls are queued,
                // and native asks it to fetch the queue. The page answers with a private/setresult
                // URL, which the next branch handles.
                if (bridgeSchema.equals("bytedance://dispatch_message/")) {
                    WebView webView = getWebView();
                    if (webView != null) {
                        Log.e(TAG, "checkBridgeSchema: " + bridgeSchema);
                        webView.loadUrl("javascript:ToutiaoJSBridge._fetchQueue();void(0);");
                    }
                } else if (bridgeSchema.startsWith("bytedance://private/setresult/")) {
                    // Expected form is prefix, scene, '&', payload. For example, a suffix
                    // "SCENE_FETCHQUEUE&abc=" gives scene SCENE_FETCHQUEUE and queueContent
                    // "abc=". With no '&' after the prefix, indexOf returns -1 and nothing is
                    // dispatched.
                    int startPos = "bytedance://private/setresult/".length();
                    int pos = bridgeSchema.indexOf('&', startPos);
                    if (pos > 0) {
                        String scene = bridgeSchema.substring(startPos, pos);
                        String queueContent = bridgeSchema.substring(pos + 1);

                        if ((scene.equals("SCENE_FETCHQUEUE")) &&
                                (queueContent.length() > 0)) {
                            dispatchQueue(queueContent);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Only "call" messages are processed. handleJsCall writes its results into params in place, so
     * the callback below carries that same object with the results added. The action branches
     * after it run whether or not a callback was sent.
     */
    private void processJsMessage(JsMessage jsMsg) throws Exception {
        Log.e(TAG, "processJsMsg: " + jsMsg.funcName);
        if (!"call".equals(jsMsg.msgType))
            return;

        JSONObject params = jsMsg.params;
        boolean handled = handleJsCall(jsMsg, params);

        // A reply goes out only when handleJsCall recognised the function and the page supplied a
        // callback id. log_event, toast and the other action calls never get one.
        if (handled && !StringUtils.isEmpty(jsMsg.callbackId)) {
            sendCallback(jsMsg.callbackId, params);
        }

        if ("log_event".equals(jsMsg.funcName)) {
            String label = params.optString("label");
            String eventValue = "";
            try {
                // optString already returns an empty string for a missing key, so event_type_value
                // defaults to "".
                eventValue = params.optString("event_type_value");
            } catch (Exception ex) {
            }
            EventReporter.reportEventValue("Light_GAME", "Light_GAME", label, eventValue);
        } else if ("copyToClipboard".equals(jsMsg.funcName)) {
            copyToClipboard(jsMsg.params);
        } else if ("download_app".equals(jsMsg.funcName)) {
            String appName = jsMsg.params.optString("app_name");
            String downloadUrl = jsMsg.params.optString("download_url");
            AppUtil2.openUrl(downloadUrl, appName, contextRef.get(), true);
        } else if ("toast".equals(jsMsg.funcName)) {
            // get throws JSONException when "text" is absent, and a non-string value fails the
            // cast. Both are caught and printed in handleMsg.
            String text = (String) params.get("text");
            ToastUtil.show(contextRef.get() , text);
        }
    }

    /**
     * A toast is shown first, then the content is copied. Without a "content" key nothing happens.
     */
    private void copyToClipboard(JSONObject jsonObject) {
        if (jsonObject.has("content")) {
            ToastUtil.show(contextRef.get(), ResourceUtil.getInstance().getResId("string", "game_record_clipboard"));
            ClipboardUtil.copy(contextRef.get(), "copyToClipboard", jsonObject.optString("content"));
        }
    }

    /**
     * Builds a reply envelope with the same double-underscore field names that dispatchQueue reads
     * from the page's messages. __params is omitted when params is null.
     */
    private void sendCallback(String callback_id, JSONObject params) {
        try {
            JSONObject msg = new JSONObject();
            msg.put("__msg_type", "callback");
            msg.put("__callback_id", callback_id);
            if (params != null) {
                msg.put("__params", params);
            }

            sendToJs(msg);
        } catch (Exception e) {
        }
    }

    /**
     * Returns true only when a result was written. getAnnounceID needs a live AnnouncementFragment
     * with a current announce; appInfo returns true unless putAppInfo throws.
     */
    private boolean handleJsCall(JsMessage jsMsg, JSONObject retParams) throws Exception {
        boolean handled = false;
        String funcName = jsMsg.funcName;
        JSONObject params = jsMsg.params;
        if ("getAnnounceID".equals(funcName)) {
            if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get() instanceof AnnouncementFragment) {
                AnnounceInfo info = ((AnnouncementFragment) fragmentRef.get()).getCurrentAnnounce();
                if (info != null) {
                    retParams.put("announce_id", info.id);
                    handled = true;
                }
            }
        } else if ("appInfo".equals(funcName)) {
            handled = putAppInfo(retParams);
        }

        return handled;
    }

    /**
     * sdkHost is non-null here because reportLocalEvent checks it before anything is queued.
     * deviceId and bd_did receive the same device id.
     */
    private boolean putAppInfo(JSONObject retParams) throws Exception {
        AppContext appInfo = this.sdkHost.getAppContext();
        retParams.put("appName", appInfo.getAppName());
        retParams.put("appVersion", appInfo.getVersionName());
        retParams.put("sdk_version", GameSdkManager.getInstance().getVersionCode());
        retParams.put("sdk_version_name", AppConstant.LG_SDK_VERSION_NAME);
        retParams.put("sdk_type", AppConstant.LG_SDK_TYPE_U_SDK);
        retParams.put("deviceId", DeviceInfo.getDeviceId());
        retParams.put("bd_did", DeviceInfo.getDeviceId());
        retParams.put("clientkey_douyin", GameSdkManager.getInstance().getClientKeyDouyin());
        Log.e(TAG, "getAppInfo: " + retParams.toString());
        return true;
    }


    /**
     * The payload is Base64-decoded, then decoded to text with the platform default charset and
     * parsed as a JSON array. If element i lacks __msg_type, getString throws and the remaining
     * elements are skipped. Calls posted before that point still run.
     */
    private void dispatchQueue(String msgQueueEncoded) {
        try {
            String msgDecoded =
                    new String(Base64.decode(msgQueueEncoded, Base64.NO_WRAP));
            if (LogUtil.isDebugEnabled()) {
                LogUtil.d(TAG, msgDecoded);
            }

            JSONArray arr = new JSONArray(msgDecoded);
            int N = arr.length();

            for (int i = 0; i < N; ++i) {
                JSONObject jsonObj = arr.getJSONObject(i);

                JsMessage msg = new JsMessage();
                msg.msgType = jsonObj.getString("__msg_type");
                // A missing callback id becomes null rather than an empty string, so
                // processJsMessage's isEmpty check skips the reply.
                msg.callbackId = jsonObj.optString("__callback_id", null);
                msg.funcName = jsonObj.optString("func");
                msg.params = jsonObj.optJSONObject("params");

                if (!StringUtils.isEmpty(msg.msgType) && !StringUtils.isEmpty(msg.funcName)) {
                    // Each call is posted separately as message 11, so calls run one by one on the
                    // main thread, in array order.
                    Message Msg = handler.obtainMessage(11);
                    Msg.obj = msg;
                    handler.sendMessage(Msg);
                }
            }
        } catch (Exception e) {
            if (LogUtil.isDebugEnabled()) {
                LogUtil.w(TAG, "failed to parse jsbridge msg queue " + msgQueueEncoded);
            } else {
                LogUtil.w(TAG, "failed to parse jsbridge msg queue");
            }
        }
    }

    static {
        // These keys are the host names isWhitelistedUri accepts under the bridge scheme.
        allowedHosts.put("log_event", Boolean.valueOf(true));
        allowedHosts.put("open", Boolean.valueOf(true));
        allowedHosts.put("download_app", Boolean.valueOf(true));
        allowedHosts.put("disable_swipe", Boolean.valueOf(true));
        allowedHosts.put("view_image_list", Boolean.valueOf(true));
        allowedHosts.put("close_current_page", Boolean.valueOf(true));
        allowedHosts.put("private", Boolean.valueOf(true));
        allowedHosts.put("dispatch_message", Boolean.valueOf(true));
    }

    /**
     * Holds one queued call as dispatchQueue parsed it from __msg_type, __callback_id, func and
     * params. params may be null when the element has no params object.
     */
    protected static class JsMessage {
        String callbackId;
        public String msgType;
        public JSONObject params;
        String funcName;
    }
}
