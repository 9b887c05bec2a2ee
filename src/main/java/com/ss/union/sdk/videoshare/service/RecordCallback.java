package com.ss.union.sdk.videoshare.service;

/**
 * Told by the encoder when recording breaks off with an error.
 */
interface RecordCallback {
    /**
     * Called from encode() on the encoding thread, after draining has stopped for good.
     */
    void onError(Throwable error);
}
