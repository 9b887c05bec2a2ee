/* Stand-in for the account (sign-in) SDK's phone API (its obfuscated name is kept). */
package com.bytedance.sdk.account.a;

public interface e {
    /** Sends a code by SMS to mobile ("area-number"). */
    void a(String mobile, String captcha, int scene, com.bytedance.sdk.account.f.b.a.b callback);

    /** Signs in with the code sent to mobile ("area-number"). */
    void a(String mobile, String code, String captcha,
            com.bytedance.sdk.account.f.b.a.a_2 callback);
}
