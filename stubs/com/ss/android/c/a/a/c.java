/*
 * Stand-in for the download library's click hooks (obfuscated as com.ss.android.c.a.a.c): a click
 * on a download item, and the opening of a downloaded app.
 */
package com.ss.android.c.a.a;

import android.content.Context;

public interface c {
    void a(Context context, com.ss.android.c.a.b.c model, com.ss.android.c.a.b.a_2 controller, com.ss.android.c.a.b.b eventConfig);

    void a(Context context, com.ss.android.c.a.b.c model, com.ss.android.c.a.b.a_2 controller, com.ss.android.c.a.b.b eventConfig, String packageName);
}
