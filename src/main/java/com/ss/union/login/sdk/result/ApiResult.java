package com.ss.union.login.sdk.result;

import android.text.TextUtils;

/**
 * Base of the results that AutoLoginHelper posts to a handler: what 10 carries a success, what 11
 * a failure with the server's error code and message.
 */
public class ApiResult {
    /**
     * Server error code that means a guest account can only be created after real-name
     * verification.
     */
    public static final int ERROR_REAL_NAME_REQUIRED = 50000;

    public int errorCode;
    public String message;
    /**
     * Log id of the server reply.
     */
    public String extra;
    /**
     * Picture captcha (base64) sent by the server when it asks for one.
     */
    public String account;
    /**
     * Captcha scenario the captcha belongs to.
     */
    public int type;

    public boolean isServiceError() {
        // Any nonzero code counts as an error, including ERROR_REAL_NAME_REQUIRED.
        return errorCode != 0;
    }

    public boolean isVerifyRequired() {
        // Null and "" both mean no captcha was asked for.
        return !TextUtils.isEmpty(account);
    }

    public boolean isRealNameRequired() {
        return errorCode == ERROR_REAL_NAME_REQUIRED;
    }

    @Override
    public String toString() {
        // Leaves out extra and account, so log lines never hold the captcha image.
        return getClass().getSimpleName() + "{errorCode=" + errorCode + ", message='" + message + "'}";
    }

    /**
     * Login types; the label is the login_type the server uses.
     */
    public enum LoginType {
        /**
         * Labels are sent as login_type. Changing a label changes what the server receives;
         * renaming a constant does not.
         */
        LOGIN_TYPE_GUEST("GUEST"),
        LOGIN_TYPE_TT("TOUTIAO_AUTH"),
        LOGIN_TYPE_DY("DOUYIN_AUTH"),
        LOGIN_TYPE_PHONE("MOBILE"),
        LOGIN_TYPE_CLOUD_PHONE("APP_CLOUD_MOBILE");

        private final String label;

        LoginType(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }
}
