/* Stand-in for the account (sign-in) SDK's answer with its data (its obfuscated name is kept). */
package com.bytedance.sdk.account.a.a;

public class d<T extends com.bytedance.sdk.account.f.a.a> extends b {
    public T h;

    public d(T data) {
        this.h = data;
    }
}
