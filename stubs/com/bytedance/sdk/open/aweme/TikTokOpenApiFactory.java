/*
 * Stand-in for the Douyin open platform SDK's (share and sign-in) TikTokOpenApiFactory. It keeps
 * the config it is given. Its api answers as an installed Douyin app (one per target) whose user
 * shares and approves: a share request is answered at the request's receiving activity
 * (callerLocalEntry) with error_code 0; a sign-in makes an auth code and sends it to the request's
 * callerLocalEntry activity ("auth_code", "state", "error_code" 0). The platform's server side is
 * here too: the SDK server stand-in redeems a code for the user it was made for (redeem), as the
 * two servers would.
 */
package com.bytedance.sdk.open.aweme;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.bytedance.sdk.open.aweme.api.TiktokOpenApi;
import com.bytedance.sdk.open.aweme.authorize.Authorization;
import com.bytedance.sdk.open.aweme.share.Share;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class TikTokOpenApiFactory {
    static TikTokOpenConfig config;
    /** The user signed in to each target app. */
    private static final Map<Integer, String> users = new HashMap<>();
    private static final Map<String, Grant> grants = new HashMap<>();

    /** What an auth code was made for. */
    public static class Grant {
        public final int target;
        public final String user;
        public final String scope;

        Grant(int target, String user, String scope) {
            this.target = target;
            this.user = user;
            this.scope = scope;
        }
    }

    public static void init(TikTokOpenConfig openConfig) {
        config = openConfig;
    }

    /** The grant of an auth code, once; null for a code never made or already redeemed. */
    public static synchronized Grant redeem(String code) {
        return grants.remove(code);
    }

    private static synchronized String approve(int target, String scope) {
        String user = users.get(target);
        if (user == null) {
            user = UUID.randomUUID().toString();
            users.put(target, user);
        }
        String code = UUID.randomUUID().toString();
        grants.put(code, new Grant(target, user, scope));
        return code;
    }

    public static TiktokOpenApi create(final Context context, final int target) {
        return new TiktokOpenApi() {
            @Override
            public boolean isAppSupportShare() {
                // Always true here. The real Douyin open SDK first checks that an installed Douyin
                // app supports sharing.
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
                if (request.callerLocalEntry == null) {
                    return false;
                }
                Intent answer = new Intent().setClassName(context, request.callerLocalEntry)
                        .putExtra("auth_code", approve(target, request.scope))
                        .putExtra("state", request.state)
                        .putExtra("error_code", 0);
                if (!(context instanceof Activity)) {
                    answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(answer);
                return true;
            }
        };
    }
}
