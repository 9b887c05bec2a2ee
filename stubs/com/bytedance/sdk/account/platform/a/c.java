/* Stand-in for the account (sign-in) SDK's one-key sign-in service (obfuscated name kept). */
package com.bytedance.sdk.account.platform.a;

public interface c {
    /** Releases the service; a sign-in then needs a new lookup. */
    void a();

    /** Looks up the SIM's number, masked. */
    void a(com.bytedance.sdk.account.platform.b.a_2 callback);

    /** Signs in with the number looked up. */
    void b(com.bytedance.sdk.account.platform.b_2 callback);
}
