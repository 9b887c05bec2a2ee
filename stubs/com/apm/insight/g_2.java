/*
 * Stand-in for the crash reporting SDK's reporter (com.apm.insight.g_2, an obfuscated name kept as
 * the callers use it). There is no report server here: each reporter keeps what it was set up with,
 * its tags and the reports it was given, and logs each report.
 */
package com.apm.insight;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class g_2 {
    public final Context context;
    public final String appId;
    public final long versionCode;
    public final String versionName;
    /** Package prefix of the code this reporter watches; null for the whole app. */
    public final String packagePrefix;
    public final Map<String, String> tags = new LinkedHashMap<>();
    public final List<Report> reports = new ArrayList<>();

    private g_2(Context context, String appId, long versionCode, String versionName, String packagePrefix) {
        this.context = context;
        this.appId = appId;
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.packagePrefix = packagePrefix;
    }

    /** A reporter for the whole app. */
    public static g_2 a(Context context, String appId, long versionCode, String versionName) {
        return new g_2(context, appId, versionCode, versionName, null);
    }

    /** A reporter for the code under one package prefix. */
    public static g_2 a(Context context, String appId, long versionCode, String versionName, String packagePrefix) {
        return new g_2(context, appId, versionCode, versionName, packagePrefix);
    }

    /** Adds a tag sent with every report. */
    public synchronized g_2 a(String key, String value) {
        tags.put(key, value);
        return this;
    }

    /** Reports a custom crash. */
    public synchronized void a(String message, String type, Throwable throwable) {
        reports.add(new Report(message, type, throwable));
        Log.w("CrashReport", appId + " " + type + ": " + message, throwable);
    }

    public static class Report {
        public final String message;
        public final String type;
        public final Throwable throwable;

        Report(String message, String type, Throwable throwable) {
            this.message = message;
            this.type = type;
            this.throwable = throwable;
        }
    }
}
