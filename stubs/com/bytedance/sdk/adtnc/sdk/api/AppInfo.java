/* Stand-in for the domain-config (TNC) library's AppInfo: what the app tells the library about
   itself. sdk.b.a_2 implements it. */
package com.bytedance.sdk.adtnc.sdk.api;

import android.content.Context;
import android.location.Address;

public interface AppInfo {
    Context getContext();

    boolean isSdk();

    String getAppId();

    int getVersionCode();

    String getChannel();

    String getCustomInfo();

    Address getLocationAddress(Context context);

    String[] getConfigServers();
}
