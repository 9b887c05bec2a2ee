package com.ss.union.sdk.ad.callback;

import com.bytedance.sdk.openadsdk.TTAdNative;

/**
 * Splash listener for the server strategy. Besides the ad SDK callbacks it hears when the
 * strategy holds the splash back (1001 group A, 1002 daily cap, 1003 interval).
 */
public interface LGStrategySplashAdListener extends TTAdNative.SplashAdListener {

    /**
     * Called when the strategy holds the splash back; code is 1001, 1002 or 1003.
     */
    void triggerSplashStrategy(int code, String message);
}
