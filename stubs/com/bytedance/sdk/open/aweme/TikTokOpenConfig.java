/*
 * Stand-in for the Douyin open platform SDK's (share and sign-in) TikTokOpenConfig: the client key
 * the app registers with.
 */
package com.bytedance.sdk.open.aweme;

public class TikTokOpenConfig {
    public final String clientKey;

    public TikTokOpenConfig(String clientKey) {
        this.clientKey = clientKey;
    }
}
