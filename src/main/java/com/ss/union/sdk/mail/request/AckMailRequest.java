/*
 * Request object for acknowledging mails. It supplies a fresh AckMailResponse as the result and
 * copies the server's mail_ids text into that response. When the response carries a sign, it
 * validates the response against that text.
 */
package com.ss.union.sdk.mail.request;

import android.content.Context;

import com.ss.union.gamecommon.api.callback.ResultCallback;
import com.ss.union.gamecommon.api.request.ApiResult;
import com.ss.union.gamecommon.api.request.Request2;
import com.ss.union.sdk.mail.response.model.AckMailResponse;

import org.json.JSONObject;

public class AckMailRequest extends BaseMailRequest {
    public AckMailRequest(Context context, Request2 request, ResultCallback<AckMailResponse> resultCallback) {
        super(context, request, resultCallback);
    }

    protected AckMailResponse runAndDeliver() {
        return new AckMailResponse(10102);
    }

    public void handleResult(AckMailResponse result) {

    }

    @Override
    protected void onData(JSONObject result, JSONObject data) {
    }

    @Override
    protected void onParseData(JSONObject result, JSONObject data) throws Exception {
        // optString gives an empty string when mail_ids is absent; escaped "\/" is turned back
        // into "/", and the resulting text is what verifySign hashes.
        String mailids = data.optString("mail_ids");
        mailids = mailids.replace("\\/", "/");
        ((AckMailResponse) this.result).data = mailids;
    }

    /**
     * A response without a sign field counts as valid. Otherwise the check reads response.data, so
     * it depends on onParseData having filled that field.
     */
    protected boolean checkSign(JSONObject result, AckMailResponse response) {
        boolean isSignValid = true;
        boolean containsSign = result.has("sign");
        if (containsSign) {
            String sign = result.optString("sign");
            isSignValid = verifySign(response.data, sign, response);
        }
        return isSignValid;
    }

    @Override
    protected ApiResult createResult() {
        return runAndDeliver();
    }

    @Override
    protected boolean validate(JSONObject result, ApiResult apiResult) {
        return checkSign(result, (AckMailResponse) apiResult);
    }

    @Override
    public void onResult(ApiResult apiResult) {
        handleResult((AckMailResponse) apiResult);
    }
}
