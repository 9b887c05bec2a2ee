package com.ss.union.sdk.common;

import android.content.Context;

/**
 * The host SDK as AppData and the web bridge see it.
 */
public interface AppContext {

    Context getContext();

    String getAppName();

    String getVersionName();
}
