/*
 * Unpacks a verification result from the message's JSON params and reports it through the caller's
 * callback.
 */
package com.bytedance.bdturing.handlers;

import com.bytedance.bdturing.VerifyCallback;
import org.json.JSONException;
import org.json.JSONObject;

public class VerifyResultHandler implements Handler2 {
    private String action = "bytedcert.verifyResult";

    @Override
    public String handle(VerifyCallback verifyCallback, Message message) {
        int result = 0;
        String mode = null;
        String type = null;
        String token = null;
        String mobile = null;
        try {
            JSONObject json = new JSONObject(message.params);
            result = json.optInt("result");
            mode = json.optString("mode");
            type = json.optString("type");
            token = json.optString("token");
            mobile = json.optString("mobile");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        verifyCallback.onVerifyResult(result, mode, type, token, mobile);
        return null;
    }
}
