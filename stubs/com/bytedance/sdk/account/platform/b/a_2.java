/* Stand-in for the account (sign-in) SDK's one-key lookup callback (obfuscated name kept). */
package com.bytedance.sdk.account.platform.b;

import android.os.Bundle;

public abstract class a_2 {
    /** The number was found: "security_phone" (masked) and "net_type" in the bundle. */
    public abstract void a(Bundle bundle);

    public abstract void b(b error);
}
