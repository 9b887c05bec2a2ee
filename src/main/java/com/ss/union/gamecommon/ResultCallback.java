/*
 * Supplies a name, an Android Context, an app id, a channel and a version code, and receives
 * results as NameValuePair entries with a boolean flag.
 */
package com.ss.union.gamecommon;

import android.content.Context;

import com.ss.union.gamecommon.net.NameValuePair;

import java.util.List;

public interface ResultCallback {
    String getName();

    Context getContext();

    String getAppId();

    String getChannel();

    int getVersionCode();

    void onResult(List<NameValuePair> in, boolean nameRequest);
}
