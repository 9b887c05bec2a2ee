/*
 * Stand-in for the account (sign-in) SDK's entry point that takes the host's network settings (its
 * obfuscated name is kept). It keeps them for the sign-in stand-in.
 */
package com.ss.android.a;

import com.ss.android.a_2;

public class c {
    private static a_2 settings;

    public static void a(a_2 networkSettings) {
        settings = networkSettings;
    }
}
