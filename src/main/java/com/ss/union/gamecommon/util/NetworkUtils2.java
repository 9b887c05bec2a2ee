/*
 * Reads the device's network state and MAC address, and builds the shared query parameters that
 * are attached to HTTP calls, which then run through the client held by HttpClientHolder.
 * setHostProvider must be called first, because appendCommonParams, appendQuery and
 * addCommonParams read the stored ResultCallback and add nothing while it is null. On the GET
 * path, parameters are added to the url through appendCommonParams, then appendQuery, then
 * addCommonParams, which uses getNetworkTypeName for the "ac" value. toErrorCode turns request
 * exceptions into negative codes, and isNetworkErrorCode tells which of those codes come from
 * network failures.
 */
package com.ss.union.gamecommon.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.ss.union.game.sdk.GameSdkManager;
import com.ss.union.gamecommon.ResultCallback;
import com.ss.union.gamecommon.net.HttpClientHolder;
import com.ss.union.gamecommon.net.NameValuePair;
import com.ss.union.sdk.common.device.DeviceInfo;
import com.ss.union.okhttp3.MediaType;
import com.ss.union.okhttp3.Request;
import com.ss.union.okhttp3.RequestBody;
import com.ss.union.okhttp3.ResponseBody;

import java.io.IOException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.apache.http.conn.ConnectTimeoutException;

public class NetworkUtils2 {
    /**
     * Supplies the context, app name and version code, plus an onResult hook that can add
     * parameters. Each method copies it into a local first, so a single call works with one value
     * even if it is replaced meanwhile.
     */
    private static ResultCallback hostProvider;
    /**
     * The only type checked in the shown code is GZIP: httpPostBody sends a request only for GZIP.
     */
    public enum CompressionType {
        NONE(0), GZIP(1), DEFLATER(2);

        final int code;

        private CompressionType(int code) {
            this.code = code;
        }
    }

    /**
     * getNetworkType produces these values, getCode exposes the numeric code, and
     * networkTypeToName maps each value to the "ac" query string.
     */
    public enum NetworkType {
        NONE(0), MOBILE(1), MOBILE_2G(2), MOBILE_3G(3), WIFI(4), MOBILE_4G(5);

        final int code;

        private NetworkType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * httpPostBody builds its RequestBody with this media type, and also sets a Content-Type
     * header from the caller's contentType argument.
     */
    public final static MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    private static volatile boolean debugEnabled = false;

    private static final Object ipLock = new Object();
    private static volatile boolean sslEnabled = false;
    private static final Object urlLock = new Object();
    private static String lastUrl = null;
    private static volatile boolean allowGetRetry = true;

    /**
     * Until this is called with a non-null callback, no common parameters are added anywhere;
     * passing null turns them off again.
     */
    public static void setHostProvider(ResultCallback hostProv) {
        hostProvider = hostProv;
    }

    /**
     * Returns true only when the active network exists, reports itself available and is of type
     * TYPE_WIFI. A missing service or any exception gives false.
     */
    public static boolean isWifiConnected(Context context) {
        boolean res = false;
        try {
            ConnectivityManager connect = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connect.getActiveNetworkInfo();
            if (null != info) {
                if (info.isAvailable()) {
                    if (ConnectivityManager.TYPE_WIFI == info.getType()) {
                        res = true;
                    }
                }
            }
        } catch (Exception e) {
        }
        return res;
    }

    ///////////////////////////////////////////////////////////////////////////
    // 获取网络

    public static boolean isNetworkAvailable(Context context) {
        // Any available active network counts, whatever its type. A missing network info or any
        // exception gives false.
        boolean res = false;
        try {
            ConnectivityManager connect = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connect.getActiveNetworkInfo();
            if (null != info) {
                if (info.isAvailable()) {
                    res = true;
                }
            }
        } catch (Exception e) {
        }
        return res;
    }

    ///////////////////////////////////////////////////////////////////////////
    // 获取mac地址

