/*
 * Multidex application that, at process start, points the analytics and game SDKs at hosts and
 * ports read from app resources and registers the analytics SDK's activity lifecycle callbacks. It
 * then initializes the game SDK with this application. The server setting is applied both as the
 * SDK domain and as an https push base URL before LGSDK.initWithApplication runs.
 */
package org.cocos2dx.javascript;

import android.content.Context;

import com.reyun.game.sdk.SDKConst;
import com.reyun.game.utils.SDKActivityLifecycleCallbacks;
import com.ss.android.pushmanager.ApiHost;
import com.ss.union.game.sdk.LGSDK;
import com.ss.union.gamecommon.AppConstant;

public class MultiDexApplication extends android.support.multidex.MultiDexApplication {
    public static final String TAG = "SdkApplication";

    /**
     * Opaque string kept as-is and handed out unchanged by getAid.
     */
    private String aid= "+ybzCuo4w3rdL4ZjkSugX5VXuTWjdbwA/V/xKe48zCSjTZRergqZUIJHq1PaBewpoj6wXIBgij+jW5Rvgy+hXZlWqSmjOO4R4WXPKfIU/GD2Hcsx+ULaPskPqwiIRYdBomD9G8ww3VXkB8Ut1XHjAPIO+3XeMPpDtyKge7JX7GnsFs8Ax0HPAtIO/RCQV5IJuWGjV9M/gTilXMY/gXqjW5wJumC2O/hVtDbxb6hCqiq7C98x+ULaKORJsxDLAs9d8TbzAYU+2WX8CcNskWPsbfUGwQY=";
    private Context activityContext = null;
    @Override
    public void onCreate() {
        super.onCreate();
        // Where the analytics SDK sends, and its page and app durations.
        SDKConst.BASE_URL = getString(R.string.reyun_base_url);
        SDKConst.TCP_HOST = getString(R.string.reyun_tcp_host);
        SDKConst.TCP_PORT = getResources().getInteger(R.integer.reyun_tcp_port);
        registerActivityLifecycleCallbacks(new SDKActivityLifecycleCallbacks());
        // The SDK's servers (API, domain config, push) are the host the settings name.
        String server = getString(R.string.lg_sdk_server);
        AppConstant.setDomain(server);
        ApiHost.setBaseUrl("https://" + server);
        LGSDK.initWithApplication(this);
    }

    public String getAid() {
        return aid;
    }
}
