/*
 * Stand-in for the account (sign-in) SDK's network settings that the host hands in (its obfuscated
 * name is kept): the API domain, the context, the HTTP executor and two switches.
 */
package com.ss.android;

import android.content.Context;

import com.bytedance.sdk.account.c_2;
import com.bytedance.sdk.account.d_2;

public abstract class a_2 {
    public abstract String a();

    public abstract Context b();

    public abstract d_2 c();

    public abstract boolean d();

    public abstract boolean e();

    public abstract c_2 f();
}
