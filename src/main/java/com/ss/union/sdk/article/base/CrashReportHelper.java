/*
 * Creates two static reporters in init and routes custom reports to them. One is built from the
 * host app id and version; the other from the SDK version constants and the "com.ss.union" string,
 * with the host id added under "host_appid". reportCustomCrash wraps the message in a
 * RuntimeException, and reports made before init are dropped because both private report methods
 * check for null.
 */
package com.ss.union.sdk.article.base;

import android.content.Context;
import android.text.TextUtils;

import com.apm.insight.g_2;
import com.ss.union.gamecommon.AppConstant;
import com.ss.union.sdk.article.base.app.AppUtil2;

/**
 * 上传宿主App 以及 当前Sdk的异常detail
 */
public class CrashReportHelper {

    private static g_2 crashReporter;

    private static g_2 unionCrashReporter;

    private static boolean initialized;

    /**
     * 初始化环境
     */
    public static void init(Context applicationContext, String appId) {
        // Setup runs again whenever either reporter is missing, even after the flag is set; once
        // both exist, later calls with another app id change nothing.
        if (!initialized || crashReporter == null || unionCrashReporter == null) {
            initialized = true;
            crashReporter = g_2.a(applicationContext.getApplicationContext(), appId, AppUtil2.getAppVersionCode(), AppUtil2.getAppVersionName());
            unionCrashReporter = g_2.a(applicationContext.getApplicationContext(), "", AppConstant.LG_SDK_VERSION_CODE, AppConstant.LG_SDK_VERSION_NAME, "com.ss.union").a("host_appid", appId);
        }
    }

    private static void reportCrash(String msg, String crashType, Throwable crash) {
        if (crashReporter != null) {
            crashReporter.a(msg, crashType, crash);
        }
    }

    private static void reportUnionCrash(String msg, String crashType, Throwable crash) {
        if (unionCrashReporter != null) {
            unionCrashReporter.a(msg, crashType, crash);
        }
    }

    public static void reportCustomCrash(String title, String message) {
        if (!TextUtils.isEmpty(message)) {
            reportCrash("customCrash", title, new RuntimeException(message));
            // Every non-empty message goes to the host reporter; only messages that mention
            // com.ss.union also go to the second one.
            if (message.contains("com.ss.union")) {
                reportUnionCrash("customCrash", title, new RuntimeException(message));
            }
        }
    }
}
