/*
 * Runs blocking OkHttp requests for the download library and passes the response body text to the
 * library's p callback, or a null Throwable when there is no body. Calls block the calling thread,
 * and an IOException from execute propagates to the caller instead of reaching the callback.
 */
package com.ss.union.sdk.download;

import com.ss.android.c.a.a.p;
import com.ss.union.okhttp3.FormBody;
import com.ss.union.okhttp3.OkHttpClient;
import com.ss.union.okhttp3.Request;
import com.ss.union.okhttp3.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class HttpUtils {

    /**
     * build an OkHttpClient
     */
    public static OkHttpClient createHttpClient() {
        // 60-second connect and read timeouts and followed redirects; only post uses this builder.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(60000L, TimeUnit.MILLISECONDS);
        builder.readTimeout(60000L, TimeUnit.MILLISECONDS);
        builder.followRedirects(true);
        return builder.build();
    }


    /**
     * do a http get
     */
    public static void get(String url, p httpCallback) throws IOException {
        // A default client is created for each call, without the timeouts set in createHttpClient.
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(url).build();
        Response response = client.newCall(request).execute();
        // Any body is delivered as a string whatever the HTTP status, so error pages reach
        // a(String) as well.
        if (response != null && response.body() != null) {
            httpCallback.a(response.body().string());
        } else {
            httpCallback.a((Throwable) null);
        }

    }


    /**
     * do a http post method
     */
    public static void post(String url, Map<String, Object> map, p httpCallback) throws IOException {
        if (map == null) {
            // A null map sends an empty form.
            map = new HashMap<>();
        }
        OkHttpClient client = createHttpClient();
        FormBody.Builder formBuilder = new FormBody.Builder();
        for (Map.Entry<String, Object> stringObjectEntry : map.entrySet()) {
            // Null values are sent as empty strings; any non-String value fails the cast with
            // ClassCastException.
            formBuilder.add(stringObjectEntry.getKey(), stringObjectEntry.getValue() == null ? "" : (String) stringObjectEntry.getValue());
        }
        FormBody formBody = formBuilder.build();
        Request request = new Request.Builder().url(url).post(formBody).build();
        Response response = client.newCall(request).execute();
        if (response != null && response.body() != null) {
            httpCallback.a(response.body().string());
        } else {
            httpCallback.a((Throwable) null);
        }
    }
}
