package com.ss.union.sdk.mail.request;

import android.content.Context;

import com.ss.union.gamecommon.api.callback.ResultCallback;
import com.ss.union.gamecommon.api.request.ApiResult;
import com.ss.union.gamecommon.api.request.Request2;
import com.ss.union.sdk.mail.response.model.FetchMailResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Request object for fetching new mails. It supplies a fresh FetchMailResponse and stores the
 * mails array as text in its data field. When the response carries a sign, validation runs
 * verifySign over that text.
 */
public class FetchMailRequest extends BaseMailRequest {

    public FetchMailRequest(Context context, Request2 request, ResultCallback<FetchMailResponse> resultCallback) {
        super(context, request, resultCallback);
    }

    protected FetchMailResponse runAndDeliver() {
        return new FetchMailResponse(10101);
    }

    public void handleResult(FetchMailResponse result) {

    }

    @Override
    protected void onData(JSONObject result, JSONObject data) {
    }

    @Override
    protected void onParseData(JSONObject result, JSONObject data) throws Exception {
        try {
            // 从原始响应中截取 mails 数组的原文，校验失败时退回到解析后的字段
            int mailIndex = responseBody.indexOf("mails");
            int signIndex = responseBody.lastIndexOf("sign");
            // The slice is cut from the raw body text. The +7 skips past mails": and the -2 drops
            // the ," before sign, so {"mails":[{...}],"sign":"x"} yields [{...}]. This raw text,
            // not a re-serialised array, is what verifySign later hashes.
            String mails = responseBody.substring(mailIndex + 7, signIndex - 2);
            ((FetchMailResponse) this.result).data = mails;

            // The parse only confirms that the slice is a JSON array. If anything in this block
            // throws, the parsed field is used instead.
            new JSONArray(mails);
        } catch (Throwable t) {
            t.printStackTrace();
            // Fallback path: the parsed mails field taken as text, with escaped "\/" turned back
            // into "/".
            String data2 = data.optString("mails");
            data2 = data2.replace("\\/", "/");
            ((FetchMailResponse) this.result).data = data2;
        }
    }

    /**
     * Same rule as the acknowledgement request: unsigned responses pass, and signed ones are
     * verified against the stored data text.
     */
    protected boolean checkSign(JSONObject result, FetchMailResponse response) {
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
        return checkSign(result, (FetchMailResponse) apiResult);
    }

    @Override
    public void onResult(ApiResult apiResult) {
        handleResult((FetchMailResponse) apiResult);
    }
}
