/*
 * Stand-in for the download library's event logger (obfuscated as com.ss.android.c.a.a.f).
 */
package com.ss.android.c.a.a;

import com.ss.android.c.a.d.d;

public interface f {
    void onV3Event(d event);

    void onEvent(d event);
}
