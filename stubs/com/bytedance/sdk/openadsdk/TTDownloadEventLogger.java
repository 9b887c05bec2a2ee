/*
 * Stand-in for the ad SDK's logger of download events, which the download library reports.
 */
package com.bytedance.sdk.openadsdk;

import com.ss.android.c.a.d.d;

public interface TTDownloadEventLogger {
    boolean shouldFilterOpenSdkLog();

    void onV3Event(d event);

    void onEvent(d event);
}
