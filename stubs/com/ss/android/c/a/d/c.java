/*
 * Stand-in for the download library's alert dialog content (obfuscated as com.ss.android.c.a.d.c),
 * which the app's UI hook draws.
 */
package com.ss.android.c.a.d;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;

public class c {
    public Context a;
    public String b;
    public String c_3;
    public String d;
    public String e;
    public boolean f;
    public Drawable g;
    public ButtonListener h;
    public View i;

    /** The positive button, the negative button, and a cancel. */
    public interface ButtonListener {
        void a(DialogInterface dialog);

        void b(DialogInterface dialog);

        void c(DialogInterface dialog);
    }
}
