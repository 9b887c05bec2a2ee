/*
 * Stand-in for the account (sign-in) SDK's one-key config (its obfuscated name is kept): each
 * carrier's app credentials and the event callback.
 */
package com.bytedance.sdk.account.platform.onekey;

import android.text.TextUtils;

import org.json.JSONObject;

public class e {
    private final c eventCallback;
    private String mobileAppId;
    private String mobileAppKey;
    private String unicomAppKey;
    private String unicomAppSecret;
    private String telecomAppKey;
    private String telecomAppSecret;

    public e(c eventCallback) {
        this.eventCallback = eventCallback;
    }

    /** China Mobile. */
    public e b(String appId, String appKey) {
        mobileAppId = appId;
        mobileAppKey = appKey;
        return this;
    }

    /** China Unicom. */
    public e c(String appKey, String appSecret) {
        unicomAppKey = appKey;
        unicomAppSecret = appSecret;
        return this;
    }

    /** China Telecom. */
    public e a(String appKey, String appSecret) {
        telecomAppKey = appKey;
        telecomAppSecret = appSecret;
        return this;
    }

    /** Whether the carrier ("mobile", "unicom" or "telecom") has both its credentials. */
    public boolean hasCredentials(String netType) {
        if ("mobile".equals(netType)) {
            return !TextUtils.isEmpty(mobileAppId) && !TextUtils.isEmpty(mobileAppKey);
        } else if ("unicom".equals(netType)) {
            return !TextUtils.isEmpty(unicomAppKey) && !TextUtils.isEmpty(unicomAppSecret);
        } else if ("telecom".equals(netType)) {
            return !TextUtils.isEmpty(telecomAppKey) && !TextUtils.isEmpty(telecomAppSecret);
        }
        return false;
    }

    public void report(String event, JSONObject params) {
        if (eventCallback != null) {
            eventCallback.onEvent(event, params);
        }
    }
}
