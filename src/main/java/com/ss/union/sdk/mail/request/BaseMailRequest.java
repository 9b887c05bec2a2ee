/*
 * Shared base for mail requests that adds signature checking on top of BaseGameApi. verifySign
 * rebuilds a 16-character signature from the app id, the current user's open_id and a Base64 form
 * of the payload, then compares it with the sign the server sent.
 */
package com.ss.union.sdk.mail.request;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.ss.union.game.sdk.GameSdkManager;
import com.ss.union.gamecommon.api.BaseGameApi;
import com.ss.union.gamecommon.api.callback.ResultCallback;
import com.ss.union.gamecommon.api.request.ApiResult;
import com.ss.union.gamecommon.api.request.Request2;
import com.ss.union.gamecommon.util.HashUtils;
import com.ss.union.gamecommon.util.LogUtil;
import com.ss.union.login.sdk.model.User;
import com.ss.union.sdk.article.base.AppData;

public abstract class BaseMailRequest<R extends ApiResult> extends BaseGameApi<R> {
    public BaseMailRequest(Context context, Request2 request, ResultCallback<R> resultCallback) {
        super(context, request, resultCallback);
    }

    /**
     * Two rounds of HashUtils.hash are used. The first covers the app id, the salt and the
     * open_id. That digest then sits inside a second string together with the Base64 payload, and
     * the first 16 characters of the second hash form the signature. Any exception, such as no
     * logged-in user or a null payload, yields false and stores the message on result.
     */
    protected boolean verifySign(String payload, String sign, R result) {
        boolean signResult = false;
        try {
            String app_id = GameSdkManager.getInstance().getAppId();
            User user = AppData.getInstance().getUser();
            String open_id = user.open_id;
            String md5Str = "app_id=" + app_id + "&SIGN_SALT_PLACEHOLDER" + "&open_id=" + open_id;
            String client_md5 = HashUtils.hash(md5Str);
            // Base64.DEFAULT wraps its output with line breaks, which are removed so the payload
            // appears as one unbroken line in the hashed string.
            String base64_payload = new String(Base64.encode(payload.getBytes(), Base64.DEFAULT));
            base64_payload = base64_payload.replace("\n", "").replace("\r\n", "");
            LogUtil.debug("BaseGameApi", "签名对比：payload: " + base64_payload);
            String client_md5_TWO = "app_id=" + app_id + "&" + client_md5 + "&payload=" + base64_payload + "&open_id=" + open_id;
            String client_signature = HashUtils.hash(client_md5_TWO).substring(0, 16);
            LogUtil.debug("BaseGameApi", "签名对比：client_sign: " + client_signature + ",sign:" + sign);
            signResult = TextUtils.equals(client_signature, sign);
        } catch (Exception e) {
            LogUtil.info("BaseGameApi", "邮件解析失败: " + e.getMessage());
            result.exceptionMessage = e.getMessage();
        }
        return signResult;
    }
}
