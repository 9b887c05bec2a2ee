/* Stand-in for the domain-config (TNC) library's app description that the SDK fills in
   (SdkInitializer): the app's context, whether it is an SDK, its id, version and config servers.
   It is the library's AppInfo under its short name. */
package com.bytedance.sdk.adtnc.sdk.b;

import android.content.Context;
import android.location.Address;

import com.bytedance.sdk.adtnc.sdk.api.AppInfo;

public abstract class a_2 implements AppInfo {
    public abstract Context a();

    public abstract boolean b();

    public abstract String c();

    public abstract int d();

    public abstract String[] g();

    @Override
    public Context getContext() {
        return a();
    }

    @Override
    public boolean isSdk() {
        return b();
    }

    @Override
    public String getAppId() {
        return c();
    }

    @Override
    public int getVersionCode() {
        return d();
    }

    @Override
    public String getChannel() {
        return null;
    }

    @Override
    public String getCustomInfo() {
        return null;
    }

    @Override
    public Address getLocationAddress(Context context) {
        return null;
    }

    @Override
    public String[] getConfigServers() {
        return g();
    }
}
