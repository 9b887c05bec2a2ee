/*
 * Handles a deep link with host "vplatform" and path "/bind" by opening VBindAccountActivity with
 * the bind token, nick name and return flag taken from its query.
 */
package com.ss.union.scheme.bind;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ss.union.scheme.SchemeLog;
import com.ss.union.scheme.handler.BaseSchemeHandler;
import com.ss.union.vapp.VBindAccountActivity;

public class BindAccountScheme extends BaseSchemeHandler {

    public BindAccountScheme(Intent intent) {
        super(intent);
    }

    @Override
    public boolean isMatch(Context context) {
        return TextUtils.equals(host, "vplatform") && TextUtils.equals(path, "/bind");
    }

    @Override
    public void handle(Context context) {
        String bindToken = uri.getQueryParameter("v_bind_token");
        String nickName = uri.getQueryParameter("v_nick_name");
        String returnStr = uri.getQueryParameter("v_return");


        // Both token and nick name are required; if either is missing or empty, the link is
        // dropped silently.
        if (TextUtils.isEmpty(bindToken) || TextUtils.isEmpty(nickName)) {
            return;
        }

        // An absent v_return becomes "false"; parseBoolean accepts only "true" in any letter case,
        // so a value such as "yes" also means false.
        if (TextUtils.isEmpty(returnStr)) {
            returnStr = "false";
        }
        try {
            VBindAccountActivity.start(context, bindToken, nickName, Boolean.parseBoolean(returnStr), true);
        } catch (Exception e) {
            SchemeLog.logError("start VBindAccountActivity fail: " + e.getMessage());
        }
    }
}
