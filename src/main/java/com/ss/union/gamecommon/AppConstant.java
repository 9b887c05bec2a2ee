/*
 * Holds fixed host names, SDK version strings, response status values and JSON keys, plus one
 * production host that can change at runtime. GetCurrentDomain picks the host each time it is
 * called. In sandbox mode, as reported by EnvUtil, it returns the sandbox host. Otherwise it
 * returns whatever setDomain last stored, starting from API_HOST_OHAYOO.
 */
package com.ss.union.gamecommon;

import com.ss.union.gamecommon.util.EnvUtil;

public class AppConstant {
    public static final String API_HOST_API = "api.service.example";
    public static final String API_HOST_OPEN = "open.service.example";
    public static final String API_HOST_SRV = "channel.service.example";
    public static final String API_HOST_FEED = "feed.service.example";
    public static final String API_HOST_I = "i.service.example";
    public static final String API_HOST_OHAYOO = "game.example";
    public static final String API_SEND_BOX_OHAYOO = "sandbox-sdk.game.example";

    /**
     * Shared by the whole process. setDomain replaces it without any checks, so a null or empty
     * host is stored and later returned as given.
     */
    private static String domain = API_HOST_OHAYOO;

    public static final String DY_SDK_VERSION = "0.0.1.3";
    public static final String PUSH_SDK_VERSION = "1.2.1.1";
    public static final String GPSDK_VERSION = "0.8.1";
    public static final String TT_SDK_VERSION = "0.0.1.2";

    /**
     * lg sdk version code
     */
    public static final int LG_SDK_VERSION_CODE = 1670;

    /**
     * lg sdk version name
     */
    public static final String LG_SDK_VERSION_NAME = "1.6.7.0";

    /**
     * lg sdk type
     */
    public static final String LG_SDK_TYPE_U_SDK = "lg_sdk";

    /**
     * applog_sdk_version
     */
    public static final String APPLOG_SDK_VERSION = "5.3.0";

    public static final String STATUS_SUCCESS = "success";
    public static final String STATUS_ERROR = "error";

    public static final String KEY_LOG_ID = "logid";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_DATA = "data";

    /**
     * 返回域名
     * 根据实际情况使用沙盒或者正式域名
     * @return Domain string
     */
    public static String GetCurrentDomain() {
        // Sandbox mode wins over any host passed to setDomain; the stored host is returned only
        // outside sandbox mode.
        if (EnvUtil.isSandbox()) {
            return API_SEND_BOX_OHAYOO;
        }
        return domain;
    }

    /**
     * Sets the production host (host[:port]) from the app's settings.
     */
    public static void setDomain(String host) {
        // The new value has no effect on GetCurrentDomain while EnvUtil.isSandbox() is true.
        domain = host;
    }
}
