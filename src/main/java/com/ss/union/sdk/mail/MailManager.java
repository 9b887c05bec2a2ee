/*
 * Implements fetching and acknowledging delivered mails through one lazily created shared
 * instance. Both operations follow the same path. They first fail through the caller's callback if
 * the SDK has not initialised or AppData holds no user. They then build a Request2 from the app id
 * and the current user's open_id and login token, and submit it through a mail request object.
 * That object's success is forwarded to the caller's callback. Its failure is forwarded too, after
 * the error code passes through toErrorCode.
 */
package com.ss.union.sdk.mail;

import android.content.Context;

import com.ss.union.game.sdk.GameSdkManager;
import com.ss.union.game.sdk.LGSDK;
import com.ss.union.gamecommon.api.callback.ResultCallback;
import com.ss.union.gamecommon.api.request.ApiResult;
import com.ss.union.gamecommon.api.request.Request2;
import com.ss.union.login.sdk.ApiUrls;
import com.ss.union.login.sdk.model.User;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.article.base.app.AppUtil2;
import com.ss.union.sdk.common.result.GameSDKResult;
import com.ss.union.sdk.mail.api.MailApi;
import com.ss.union.sdk.mail.request.AckMailRequest;
import com.ss.union.sdk.mail.request.FetchMailRequest;
import com.ss.union.sdk.mail.response.model.AckMailResponse;
import com.ss.union.sdk.mail.response.model.FetchMailResponse;

import org.json.JSONArray;

/**
 * @ClassName: MailManager
 * @Description: LG邮件下发管理类.
 */
public class MailManager implements MailApi {

    private static MailManager instance = null;

    /**
     * Double-checked creation: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from each building an instance.
     */
    public static MailManager getInstance() {
        if (instance == null) {
            synchronized (MailManager.class) {
                if (instance == null) {
                    instance = new MailManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void fetchMail(Context context, final LGMailFetchCallBack callBack) {
        if (!LGSDK.isSdkInitSuccess()) {
            MailLogger.log("sdk没有成功初始化，返回");
            callBack.onFail(GameSDKResult.ERRNO_SDK_HAS_NOT_INITIALIZED, GameSDKResult.ERRMSG_SDK_HAS_NOT_INITIALIZED);
            return;
        }
        // Besides the GameSDKResult code for an uninitialised SDK, this class reports 1 for no
        // logged-in user and, in ackMail, 5 for an empty id list.
        if (AppData.getInstance().getUser() == null) {
            MailLogger.log("当前用户信息为null，返回");
            callBack.onFail(1, "当前用户信息为null");
            return;
        }

        String appId = GameSdkManager.getInstance().getAppId();
        // The package version code is turned into a string by concatenation and sent as the
        // version parameter.
        String appVersion = AppUtil2.getPackageVersionCode(context, context.getPackageName()) + "";
        User currentUser = AppData.getInstance().getUser();
        String open_id = currentUser.open_id;
        String token = currentUser.token;
        String url = ApiUrls.FETCH_MAIL_URL;
        // Sent with get(); a fetch carries only the app, platform, version and user identity, with
        // no mail ids.
        Request2 fetchMailRequest = new Request2.Builder()
                .setUrl(url)
                .addParam("app_id", appId)
                .addParam("os", "android")
                .addParam("version", appVersion)
                .addParam("open_id", open_id)
                .addParam("login_token", token)
                .get();
        new FetchMailRequest(context, fetchMailRequest, new ResultCallback<FetchMailResponse>() {
            @Override
            public void onSuccess(FetchMailResponse result) {
                // result.data is the mails array text chosen by FetchMailRequest.onParseData,
                // handed on without parsing.
                callBack.onSuccess(result.data);
            }

            @Override
            public void onFailure(FetchMailResponse result, int errorCode) {
                // Failures are remapped to this module's small code set before reaching the
                // caller; see toErrorCode.
                final int toErrorCode = toErrorCode(result, errorCode);
                callBack.onFail(toErrorCode, result.message);
            }
        }).submit();
    }

    @Override
    public void ackMail(Context context, int[] mail_ids, final LGMailAckCallBack callBack) {
        if (!LGSDK.isSdkInitSuccess()) {
            MailLogger.log("sdk没有成功初始化，返回");
            callBack.onFail(GameSDKResult.ERRNO_SDK_HAS_NOT_INITIALIZED, GameSDKResult.ERRMSG_SDK_HAS_NOT_INITIALIZED);
            return;
        }
        if (AppData.getInstance().getUser() == null) {
            MailLogger.log("当前用户信息为null，返回");
            callBack.onFail(1, "当前用户信息为null");
            return;
        }
        // A null or empty id array fails with code 5 before any request is built.
        if (mail_ids == null || mail_ids.length <= 0) {
            MailLogger.log("确认邮件的数量为0，返回");
            callBack.onFail(5, "参数错误，确认的邮件数量需要大于0");
            return;
        }

        // The ids travel as one JSON array string; for example, {3, 7} becomes "[3,7]".
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < mail_ids.length; i++) {
            jsonArray.put(mail_ids[i]);
        }
        String appId = GameSdkManager.getInstance().getAppId();
        User currentUser = AppData.getInstance().getUser();
        String open_id = currentUser.open_id;
        String token = currentUser.token;
        String url = ApiUrls.ACK_MAIL_URL;
        // Unlike fetch, acknowledgement is sent with post() and carries no version parameter.
        Request2 ackMailRequest = new Request2.Builder()
                .setUrl(url)
                .addParam("app_id", appId)
                .addParam("os", "android")
                .addParam("open_id", open_id)
                .addParam("login_token", token)
                .addParam("mail_ids", jsonArray.toString())
                .post();
        new AckMailRequest(context, ackMailRequest, new ResultCallback<AckMailResponse>() {
            @Override
            public void onSuccess(AckMailResponse result) {
                callBack.onSuccess();
            }

            @Override
            public void onFailure(AckMailResponse result, int errorCode) {
                final int toErrorCode = toErrorCode(result, errorCode);
                callBack.onFail(toErrorCode, result.message);
            }
        }).submit();
    }

    /**
     * Whenever a result object exists, the incoming code is replaced: -9999 becomes 2, a result
     * whose isCodeValid() is true becomes 3, and anything else becomes 4. For example, a result
     * present with errorCode 500 and isCodeValid() false gives 4. With a null result, the incoming
     * code is returned unchanged.
     */
    private int toErrorCode(ApiResult result, int errorCode) {
        if (result != null) {
            if (errorCode == -9999) {
                errorCode = 2;
            } else if (result.isCodeValid()) {
                errorCode = 3;
            } else {
                errorCode = 4;
            }
        }
        return errorCode;
    }
}
