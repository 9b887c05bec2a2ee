/*
 * Static helpers for login analytics. Each of the three launch methods forwards the given property
 * map unchanged under the same ohayoo_sdk_launch event, so only the caller's properties tell them
 * apart. toLoginTypeName maps a login type label to the name used in reports.
 */
package com.ss.union.login.sdk.module.user.report;

import android.text.TextUtils;

import com.ss.union.login.sdk.result.ApiResult.LoginType;
import com.ss.union.login.sdk.util.EventReporter;

import java.util.Map;

public class LoginReporter {
    public static void reportLaunch(Map<String, String> properties) {
        EventReporter.reportEventMap("ohayoo_sdk_launch", properties);
    }

    public static void reportLaunchRetry(Map<String, String> properties) {
        EventReporter.reportEventMap("ohayoo_sdk_launch", properties);
    }

    public static void reportLaunchFallback(Map<String, String> properties) {
        EventReporter.reportEventMap("ohayoo_sdk_launch", properties);
    }

    public static String toLoginTypeName(String loginType) {
        if (TextUtils.isEmpty(loginType)) {
            return "";
        }
        String loginTypeName = "";
        // Labels are compared case-insensitively. Phone and cloud phone both map to mobile_phone,
        // and any unmatched type returns an empty string, as null or empty input does.
        if (loginType.toLowerCase().equals(LoginType.LOGIN_TYPE_GUEST.getLabel().toLowerCase())) {
            loginTypeName = "guest";
        } else if (loginType.toLowerCase().equals(LoginType.LOGIN_TYPE_DY.getLabel().toLowerCase())) {
            loginTypeName = "douyin";
        } else if (loginType.toLowerCase().equals(LoginType.LOGIN_TYPE_PHONE.getLabel().toLowerCase())
                || loginType.toLowerCase().equals(LoginType.LOGIN_TYPE_CLOUD_PHONE.getLabel().toLowerCase())) {
            loginTypeName = "mobile_phone";
        }
        return loginTypeName;
    }
}
