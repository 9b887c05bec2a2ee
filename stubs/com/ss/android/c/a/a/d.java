/*
 * Stand-in for the download library's dialog hook (obfuscated as com.ss.android.c.a.a.d), asked
 * whether to show its dialog.
 */
package com.ss.android.c.a.a;

public interface d {
    boolean a(boolean flag);
}