    public static String getMacAddress(Context context) {
        // On API 23 and above the network-interface scan is tried first, and the WifiManager
        // connection info is used only when that scan gives an empty result. Any Throwable ends in
        // null.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String macAddress = getWlanMacAddress(context);
                if (!StringUtils.isEmpty(macAddress)) {
                    return macAddress;
                }
            }
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                return wifiInfo.getMacAddress();
            }
        } catch (Throwable e) {
        }
        return null;
    }

    /**
     * Walks every interface that has a hardware address and builds its text form, but returns only
     * the address of the interface named "wlan0". Without such an interface, or on a
     * SocketException, the result is null.
     */
    private static String getWlanMacAddress(Context context) {
        try {
            Enumeration<NetworkInterface> all = NetworkInterface.getNetworkInterfaces();
            while (all.hasMoreElements()) {
                NetworkInterface nif = all.nextElement();
                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null || macBytes.length == 0) {
                    continue;
                }

                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    // Each byte is written as two uppercase hex digits followed by a colon, so the
                    // bytes 0x02 and 0x1A become "02:1A:" before the trim below.
                    res1.append(String.format("%02X:", b));
                }

                if (res1.length() > 0) {
                    // Drops the trailing colon left by the loop, which leaves "02:1A" in the
                    // example above.
                    res1.deleteCharAt(res1.length() - 1);
                }
                final String macAddress = res1.toString();
                if (nif.getName().equals("wlan0")) {
                    return macAddress;
                }
            }
        } catch (SocketException e) {
        }
        return null;
    }

    /**
     * An unavailable or missing active network gives NONE. Wi-Fi gives WIFI. Mobile networks are
     * split by their telephony subtype, and every other connection type gives MOBILE.
     */
    public static NetworkType getNetworkType(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo info = manager.getActiveNetworkInfo();
            if (info != null && info.isAvailable()) {
                switch (info.getType()) {
                    case ConnectivityManager.TYPE_MOBILE:
                        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                        // LTE maps to MOBILE_4G. The UMTS, HSPA, EVDO and EHRPD families listed
                        // map to MOBILE_3G, and any other subtype falls back to plain MOBILE.
                        switch (tm.getNetworkType()) {
                            case TelephonyManager.NETWORK_TYPE_UMTS:
                                return NetworkType.MOBILE_3G;
                            case TelephonyManager.NETWORK_TYPE_HSDPA:
                                return NetworkType.MOBILE_3G;
                            case TelephonyManager.NETWORK_TYPE_HSPA:
                                return NetworkType.MOBILE_3G;
                            case TelephonyManager.NETWORK_TYPE_HSPAP:
                                return NetworkType.MOBILE_3G;
                            case TelephonyManager.NETWORK_TYPE_HSUPA:
                                return NetworkType.MOBILE_3G;
                            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                                return NetworkType.MOBILE_3G;
                            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                                return NetworkType.MOBILE_3G;
                            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                                return NetworkType.MOBILE_3G;
                            case TelephonyManager.NETWORK_TYPE_LTE:
                                return NetworkType.MOBILE_4G;
                            case TelephonyManager.NETWORK_TYPE_EHRPD:
                                return NetworkType.MOBILE_3G;
                            default:
                                return NetworkType.MOBILE;
                        }
                    case ConnectivityManager.TYPE_WIFI:
                        return NetworkType.WIFI;
                    default:
                        return NetworkType.MOBILE;
                }

            } else {
                return NetworkType.NONE;
            }
        } catch (Throwable e) {
            // Any failure, such as a missing telephony service, reports MOBILE rather than NONE.
            return NetworkType.MOBILE;
        }
    }

    public static String getNetworkTypeName(Context context) {
        return networkTypeToName(getNetworkType(context));
    }

    /**
     * NONE has no case here, so it yields an empty string. That is why addCommonParams leaves out
     * "ac" when there is no network.
     */
    private static String networkTypeToName(NetworkType nt) {
        String res = "";
        try {
            switch (nt) {
                case WIFI:
                    res = "wifi";
                    break;
                case MOBILE:
                    res = "mobile";
                    break;
                case MOBILE_2G:
                    res = "2g";
                    break;
                case MOBILE_3G:
                    res = "3g";
                    break;
                case MOBILE_4G:
                    res = "4g";
                    break;
            }
        } catch (Exception e) {
        }
        return res;
    }

    /**
     * 为api地址添加公共的参数信息
     *
     * @param addNameAndChannel 是否添加 ssmix 参数
     */
    public static String appendCommonParams(String url, boolean addNameAndChannel, boolean needSessionKey) {
        // An empty url, or a missing host provider, returns the url exactly as given, so null in
        // gives null out.
        String realUrl = null;
        ResultCallback cb = hostProvider;
        if (!StringUtils.isEmpty(url) && null != cb) {
            StringBuilder sb = new StringBuilder(url);
            appendQuery(sb, addNameAndChannel, needSessionKey);
            realUrl = sb.toString();
        } else {
            realUrl = url;
        }

        return realUrl;
    }

    /**
     * 判断 id 是否无效（为空、unknown 或全为 0）
     */
    private static boolean isInvalidId(String id) {
        // "0000" counts as invalid because every character is '0', while "00a0" is valid because
        // its third character breaks the loop. Case is ignored for "unknown".
        if (StringUtils.isEmpty(id) || id.equalsIgnoreCase("unknown")) {
            return true;
        }
        for (int i = 0; i < id.length(); i++) {
            if (id.charAt(i) != '0') {
                return false;
            }
        }
        return true;
    }

    private static void appendQuery(StringBuilder sb, boolean addNameAndChannel, boolean needSessionKey) {
        ResultCallback cb = hostProvider;
        if (null != cb && null != sb) {
            // Uses "?" when the url has no query yet and "&" otherwise, so "/api/x" becomes
            // "/api/x?..." and "/api/x?a=1" becomes "/api/x?a=1&...".
            if (sb.toString().indexOf('?') < 0) {
                sb.append("?");
            } else {
                sb.append("&");
            }

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            NetworkUtils2.addCommonParams(params, addNameAndChannel, needSessionKey);
            sb.append(DimenUtils.format(params, "UTF-8"));
        }
    }

    public static void addCommonParams(List<NameValuePair> params, boolean addNameAndChannel, boolean needSessionKey) {

        ResultCallback cb = hostProvider;
        // With no list or no provider, the method adds nothing.
        if (null == params || null == cb) {
            return;
        }

        DeviceInfo deviceInfo = DeviceInfo.getInstance(cb.getContext());

        params.add(new NameValuePair("iid", AppLog.getIid()));
        params.add(new NameValuePair("aid", AppLog.getAid()));
        params.add(new NameValuePair("app_id", GameSdkManager.getInstance().getAppId()));
        params.add(new NameValuePair("channel", GameSdkManager.getInstance().getChannel()));
        params.add(new NameValuePair("bd_did", AppLog.getDid()));

        if (null != deviceInfo) {
            if (!StringUtils.isEmpty(deviceInfo.openUdid)) {
                params.add(new NameValuePair("openudid", deviceInfo.openUdid));
            }
        }

        Context context = cb.getContext();
        if (null != context) {
            // The network name comes from getNetworkTypeName, and "ac" is skipped when that name
            // is empty, which is the NONE case.
            String netType = getNetworkTypeName(context);
            if (!StringUtils.isEmpty(netType)) {
                params.add(new NameValuePair("ac", netType));
            }
        }
        // 来源
        params.add(new NameValuePair("utm_campaign", "open"));
        params.add(new NameValuePair("utm_medium", "sdk"));

        // The list passed to the callback already holds the ids, the network type and the utm
        // values, so anything it adds comes after them and before app_name.
        cb.onResult(params, needSessionKey);

        // 项目名称
        String name = cb.getName();
        if (null != name) {
            params.add(new NameValuePair("app_name", name));
        }

        // 版本号
        params.add(new NameValuePair("version_code",
                String.valueOf(cb.getVersionCode())));

        // 版本号
        params.add(new NameValuePair("version_name", GameSdkManager.getInstance().getVersionName()));

        // 平台
        params.add(new NameValuePair("device_platform", "android"));

        // 品牌
        params.add(new NameValuePair("device_brand", android.os.Build.BRAND.toLowerCase()));

        // Only this flag controls "ssmix". httpGetWithHeader always passes true for it.
        if (addNameAndChannel) {
            params.add(new NameValuePair("ssmix", "a"));
        }

        params.add(new NameValuePair("device_type", android.os.Build.MODEL));
        params.add(new NameValuePair("device_model", android.os.Build.MODEL));
        params.add(new NameValuePair("os_api", String.valueOf(Build.VERSION.SDK_INT)));

        try {
            String sver = Build.VERSION.RELEASE;
            // Release strings longer than ten characters are cut to their first ten, so
            // "12.0.1-beta-x" is sent as "12.0.1-bet".
            if (sver != null && sver.length() > 10) {
                sver = sver.substring(0, 10);
            }

            params.add(new NameValuePair("os_version", sver));
        } catch (Exception ex) {
            // ignore
        }


        // The uuid is the device id stored on GameSdkManager. The phone's device id is read only
        // when that value is empty, "unknown" or all zeros, and it is stored on GameSdkManager only
        // in that fallback case.
        String uuid = GameSdkManager.getInstance().getDeviceId();
        if (!isInvalidId(uuid)) {
            params.add(new NameValuePair("uuid", uuid));
        } else {
            try {
                TelephonyManager telManager = (TelephonyManager) cb.getContext().getSystemService(Context.TELEPHONY_SERVICE);
                if (null != telManager) {
                    uuid = telManager.getDeviceId();
                } else {
                    uuid = "";
                }
            } catch (Exception ex) {
            }
            // The phone's id is sent and stored only when it too passes isInvalidId. If both ids
            // are invalid, no "uuid" parameter is added.
            if (!isInvalidId(uuid)) {
                params.add(new NameValuePair("uuid", uuid));

                try {
                    GameSdkManager.getInstance().setDeviceId(uuid);
                } catch (IllegalArgumentException iae) {
                    LogUtil.warn("NetworkUtils", Log.getStackTraceString(iae));
                }
            }
        }

    }

    private static String normalizeUrl(String url) {
        return url;
    }

    /**
     * 执行http get请求
     */
    public static String httpGet(int type, String url) throws Exception {
        // Both flags are true, so common parameters are added to the url.
        return httpGetWithFlags(type, url, true, true);
    }

    /**
     * 执行http get请求
     */
    public static String httpGetWithFlags(int type, String url, boolean needRetry, boolean needSessionKey) throws Exception {
        return httpGetWithHeader(type, url, needRetry, needSessionKey, null);
    }

    /**
     * 执行http get请求
     */
    public static String httpGetWithHeader(int type, String url, boolean needRetry, boolean needSessionKey, NameValuePair headers) throws Exception {
        // The url is passed through unchanged, so this check only catches a null url from the
        // caller.
        String realUrl = normalizeUrl(url);
        if (null == realUrl) {
            return null;
        }

        if (needSessionKey) {
            // Adds the parameters with "ssmix" on, and passes false as the callback's session-key
            // flag, whatever the caller asked for.
            realUrl = appendCommonParams(realUrl, true, false);
        }
        // A cleared allowGetRetry overrides the caller's needRetry; here the value only shows up
        // in the debug log.
        if (!allowGetRetry) {
            needRetry = false;
        }

        if (LogUtil.isDebug()) {
            LogUtil.debug("NetworkUtils", "GET " + needRetry + " " + realUrl);
        }

        // The headers argument, which may be null, goes straight to the shared client's get.
        return HttpClientHolder.getInstance().get(realUrl, headers);
    }

    /**
     * 执行http post请求
     */
    public static String httpPost(String url, List<NameValuePair> values)
            throws Exception {
        // The form values are passed to the shared client as given; no common parameters are added
        // on this path.
        if (null == url) {
            return null;
        }

        return HttpClientHolder.getInstance().post(url, values);
    }

    /**
     * 执行http post请求
     */
    public static String httpPostBody(String url, byte[] body,
                                      CompressionType ctype, String contentType) throws Exception {
        if (null == url) {
            return null;
        }

        // A null body is treated as empty, so its length is 0 and the GZIP branch below is
        // skipped.
        if (null == body) {
            body = new byte[0];
        }
        String res = null;
        int len = body.length;

        // A request is sent only for GZIP with a body longer than 128 bytes. Any other case
        // returns null without a network call.
        if (CompressionType.GZIP == ctype && len > 128) {
            RequestBody reqBody = RequestBody.create(JSON_MEDIA_TYPE, body);
            // The timestamp is appended with "?", or with "&" when the url already has a query
            // string.
            String mysign = (url.indexOf('?') < 0 ? "?" : "&") + "timestamp=" + System.currentTimeMillis();
            Request req = new Request.Builder().url(url + mysign)
                    .header("Content-Encoding", "gzip")
                    .header("Content-Type", contentType).post(reqBody).build();

            // Runs the call synchronously on the caller's thread. A response without a body leaves
            // the result null.
            ResponseBody rbody = (HttpClientHolder.getInstance().getClient()).newCall(req)
                    .execute().body();
            if (null != rbody) {
                res = rbody.string();
            }

        }

        return res;
    }

    /**
     * 判断是否为网络异常的错误码
     */
    public static boolean isNetworkErrorCode(int errCode) {
        // True exactly for -13 to -17, the codes toErrorCode gives for timeout, socket, SSL and
        // other IO exceptions. -101 and anything else are false.
        switch (errCode) {
            case -13:
            case -14:
            case -15:
            case -16:
            case -17:
                return true;
        }
        return false;
    }

    /**
     * 将http/ssl等相关异常转换为错误码
     */
    public static int toErrorCode(Context ctx, final Throwable e) {
        int res;
        // The order matters because the four exception types tested before it are all IOException
        // subclasses, so moving the IOException test earlier would turn their codes into -17.
        if (e instanceof ConnectTimeoutException) {
            res = -13;
        } else if (e instanceof SocketTimeoutException) {
            res = -14;
        } else if (e instanceof SocketException) {
            res = -15;
            LogUtil.debug("NetworkUtils", "api socket exception: " + e);
        } else if (e instanceof SSLPeerUnverifiedException) {
            res = -16;
            LogUtil.debug("NetworkUtils", "api ssl exception: " + e);
        } else if (e instanceof IOException) {
            res = -17;
            LogUtil.debug("NetworkUtils", "api io exception: " + e);
        } else {
            // Any non-IO throwable, including null, maps to -101, which isNetworkErrorCode does
            // not count as a network error.
            res = -101;
            LogUtil.d("NetworkUtils", "api exception: " + e);
        }
        return res;
    }

}
