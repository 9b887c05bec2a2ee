/*
 * Stand-in for the download library's app-state hook (obfuscated as com.ss.android.c.a.a.b).
 */
package com.ss.android.c.a.a;

public interface b {
    boolean isAppInBackground();
}
