/*
 * Stand-in for the download library's network callback (obfuscated as com.ss.android.c.a.a.p): a
 * request's body, or why it failed.
 */
package com.ss.android.c.a.a;

public interface p {
    void a(String body);

    void a(Throwable failure);
}
