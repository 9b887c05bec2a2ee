/* Stand-in for the account (sign-in) SDK's base answer (its obfuscated name is kept). */
package com.bytedance.sdk.account.a.a;

public class b {
    /** Error code; 0 on success. */
    public int c;
    /** Error message; null on success. */
    public String d;
}
