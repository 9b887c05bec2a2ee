/*
 * Holds shared app helpers: mapping network exceptions to numeric error codes and those codes to
 * string resource ids, opening URLs (in-app browser first, then an ACTION_VIEW intent), building
 * themed alert and progress dialogs by API level, and reading package, version, debuggable and
 * density details. toErrorCode and getErrorTip work as a pair: the code from the first is the
 * input of the second. The version and package helpers read ActivityHolder's context, while the
 * other helpers take a Context argument. Static fields are shared across all callers.
 */
package com.ss.union.sdk.article.base.app;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.ss.union.gamecommon.net.NameValuePair;
import com.ss.union.gamecommon.util.LogUtil;
import com.ss.union.gamecommon.util.NetworkUtils2;
import com.ss.union.gamecommon.util.ResourceUtil;
import com.ss.union.gamecommon.util.StringUtils;
import com.ss.union.sdk.article.base.browser.BrowserLauncher;
import com.ss.union.sdk.base.ActivityHolder;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

public class AppUtil2 {
    /**
     * Process-wide context set through setAppContext; each call replaces the previous value.
     */
    private static Context     appContext  = null;
    private static String      cachedText  = null;
    private static boolean     cachedFlag  = false;

    /**
     * 设置应用的context
     */
    public static void setAppContext(Context context) {
        appContext = context;
    }

    /**
     * Classifies a failure into an int code, then downgrades timeout or network codes to -12 when
     * the device has no network, so getErrorTip can show the no-network tip instead.
     */
    public static int toErrorCode(Context context, Throwable e) {
        int code;
        // Order matters: SocketTimeoutException and SSLPeerUnverifiedException are both
        // IOException subclasses, so testing IOException first would map them to 15 instead of 14
        // and 21.
        if (e instanceof SocketTimeoutException) {
            // 超时错误要先单独判断
            code = 14;
        } else if (e instanceof SocketException) {
            LogUtil.debug("AppUtil", "api socket exception: " + e);
            code = 15;
        } else if (e instanceof SSLPeerUnverifiedException) {
            code = 21;
            LogUtil.debug("AppUtil", "api ssl exception: " + e);
        } else if (e instanceof IOException) {
            // java.io.InterruptedIOException，java.io.EOFException, java.io.StreamCorruptedException
            LogUtil.debug("AppUtil", "api io exception: " + e);
            code = 15;
        } else {
            code = 18;
            LogUtil.warn("AppUtil", "api exception: " + e);
        }
        // 网络错误或超时且当前无网络时，返回无网络错误码
        if (context != null
                && (code == 15 || code == 14)) {
            if (!NetworkUtils2.isNetworkAvailable(context)) {
                code = -12;
            }
        }
        return code;
    }

    /**
     * Returns a string resource id looked up by name; codes without a case, such as 18 and 21 from
     * toErrorCode, fall to the unknown-error string.
     */
    public static int getErrorTip(int error) {
        ResourceUtil resUtil = ResourceUtil.getInstance();
        int tipResId = 0;
        switch (error) {
            case 15:
                tipResId = resUtil.getId("string", "ss_error_network_error");
                break;
            case -12:
                tipResId = resUtil.getId("string", "game_sdk_network_error_tips");
                break;
            case 14:
                tipResId = resUtil.getId("string", "ss_error_network_timeout");
                break;
            case 13:
                tipResId = resUtil.getId("string", "ss_error_connect_timeout");
                break;
            case 16:
                tipResId = resUtil.getId("string", "ss_error_server_error");
                break;
            case 17:
                tipResId = resUtil.getId("string", "ss_error_api_error");
                break;
            case 19:
                tipResId = resUtil.getId("string", "ss_error_service_unavailable");
                break;
            default:
                tipResId = resUtil.getId("string", "ss_error_unknown");
                break;
        }
        return tipResId;
    }

