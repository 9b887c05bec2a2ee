/*
 * Stand-in for the image loader Glide's request manager (repackaged under com.ss.union.glide):
 * starts a request for an image, by plain or obfuscated name.
 */
package com.ss.union.glide;

public class RequestManager {

    /** An image from a URL, a content or file URI, or a file path. */
    public i load(String source) {
        return new i(source);
    }

    public i a(String source) {
        return load(source);
    }

    /** A drawable resource. */
    public i a(int resourceId) {
        return new i(resourceId);
    }
}
