/* Stand-in for the account (sign-in) SDK's platform API (its obfuscated name is kept). */
package com.bytedance.sdk.account.platform.a;

import org.json.JSONObject;

public interface a_2 {
    /** Sets which carriers one-key sign-in may use: {"cm_config": {"is_enable": 1}, ...}. */
    void a(JSONObject config);
}