    /**
     * Returns true only if getPackageInfo finds the fixed package name; NameNotFoundException or
     * any other failure is logged and gives false.
     */
    public static boolean isWeixinInstalled(Context context) {
        boolean result = false;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            if (packageInfo != null) {
                result = true;
            }
        } catch (Exception e) {
            LogUtil.info("AppUtil", "check weixin install exceptin: " + e);
        }
        return result;
    }

    /**
     * 打开一个链接。首先尝试用app的内置浏览器打开，如果失败再尝试外部浏览器
     *
     * @param url    要打开的链接
     * @param title  网页的标题
     * @return 内置浏览器打开成功时返回其结果，否则返回-1
     */
    public static long openUrl(String url, String title, Context host,
            boolean force_external_web_browser) {
        return openUrl(url, title, host, force_external_web_browser, null, null);
    }

    public static long openUrl(String url, String title, Context host,
            boolean force_external_web_browser, String back_to, List<NameValuePair> requestHeaders) {
        return openUrl(url, title, host, force_external_web_browser, back_to, requestHeaders, true);
    }
    /**
     * 打开一个链接。首先尝试用app的内置浏览器打开，如果失败再尝试外部浏览器
     *
     * @param url    要打开的链接
     * @param title  网页的标题
     * @param requestHeaders 请求头
     * @return 内置浏览器打开成功时返回其结果，否则返回-1
     */
    public static long openUrl(String url, String title, Context activity,
            boolean useBuiltBrowser, String back_to, List<NameValuePair> requestHeaders, boolean allowDownload) {
        return openUrl(url, title, activity, useBuiltBrowser, back_to, requestHeaders, allowDownload, true, false);
    }

    /**
     * An empty url or null host gives -1 at once. On GINGERBREAD and later the in-app browser is
     * tried first, and a non-negative result is returned as is. Otherwise an ACTION_VIEW intent is
     * started.
     */
    public static long openUrl(String url, String title, Context host,
            boolean force_external_web_browser, String back_to, List<NameValuePair> requestHeaders, boolean allowDownload,
            boolean force_show_toolbar,
            boolean not_show_share) {
        long result = -1;
        if (StringUtils.isEmpty(url) || host == null) {
            return result;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            result = BrowserLauncher.openInAppBrowser(url, title, force_external_web_browser, host, back_to, requestHeaders, allowDownload);
            if (result >= 0) {
                return result;
            }
        }
        // fall back
        try {
            Uri uri = null;
            uri = Uri.parse(url);
            Intent webIntent = new Intent(Intent.ACTION_VIEW, uri);

            host.startActivity(webIntent);
        } catch (Exception e) {
        }
        // After the fallback the result is always -1, whether or not the external activity
        // started, so only a non-negative value means the in-app browser handled the URL.
        result = -1;
        return result;
    }

    public static boolean isHttpUrl(String url) {
        if (StringUtils.isEmpty(url)) {
            return false;
        }
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return true;
        }
        return false;
    }

    /**
     * On HONEYCOMB and later, forceNoTitle chooses the holo dark theme over holo light; older
     * devices get the plain default builder.
     */
    public static AlertDialog.Builder createAlertDialogBuilder(Context host,
            boolean forceNoTitle) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ?
                new ThemedAlertDialogBuilder(
                        host, forceNoTitle) : new AlertDialog.Builder(host);
    }

    static class ThemedAlertDialogBuilder extends AlertDialog.Builder {
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public ThemedAlertDialogBuilder(Context info, boolean forceNoTitle) {
            super(info,
                    forceNoTitle ? AlertDialog.THEME_HOLO_DARK : AlertDialog.THEME_HOLO_LIGHT);
        }
    }

    /**
     * Mirrors createAlertDialogBuilder: showTitle true picks the holo dark theme on HONEYCOMB and
     * later.
     */
    public static ProgressDialog createProgressDialog(Context context, boolean showTitle) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return ProgressDialogFactory.create(context, showTitle);
        } else {
            return new ProgressDialog(context);
        }
    }

    static class ProgressDialogFactory {

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public static ProgressDialog create(Context packageInfo, boolean isHidden) {
            return new ProgressDialog(packageInfo,
                    isHidden ? ProgressDialog.THEME_HOLO_DARK : ProgressDialog.THEME_HOLO_LIGHT);
        }

    }

    /**
     * Returns -1 for a null context, an empty name or a package that is not installed.
     */
    public static int getPackageVersionCode(Context context, String packageName) {
        if (context != null && !TextUtils.isEmpty(packageName)) {
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
                return info.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                return -1;
            }
        }
        return -1;
    }

    /**
     * Reads FLAG_DEBUGGABLE from the manifest flags; any failure, such as a null context, yields
     * false.
     */
    public static boolean isDebuggable(Context ctx) {
        boolean debuggable = false;
        try {
            ApplicationInfo info = ctx.getApplicationInfo();
            debuggable = (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            // ignore it
        }
        return debuggable;
    }

    /**
     * Adding 0.5 before the int cast rounds to nearest for positive input: 10dp at density 1.5 is
     * 15.5, which becomes 15, while 1.3dp at 1.5 is 2.45, which becomes 2.
     */
    public static int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 是否是演示app
     */
    public static boolean isDemoApp() {
        // Without a held context the answer is false; the package name is compared with the fixed
        // demo name, and any thrown error also gives false.
        if (ActivityHolder.getContext() == null) {
            return false;
        }
        try {
            return "com.ss.union.GameSdkDemo".equals(ActivityHolder.getContext().getPackageName());
        } catch (Throwable e) {
            return false;
        }
    }
    /**
     * Returns an empty string rather than null when ActivityHolder has no context, which the two
     * version getters below test for.
     */
    public static String getAppPackageName() {
        return ActivityHolder.getContext() != null ? ActivityHolder.getContext().getPackageName() : "";
    }
    /**
     * Gives -1 when there is no package name or the lookup throws.
     */
    public static long getAppVersionCode() {
        String packageName = getAppPackageName();
        if (TextUtils.isEmpty(packageName)) {
            return -1;
        }
        try {
            return ActivityHolder.getContext().getPackageManager()
                    .getPackageInfo(packageName, 0).versionCode;
        } catch (Throwable e) {
            return -1;
        }
    }
    /**
     * Gives an empty string when there is no package name or the lookup throws.
     */
    public static String getAppVersionName() {
        String packageName = getAppPackageName();
        if (TextUtils.isEmpty(packageName)) {
            return "";
        }
        try {
            return ActivityHolder.getContext().getPackageManager()
                    .getPackageInfo(packageName, 0).versionName;
        } catch (Throwable e) {
            return "";
        }
    }
}
