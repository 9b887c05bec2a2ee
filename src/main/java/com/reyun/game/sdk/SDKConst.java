package com.reyun.game.sdk;

/**
 * @file 常量类；管理基础域名，如需修改域名，请在此处修改<br/>
 */
public class SDKConst {

    /**
     * BASE_URL <br/>
     * A setting: the app points it at its server at start.
     */
    public static String BASE_URL = "https://log.tracker.example/";

    /**
     * Used by code not shown here. It is separate from BASE_URL, so changing BASE_URL does not
     * move this endpoint.
     */
    public static final String DP_URL = "https://link.deeplink.example/dpquery";

    /**
     * TCP host, a setting like BASE_URL
     */
    public static String TCP_HOST = "slog.tracker.example";

    /**
     * TCP port, a setting like BASE_URL
     */
    public static int TCP_PORT = 6783;

    /**
     * TCP Main version
     */
    public final static byte TCP_MAIN_VERSION = 0;

    /**
     * TCP Secondary version
     */
    public final static byte TCP_SECONDARY_VERSION = 2;

    /**
     * 设置网络超时 <br/>
     */
    public final static int CONNECT_TIMEOUT = 5000;

    /**
     * 读取数据超时时间 <br/>
     */
    public final static int READ_TIMEOUT = 5000;

    /**
     * 未知值的默认字符串 <br/>
     */
    public final static String STR_UNKNOWN = "unknown";

    /**
     * SDK版本号 <br/>
     */
    public static String ry_sdk_version = "game4.0.4";

    /**
     * androidOS系统 <br/>
     */
    public static String ry_sdk_name = "Android";

    /**
     * TAG <br/>
     */
    public final static String TAG = "Tracking";

    /**
     * auto debug flag <br/>
     */
    public static boolean DebugMode = false;

    /**
     * use tcp flag <br/>
     */
    public static boolean USE_TCP = true;

    /**
     * data encrypt flag <br/>
     */
    public static boolean encryptData = true;

    /**
     * Status values as plain ints, so callers can compare without an enum lookup.
     */
    public interface ResponseCode{
        int SUCCESS = 0;
        int FAILURE = 1;
    }

    /**
     * Keys SDKWorkHandler.getInstance. Each constant gets its own worker thread and queue.
     */
    public enum BusinessType {
        Tracking
    }
}
