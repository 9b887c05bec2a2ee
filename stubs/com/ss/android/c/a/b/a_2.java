/*
 * Stand-in for the download library's download controller (obfuscated as com.ss.android.c.a.b.a_2),
 * how a download button behaves. Only its type is used here.
 */
package com.ss.android.c.a.b;

public interface a_2 {
}
