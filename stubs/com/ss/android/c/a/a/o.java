/*
 * Stand-in for the download library's switch hook (obfuscated as com.ss.android.c.a.a.o).
 */
package com.ss.android.c.a.a;

public interface o {
    boolean a();
}
