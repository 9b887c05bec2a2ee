/*
 * Stand-in for the download library's click event settings (obfuscated as com.ss.android.c.a.b.b).
 * Only its type is used here.
 */
package com.ss.android.c.a.b;

public interface b {
}
