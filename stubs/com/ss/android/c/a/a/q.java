/*
 * Stand-in for the download library's permission callback (obfuscated as com.ss.android.c.a.a.q):
 * granted, or the permission denied.
 */
package com.ss.android.c.a.a;

public interface q {
    void a();

    void a(String deniedPermission);
}
