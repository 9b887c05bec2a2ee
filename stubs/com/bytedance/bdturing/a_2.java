/*
 * Stand-in for the BdTuring captcha SDK's entry point (its obfuscated name is kept). There is no
 * captcha server: the check is a slide page whose messages go through HandlerRegistry. The token
 * of the last check passed is kept for the sign-in stand-in (com.bytedance.sdk.account.d.d), which
 * takes it to let a send through, as the two servers would share it.
 */
package com.bytedance.bdturing;

import android.app.Activity;

public class a_2 {
    /** The only check here: slide to the end. */
    public static final int TYPE_SLIDE = 2;
    /** Given to b_2.a(int) when there are no settings, no live Activity, or another type. */
    public static final int ERROR_NOT_READY = 3;

    private static final a_2 INSTANCE = new a_2();

    private c_2 config;
    private String pass;

    public static a_2 a() {
        return INSTANCE;
    }

    public a_2 a(c_2 config) {
        this.config = config;
        return this;
    }

    synchronized void passed(String token) {
        pass = token;
    }

    /** The token of the last check passed, once; null when none has passed since. */
    public synchronized String takePass() {
        String token = pass;
        pass = null;
        return token;
    }

    public void a(Activity activity, int type, b_2 callback) {
        if (config == null || type != TYPE_SLIDE || activity == null || activity.isFinishing()) {
            callback.a(ERROR_NOT_READY);
            return;
        }
        VerifyPage page = new VerifyPage(activity, callback);
        TuringService.getInstance().setPage(page);
        page.show();
    }
}
