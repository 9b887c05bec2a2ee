/* Stand-in for the account (sign-in) SDK's one-key sign-in callback (obfuscated name kept). */
package com.bytedance.sdk.account.platform;

import android.app.Activity;

public abstract class b_2 {
    /** The page the carrier's consent would show over. */
    protected final Activity activity;

    public b_2(Activity activity) {
        this.activity = activity;
    }

    public abstract void a(com.bytedance.sdk.account.a.d.b response);

    public abstract void a(com.bytedance.sdk.account.platform.b.b error);
}
