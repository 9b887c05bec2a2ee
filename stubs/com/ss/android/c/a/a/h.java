/*
 * Stand-in for the download library's permission hook (obfuscated as com.ss.android.c.a.a.h).
 */
package com.ss.android.c.a.a;

import android.app.Activity;
import android.content.Context;

public interface h {
    void requestPermission(Activity activity, String[] permissions, q callback);

    boolean hasPermission(Context context, String permission);

    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);
}
