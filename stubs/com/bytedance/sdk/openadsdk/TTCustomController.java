/*
 * Stand-in for the ad SDK's TTCustomController, through which the app hands the SDK device data.
 */
package com.bytedance.sdk.openadsdk;

public abstract class TTCustomController {

    public String getDevOaid() {
        return null;
    }
}
