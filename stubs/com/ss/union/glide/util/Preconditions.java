/*
 * Stand-in for the image loader Glide's Preconditions (repackaged under com.ss.union.glide).
 */
package com.ss.union.glide.util;

public final class Preconditions {

    public static <T> T checkNotNull(T value) {
        if (value == null) {
            throw new NullPointerException("Argument must not be null");
        }
        return value;
    }
}
