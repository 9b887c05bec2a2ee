package com.ss.union.login.sdk.login;

import android.text.TextUtils;

import com.ss.union.sdk.common.result.GameSDKResult;

/**
 * Turns login error codes and messages from the login pages into what the game is given.
 */
public class LoginErrorHelper {

    /**
     * Error codes of the carrier login come as text; one that is not a number gives -202.
     */
    public static int toErrorCode(String code) {
        try {
            // Surrounding spaces are allowed, so " 42 " gives 42. A null code throws here and also
            // gives the unknown code.
            return Integer.parseInt(code.trim());
        } catch (Exception e) {
            return GameSDKResult.ERRNO_UNKNOWN;
        }
    }

    /**
     * An empty message is replaced by the general error text.
     */
    public static String getErrorMsg(String message) {
        return TextUtils.isEmpty(message) ? GameSDKResult.ERRMSG_UNKNOWN : message;
    }
}
