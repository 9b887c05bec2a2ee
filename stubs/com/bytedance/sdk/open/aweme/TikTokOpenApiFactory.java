/*
 * Stand-in for the Douyin open platform SDK's (share and sign-in) TikTokOpenApiFactory. It keeps
 * the config it is given; the api it creates answers as an installed Douyin app whose user shares:
 * a share request is answered at the request's receiving activity (callerLocalEntry) with
 * error_code 0. A sign-in request is not sent, as the app names no activity for its answer.
 */
package com.bytedance.sdk.open.aweme;

import android.content.Context;
import android.content.Intent;

import com.bytedance.sdk.open.aweme.api.TiktokOpenApi;
import com.bytedance.sdk.open.aweme.authorize.Authorization;
import com.bytedance.sdk.open.aweme.share.Share;

public class TikTokOpenApiFactory {
    static TikTokOpenConfig config;

    public static void init(TikTokOpenConfig openConfig) {
        config = openConfig;
    }

    public static TiktokOpenApi create(final Context context, int target) {
        return new TiktokOpenApi() {
            @Override
            public boolean isAppSupportShare() {
                return true;
            }

            @Override
            public boolean share(Share.Request request) {
                if (request.callerLocalEntry == null) {
                    return false;
                }
                context.startActivity(new Intent().setClassName(context, request.callerLocalEntry)
                        .putExtra("error_code", 0).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return true;
            }

            @Override
            public boolean authorize(Authorization.Request request) {
                return false;
            }
        };
    }
}
