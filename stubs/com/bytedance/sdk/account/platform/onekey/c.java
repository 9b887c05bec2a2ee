/* Stand-in for the account (sign-in) SDK's one-key event callback (its obfuscated name is kept). */
package com.bytedance.sdk.account.platform.onekey;

import org.json.JSONObject;

public interface c {
    void onEvent(String event, JSONObject params);
}
