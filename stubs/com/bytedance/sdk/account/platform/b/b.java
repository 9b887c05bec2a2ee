/* Stand-in for the account (sign-in) SDK's one-key error (its obfuscated name is kept). */
package com.bytedance.sdk.account.platform.b;

public class b {
    public final String b;
    public final String c;

    public b(String code, String message) {
        this.b = code;
        this.c = message;
    }
}
