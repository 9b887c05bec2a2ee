package com.ss.union.sdk.login;

import android.app.Activity;
import android.content.Intent;

import com.bytedance.sdk.open.aweme.TikTokOpenApiFactory;
import com.bytedance.sdk.open.aweme.api.TiktokOpenApi;
import com.bytedance.sdk.open.aweme.authorize.Authorization;
import com.ss.union.gamecommon.util.MiuiUtils;
import com.ss.union.login.sdk.util.EventReporter;

/**
 * Asks the video app (Douyin) or the news app (Toutiao), through the open platform, for a sign-in
 * auth code; the app's answer comes back to AuthEntryActivity, which hands it on to the callback,
 * and the code is then sent to the SDK server by AutoLoginHelper.
 */
public class LoginManager {
    private static final String DOUYIN_PACKAGE = "com.ss.android.ugc.aweme";
    private static final String TOUTIAO_PACKAGE = "com.ss.android.article.news";
    /** The open platform's target apps. */
    private static final int TARGET_DOUYIN = 1;
    private static final int TARGET_TOUTIAO = 2;
    /**
     * Permissions asked of Douyin: the user's profile and video sharing.
     */
    private static final String DOUYIN_SCOPE = "user_info,video.create";
    private static final String TOUTIAO_SCOPE = "user_info";

    /**
     * volatile is what makes the double-checked locking sound: without it another thread could see
     * a partly built instance.
     */
    private static volatile LoginManager instance;
    /** The callback of the sign-in waiting for its answer. */
    private AuthCallback pending;
    /** The state sent with the sign-in waiting for its answer. */
    private String pendingState;

    public static LoginManager getInstance() {
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LoginManager();
                }
            }
        }
        return instance;
    }

    /**
     * Sends the sign-in request to the Douyin app, which answers with the code. When the request
     * cannot be sent, the callback fails with -1001 (app missing) or -1002 (app cannot sign in).
     */
    public void loginWithDouyin(Activity activity, AuthCallback callback) {
        authorize(activity, TARGET_DOUYIN, DOUYIN_SCOPE, DOUYIN_PACKAGE, "抖音", callback);
    }

    /**
     * The same with the Toutiao app.
     */
    public void loginWithToutiao(Activity activity, AuthCallback callback) {
        authorize(activity, TARGET_TOUTIAO, TOUTIAO_SCOPE, TOUTIAO_PACKAGE, "今日头条", callback);
    }

    private void authorize(Activity activity, int target, String scope, String packageName, String appName,
                           AuthCallback callback) {
        TiktokOpenApi api = TikTokOpenApiFactory.create(activity, target);
        Authorization.Request request = new Authorization.Request();
        request.scope = scope;
        // The answer has to carry this state back. onAuthAnswer drops any answer whose state
        // differs, such as one meant for an earlier request.
        request.state = String.valueOf(System.currentTimeMillis());
        request.callerLocalEntry = AuthEntryActivity.class.getName();
        // Stored before sending so the answer always finds it. A new request replaces an earlier
        // one that is still waiting, and that earlier callback never hears back.
        pending = callback;
        pendingState = request.state;
        if (!api.authorize(request)) {
            // A failed send leaves nothing waiting, so a stray later answer is dropped.
            pending = null;
            pendingState = null;
            failNotAvailable(activity, packageName, appName, callback);
        }
    }

    /**
     * The app's answer: "auth_code" when "error_code" is 0, else "error_msg".
     */
    void onAuthAnswer(Intent answer) {
        AuthCallback callback = pending;
        // Drops answers when no sign-in is waiting or the state does not match. One example is a
        // second delivery of the same answer after the first already cleared the state.
        if (callback == null || pendingState == null || !pendingState.equals(answer.getStringExtra("state"))) {
            return;
        }
        // Cleared before the callback runs. That way, a callback that starts a new sign-in keeps
        // its new pending request.
        pending = null;
        pendingState = null;
        // A missing error_code reads as 0 and counts as success.
        int errorCode = answer.getIntExtra("error_code", 0);
        if (errorCode == 0) {
            callback.onSuccess(answer.getStringExtra("auth_code"));
        } else {
            callback.onFail(errorCode, answer.getStringExtra("error_msg"));
        }
    }

    private void failNotAvailable(Activity activity, String packageName, String appName, AuthCallback callback) {
        // An app that is not installed fails with APP_NOT_INSTALL. If the app is installed but the
        // request still failed, it fails with APP_NOT_SUPPORT_AUTH.
        if (!MiuiUtils.isAppInstalled(activity, packageName)) {
            callback.onFail(EventReporter.DouyinErrorCodes.APP_NOT_INSTALL, "未安装" + appName);
        } else {
            callback.onFail(EventReporter.DouyinErrorCodes.APP_NOT_SUPPORT_AUTH, appName + "不支持授权登录");
        }
    }

    /**
     * Answer of a sign-in request.
     */
    public interface AuthCallback {
        void onSuccess(String authCode);

        void onFail(int errorCode, String errorMessage);
    }
}
