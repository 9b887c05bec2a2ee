/*
 * Stand-in for the download library's download status listener (obfuscated as
 * com.ss.android.c.a.b.d), bound to a model's download.
 */
package com.ss.android.c.a.b;

import com.ss.android.c.a.d.e;

public interface d {
    void onIdle();

    void onDownloadStart(c model, a_2 controller);

    void onDownloadActive(e shortInfo, int percent);

    void onDownloadPaused(e shortInfo, int percent);

    void onDownloadFailed(e shortInfo);

    void onInstalled(e shortInfo);

    void onDownloadFinished(e shortInfo);
}
