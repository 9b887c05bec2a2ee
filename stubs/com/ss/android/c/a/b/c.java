/*
 * Stand-in for the download library's download model (obfuscated as com.ss.android.c.a.b.c): what to
 * download, and what the download's events carry.
 */
package com.ss.android.c.a.b;

public interface c {
    /** The download's address. */
    String a();

    String getAppName();

    /** The value the model's events carry. */
    long getExtraValue();
}
