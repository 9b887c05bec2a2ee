/*
 * Drives the SDK's web pages in a started app, with TLS handled by the DeviceTls shadow. start()
 * initialises the SDK once for the whole class and keeps the announcement screen in a static
 * field, and every later call only relaunches the app. Each test reaches its WebView through
 * find() and then works it through its Robolectric shadow: it reads loaded URLs, calls the
 * WebViewClient's hooks as the WebView would, and invokes the page bridge's JavascriptInterface
 * methods by reflection through js(). next() opens the activities the app asked for and returns
 * the newest, which must be a MobileActivity.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bytedance.applog.AppLog;
import com.bytedance.sdk.adtnc.manager.TncTest;
import com.ss.union.game.sdk.LGSDK;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.sdk.views.DragView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import javax.net.ssl.HttpsURLConnection;

/**
 * The SDK's web pages from the started app: the in-app browser (validate page, bridge, downloads),
 * the announcement page's bytedance:// messages and the customer service page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceTls.class)
public class WebPagesTest {
    @Rule
    public GameStart game = new GameStart();
    /**
     * The launched game activity that tests pass to the SDK calls; start() sets it.
     */
    private AppActivity app;
    /** The announcement screen of the first start, which the server's announcement opens. */
    private static Activity announcement;

    /**
     * Starts the app, with an announcement from the server; the SDK stays initialised in the class,
     * so later tests launch the app again.
     */
    private void start() throws Exception {
        // A test that runs after the first one finds the SDK already initialised and only
        // relaunches. The announcement is added to the server config only on this first path, so
        // just one announcement screen ever appears.
        if (LGSDK.isSdkInitSuccess()) {
            app = game.launch();
            return;
        }
        game.server.config.getJSONArray("announcements").put(new JSONObject().put("id", 1).put("title", "News")
                .put("notice_common_url", "https://" + game.server.getHost() + "/notice.html"));
        app = game.start();
        // Screens are answered until the newest is a MobileActivity, which is the screen the
        // announcement opens.
        GameStart.await(() -> {
            game.answerScreens();
            return !game.screens.isEmpty() && game.screens.get(game.screens.size() - 1).get() instanceof MobileActivity;
        });
        // Kept open for the later tests of the class: the end of a test closes the screens it opened.
        announcement = game.screens.remove(game.screens.size() - 1).get();
    }

    @Test
    public void browserGoesThroughTheValidatePageAndItsBridgeAnswers() throws Exception {
        start();
        String news = "https://" + game.server.getHost() + "/news.html";
        game.server.serve("/news.html", "text/html; charset=utf-8", "<h1>News</h1>".getBytes(StandardCharsets.UTF_8));
        LGSDK.startBrowser(app, news);
        Activity browser = next();
        WebView web = find(browser.getWindow().getDecorView(), WebView.class);
        String validate = shadowOf(web).getLastLoadedUrl();
        // The browser first loads the validate page, with the target page URL-encoded as
        // redirect_url.
        assertEquals("https://u.sdk.example/uapp/front/validate?redirect_url=" + URLEncoder.encode(news, "UTF-8"), validate);
        // The page's request, as the WebView hands it to its client: the host replaced, then redirected.
        WebResourceResponse page = shadowOf(web).getWebViewClient().shouldInterceptRequest(web, TncTest.request(validate, true));
        // The response carries the target page's body, which shows that the validate request was
        // followed through to the news page.
        assertEquals("<h1>News</h1>", read(page.getData()));
        assertEquals(1, game.server.count("/uapp/front/validate"));

        // The bridge is registered under the name game_js_obj, the same name the page's script
        // uses.
        Object bridge = shadowOf(web).getJavascriptInterface("game_js_obj");
        JSONObject info = new JSONObject((String) js(bridge, "getAppInfo"));
        assertEquals(AppLog.getDid(), info.getString("device_id"));
        assertEquals("lg_sdk", info.getString("sdk_type"));
        // The page it forwards to gets them too; a page reached from there does not.
        shadowOf(web).getWebViewClient().onPageStarted(web, news, null);
        assertEquals(info.toString(), js(bridge, "getAppInfo"));
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://elsewhere.example/", null);
        // For a page outside the forwarded one, getAppInfo answers with an empty string rather
        // than the device data.
        assertEquals("", js(bridge, "getAppInfo"));

        // The page shows the floating back button: a tap on it, the finger trembling, goes back.
        js(bridge, "showBackBtn");
        // The button is added through the main looper, so the looper runs before the view tree is
        // searched.
        shadowOf(Looper.getMainLooper()).idle();
        DragView back = find(browser.getWindow().getDecorView(), DragView.class);
        // With history to go back to, the tap goes back in the WebView instead of closing the
        // browser.
        shadowOf(web).setCanGoBack(true);
        long time = SystemClock.uptimeMillis();
        // The finger goes down at (10, 10) and drifts 2 px across and 1 px down over three moves.
        // Because this still counts as one go-back, such a small drift is taken as a tap rather
        // than a drag.
        back.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (int i = 0; i < 3; i++) {
            back.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 12, 11, 0));
        }
        back.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 12, 11, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        // closePage finishes the browser activity that hosts the page.
        js(bridge, "closePage");
        assertTrue(browser.isFinishing());
    }

    @Test
    public void aDownloadFromThePageGoesToTheDownloadHandler() throws Exception {
        start();
        // External storage reports mounted here because the download handler saves the file there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        LGSDK.startBrowser(app, "https://" + game.server.getHost() + "/news.html");
        WebView web = find(next().getWindow().getDecorView(), WebView.class);
        String apk = "https://" + game.server.getHost() + "/files/game.apk";
        // The listener is called as the WebView would call it for an APK link, with a content
        // length of 100.
        shadowOf(web).getDownloadListener().onDownloadStart(apk, "agent", null, "application/vnd.android.package-archive", 100);
        final DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // The request can reach DownloadManager after onDownloadStart returns, so the test waits
        // for exactly one request.
        GameStart.await(() -> shadowOf(downloads).getRequestCount() == 1);
        DownloadManager.Request request = shadowOf(downloads).getRequest(0);
        assertEquals(apk, shadowOf(request).getUri().toString());
        // The destination file is named after the last path segment of the download URL.
        assertEquals("game.apk", shadowOf(request).getDestination().getLastPathSegment());
    }

    @Test
    public void theAnnouncementPagesMessagesAreAnswered() throws Exception {
        start();
        WebView web = find(announcement.getWindow().getDecorView(), WebView.class);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A dispatch_message URL is caught by the client, which answers by loading the script that
        // makes the page hand over its queued messages.
        client.shouldOverrideUrlLoading(web, "bytedance://dispatch_message/");
        assertEquals("javascript:ToutiaoJSBridge._fetchQueue();void(0);", shadowOf(web).getLastLoadedUrl());

        // The queue holds two calls: appInfo expects an answer under callback id 1, and toast
        // carries the text to show.
        JSONArray queue = new JSONArray().put(call("1", "appInfo", new JSONObject()))
                .put(call("2", "toast", new JSONObject().put("text", "Hello")));
        // The queue comes back as the SCENE_FETCHQUEUE result, in Base64. NO_WRAP keeps line
        // breaks out of the URL.
        client.shouldOverrideUrlLoading(web, "bytedance://private/setresult/SCENE_FETCHQUEUE&"
                + Base64.encodeToString(queue.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        shadowOf(Looper.getMainLooper()).idle();
        String prefix = "javascript:ToutiaoJSBridge._handleMessageFromToutiao(";
        String answer = shadowOf(web).getLastLoadedUrl();
        assertTrue(answer, answer.startsWith(prefix));
        // The prefix and the closing parenthesis are stripped, which leaves the JSON message
        // passed to the page's handler.
        JSONObject message = new JSONObject(answer.substring(prefix.length(), answer.length() - 1));
        assertEquals("1", message.getString("__callback_id"));
        assertEquals("Game", message.getJSONObject("__params").getString("appName"));
        // The second call in the queue is handled as well, and it shows its text as a toast.
        assertTrue(ShadowToast.showedToast("Hello"));
    }

    @Test
    public void theCustomerServicePageIsOnTheSdkServer() throws Exception {
        start();
        LGSDK.getCustomerSystemService().showCustomerSystem(app);
        shadowOf(Looper.getMainLooper()).idle();
        // The customer service page opens in a dialog, so its WebView is found in the latest
        // dialog's window.
        WebView web = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class);
        String url = shadowOf(web).getLastLoadedUrl();
        // The page's host is taken from the lg_sdk_server string resource, and the URL carries the
        // app's id as a query parameter.
        assertTrue(url, url.startsWith("https://" + app.getString(R.string.lg_sdk_server) + "/customer_system/?app_id="));
        // The page is fetched over HTTPS to check that the server actually answers it with HTML.
        HttpsURLConnection page = (HttpsURLConnection) new URL(url).openConnection();
        assertEquals(200, page.getResponseCode());
        assertTrue(page.getContentType().startsWith("text/html"));
    }

    /** Opens each activity the app started, and gives the last one. */
    private Activity next() {
        // The screen count is taken before answering so the assert below can prove that at least
        // one new activity was opened.
        int before = game.screens.size();
        game.answerScreens();
        assertTrue(game.screens.size() > before);
        Activity activity = game.screens.get(game.screens.size() - 1).get();
        assertTrue(activity instanceof MobileActivity);
        return activity;
    }

    /**
     * Searches the view tree depth first, checking root before its children in order. It returns
     * the first view of the given type, or null if there is none.
     */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Calls the bridge's method as the page's script does. */
    private static Object js(Object bridge, String name) throws Exception {
        // getMethods lists only public methods, inherited ones included. The first one with the
        // given name and a JavascriptInterface annotation is invoked with no arguments, and if
        // none matches the test fails.
        for (Method method : bridge.getClass().getMethods()) {
            if (method.getName().equals(name) && method.isAnnotationPresent(JavascriptInterface.class)) {
                method.setAccessible(true);
                return method.invoke(bridge);
            }
        }
        throw new AssertionError("no " + name);
    }

    private static JSONObject call(String id, String func, JSONObject params) throws Exception {
        // Builds one queued call in the bridge's message format: a message type, a callback id,
        // the function name and its parameters.
        return new JSONObject().put("__msg_type", "call").put("__callback_id", id).put("func", func).put("params", params);
    }

    private static String read(InputStream in) {
        // The \A delimiter makes the whole stream a single token. An empty stream has no token,
        // and next() then throws.
        return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }
}
