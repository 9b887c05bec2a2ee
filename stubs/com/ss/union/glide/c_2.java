/*
 * Stand-in for the image loader Glide's entry class under its obfuscated name c_2 (repackaged under
 * com.ss.union.glide): a(Activity) and b(Context) give the same RequestManager as Glide.with.
 */
package com.ss.union.glide;

import android.app.Activity;
import android.content.Context;

public class c_2 {

    /**
     * Both ignore their argument and make a new manager on each call, where Glide ties the manager
     * to the lifecycle of what it is given.
     */
    public static RequestManager a(Activity activity) {
        return new RequestManager();
    }

    public static RequestManager b(Context context) {
        return new RequestManager();
    }
}
