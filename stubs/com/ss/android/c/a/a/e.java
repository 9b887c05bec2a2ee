/*
 * Stand-in for the download library's storage clean-up hook (obfuscated as com.ss.android.c.a.a.e).
 */
package com.ss.android.c.a.a;

public interface e {
    void a();
}
