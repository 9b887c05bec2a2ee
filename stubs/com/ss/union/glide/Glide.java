/*
 * Stand-in for the image loader Glide, repackaged under com.ss.union.glide. Only the members the
 * code calls: with(...).load(String).into(ImageView). See RequestManager and i for the loading.
 */
package com.ss.union.glide;

import android.support.v4.app.Fragment;

public class Glide {

    /**
     * Ignores the fragment and makes a new manager on each call, where Glide ties one manager to
     * the fragment's lifecycle.
     */
    public static RequestManager with(Fragment fragment) {
        return new RequestManager();
    }
}
