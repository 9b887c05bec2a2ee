/*
 * Stand-in for the ad SDK's TTGameAdapter, which takes the analytics device id from the app.
 */
package com.bytedance.sdk.openadsdk;

public class TTGameAdapter {

    /** The stand-in sends nothing, so it has no use for the id. */
    public static void setDid(String deviceId) {
    }
}
