package com.ss.union.sdk.login;

import android.app.Activity;

import com.bytedance.sdk.open.aweme.TikTokOpenApiFactory;
import com.bytedance.sdk.open.aweme.api.TiktokOpenApi;
import com.bytedance.sdk.open.aweme.authorize.Authorization;
import com.ss.union.gamecommon.util.MiuiUtils;
import com.ss.union.login.sdk.util.EventReporter;

/**
 * Asks the video app for a sign-in auth code; the code is then sent to the SDK server by
 * AutoLoginHelper.
 */
public class LoginManager {
    private static final String DOUYIN_PACKAGE = "com.ss.android.ugc.aweme";
    /**
     * Permissions asked of Douyin: the user's profile and video sharing.
     */
    private static final String DOUYIN_SCOPE = "user_info,video.create";

    private static volatile LoginManager instance;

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
        TiktokOpenApi api = TikTokOpenApiFactory.create(activity, 1);
        Authorization.Request request = new Authorization.Request();
        request.scope = DOUYIN_SCOPE;
        request.state = String.valueOf(System.currentTimeMillis());
        if (!api.authorize(request)) {
            failNotAvailable(activity, DOUYIN_PACKAGE, "抖音", callback);
        }
    }

    /**
     * This build holds no sign-in SDK for this app, so the callback fails as when the app is
     * missing (-1001).
     */
    public void loginWithToutiao(Activity activity, AuthCallback callback) {
        callback.onFail(EventReporter.DouyinErrorCodes.APP_NOT_INSTALL, "未安装今日头条");
    }

    private void failNotAvailable(Activity activity, String packageName, String appName, AuthCallback callback) {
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
