/*
 * Stand-in for the Douyin open platform SDK's (share and sign-in) TiktokOpenApi interface.
 */
package com.bytedance.sdk.open.aweme.api;

import com.bytedance.sdk.open.aweme.authorize.Authorization;
import com.bytedance.sdk.open.aweme.share.Share;

public interface TiktokOpenApi {
    boolean isAppSupportShare();

    /** Hands the request to the Douyin app; false when it could not be sent. */
    boolean share(Share.Request request);

    /** Asks the Douyin app for a sign-in code; false when it could not be sent. */
    boolean authorize(Authorization.Request request);
}
