/* Stand-in for the account (sign-in) SDK's send-code callback (its obfuscated name is kept). */
package com.bytedance.sdk.account.f.b.a;

import com.bytedance.sdk.account.a.a.d;

public abstract class b {
    /** A bare answer with no data. */
    public abstract void g(com.bytedance.sdk.account.a.a.b result);

    /** The code was sent. */
    public abstract void e(d<com.bytedance.sdk.account.f.a.e> response);

    /** A captcha must be passed before the code is sent. */
    public abstract void f(d<com.bytedance.sdk.account.f.a.e> response);

    public abstract void a(d<com.bytedance.sdk.account.f.a.e> response, int error);
}
