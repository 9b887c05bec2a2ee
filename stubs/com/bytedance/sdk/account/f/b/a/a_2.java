/* Stand-in for the account (sign-in) SDK's code-login callback (its obfuscated name is kept). */
package com.bytedance.sdk.account.f.b.a;

import com.bytedance.sdk.account.a.a.d;

public abstract class a_2 {
    /** A bare answer with no data. */
    public abstract void g(com.bytedance.sdk.account.a.a.b result);

    /** Signed in. */
    public abstract void e(d<com.bytedance.sdk.account.f.a.d> response);

    public abstract void a(d<com.bytedance.sdk.account.f.a.d> response, int error);
}
