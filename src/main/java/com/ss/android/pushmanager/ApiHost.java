/*
 * Builds request URLs by joining a shared, replaceable base URL and a path with no separator
 * added.
 */
package com.ss.android.pushmanager;

public class ApiHost {
    private static String baseUrl = "https://api.example";

    public static String buildUrl(String path) {
        return getBaseUrl() + path;
    }

    private static String getBaseUrl() {
        return baseUrl;
    }

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }
}
