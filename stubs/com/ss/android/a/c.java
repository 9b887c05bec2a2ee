/*
 * Stand-in for the account (sign-in) SDK's entry point that takes the host's network settings (its
 * obfuscated name is kept). The sign-in stand-in makes no requests, so it has no use for them.
 */
package com.ss.android.a;

import com.ss.android.a_2;

public class c {

    public static void a(a_2 networkSettings) {
    }
}
