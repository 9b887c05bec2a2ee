/* Stand-in for the account (sign-in) SDK's answer data (its obfuscated name is kept). */
package com.bytedance.sdk.account.f.a;

import org.json.JSONObject;

public class a {
    /** Error code; 0 on success. */
    public int a;
    /** Error message; null on success. */
    public String b;
    /** The raw answer, with its "logid". */
    public JSONObject e;
}
