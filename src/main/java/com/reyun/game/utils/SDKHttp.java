/*
 * Wraps each HTTP request in a Runnable that the caller runs on a thread of its choice, and the
 * listener is called on that same thread. Bodies are sent and read as UTF-8, and a 2xx reply must
 * be a JSON object.
 */
package com.reyun.game.utils;

import com.reyun.game.sdk.SDKConst;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The HTTP transport: each call gives a Runnable that makes the request and hands the listener
 * the JSON reply.
 */
public class SDKHttp {

    /**
     * onSuccess takes an Object so that other transports can pass raw bytes, as the TCP proxy
     * does; this class always passes a JSONObject.
     */
    public interface ISDKHttpListener {
        void onFailure(Throwable exception, String responseBody);

        void onSuccess(int statusCode, Object responseBody);
    }

    public static Runnable get(String url, ISDKHttpListener listener) {
        return request(url, null, listener);
    }

    /**
     * A null body makes this a GET, the same as get.
     */
    public static Runnable postJson(String url, String body, ISDKHttpListener listener) {
        return request(url, body, listener);
    }

    private static Runnable request(final String url, final String body, final ISDKHttpListener listener) {
        return new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(SDKConst.CONNECT_TIMEOUT);
                    connection.setReadTimeout(SDKConst.READ_TIMEOUT);
                    if (body != null) {
                        connection.setRequestMethod("POST");
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                        OutputStream os = connection.getOutputStream();
                        os.write(body.getBytes("UTF-8"));
                        os.close();
                    }
                    int code = connection.getResponseCode();
                    // Status 400 and above is read from the error stream, which can be null and
                    // then gives an empty body.
                    String text = read(code < 400 ? connection.getInputStream() : connection.getErrorStream());
                    // Only 2xx succeeds; a 204 with an empty body fails to parse and reaches
                    // onFailure through the catch.
                    if (code / 100 == 2) {
                        listener.onSuccess(code, new JSONObject(text));
                    } else {
                        listener.onFailure(new IOException("HTTP " + code), text);
                    }
                } catch (Exception e) {
                    // Exceptions thrown by listener.onSuccess are caught here too, so the listener
                    // can get onFailure after onSuccess.
                    listener.onFailure(e, e.getMessage());
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        };
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads until the end of the stream; the stream is closed only when reading finishes
        // without error.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
