/*
 * Stand-in for the Douyin open platform SDK's (share and sign-in) TikTokOpenApiFactory. It keeps
 * the config it is given; the api it creates answers as when no Douyin app is installed.
 */
package com.bytedance.sdk.open.aweme;

import android.content.Context;

import com.bytedance.sdk.open.aweme.api.TiktokOpenApi;
import com.bytedance.sdk.open.aweme.authorize.Authorization;
import com.bytedance.sdk.open.aweme.share.Share;

public class TikTokOpenApiFactory {
    static TikTokOpenConfig config;

    public static void init(TikTokOpenConfig openConfig) {
        config = openConfig;
    }

    public static TiktokOpenApi create(Context context, int target) {
        return new TiktokOpenApi() {
            @Override
            public boolean isAppSupportShare() {
                return false;
            }

            @Override
            public boolean share(Share.Request request) {
                return false;
            }

            @Override
            public boolean authorize(Authorization.Request request) {
                return false;
            }
        };
    }
}
