/*
 * Stand-in for the download library's UI hook (obfuscated as com.ss.android.c.a.a.k): toasts and
 * alert dialogs drawn by the app.
 */
package com.ss.android.c.a.a;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;

public interface k {
    void showToastWithDuration(int type, Context context, com.ss.android.c.a.b.c model, String message, Drawable icon, int duration);

    Dialog showAlertDialog(com.ss.android.c.a.d.c info);
}
