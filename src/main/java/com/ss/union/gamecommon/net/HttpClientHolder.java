package com.ss.union.gamecommon.net;

import android.content.Context;

import com.ss.union.okhttp3.Call;
import com.ss.union.okhttp3.Callback;
import com.ss.union.okhttp3.FormBody;
import com.ss.union.okhttp3.MediaType;
import com.ss.union.okhttp3.MultipartBody;
import com.ss.union.okhttp3.OkHttpClient;
import com.ss.union.okhttp3.Request;
import com.ss.union.okhttp3.RequestBody;
import com.ss.union.okhttp3.Response;
import com.ss.union.okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Holds the SDK's one OkHttp client, which adds the common parameters to form and multipart
 * bodies (CommonParamsInterceptor), and runs the requests the SDK builds.
 */
public class HttpClientHolder {

    /**
     * Volatile, so a thread that skips the lock still sees a fully built holder.
     */
    private static volatile HttpClientHolder instance;

    private final OkHttpClient client;

    public static HttpClientHolder getInstance() {
        // Checked again under the lock, so two racing threads build only one client.
        if (instance == null) {
            synchronized (HttpClientHolder.class) {
                if (instance == null) {
                    instance = new HttpClientHolder();
                }
            }
        }
        return instance;
    }

    private HttpClientHolder() {
        // Writes get the longest timeout, 60 s, because they carry the request bodies, video
        // uploads included.
        client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(new CommonParamsInterceptor())
                .build();
    }

    public OkHttpClient getClient() {
        return client;
    }

    /**
     * Null pairs and pairs without a name are skipped; a null value is sent as empty text. Null
     * params give an empty form.
     */
    public static RequestBody buildFormBody(List<NameValuePair> params) {
        FormBody.Builder builder = new FormBody.Builder();
        if (params != null) {
            for (NameValuePair pair : params) {
                if (pair != null && pair.getName() != null) {
                    builder.add(pair.getName(), pair.getValue() == null ? "" : pair.getValue());
                }
            }
        }
        return builder.build();
    }

    /**
     * Posts the params (none when null) as a form in the background; the body of a successful
     * response goes to onResponse, anything else to onFailure. A JSON reply whose "message" is not
     * "success" is a failure too, with the data's error_code and error_msg and the reply as its
     * detail.
     */
    public void request(String url, List<NameValuePair> params, final HttpCallback callback) {
        // needsSuccess is false here: a reply that is not JSON or has no message goes to
        // onResponse.
        enqueue(new Request.Builder().url(url).post(buildFormBody(params)).build(), false, callback);
    }

    /**
     * Posts the params as a form and returns the response body, or null when it has none.
     */
    public String execute(String url, List<NameValuePair> params) throws IOException, JSONException {
        // Unlike request, the reply's message is not looked at; only a non-2xx status fails, as an
        // IOException.
        return post(url, params);
    }

    /**
     * A HEAD request with the given headers and user agent; the caller reads the code and headers.
     */
    public Response execute(String url, List<NameValuePair> headers, String userAgent) throws IOException {
        // A non-2xx status is returned, not thrown. The caller owns the Response and must close
        // it.
        Request.Builder builder = new Request.Builder().url(url).head();
        if (headers != null) {
            for (NameValuePair header : headers) {
                // Headers with a null name or value are skipped; header replaces an earlier one of
                // the same name, so the last one wins.
                if (header != null && header.getName() != null && header.getValue() != null) {
                    builder.header(header.getName(), header.getValue());
                }
            }
        }
        // Set after the list, so this User-Agent replaces one given in headers.
        if (userAgent != null && userAgent.length() > 0) {
            builder.header("User-Agent", userAgent);
        }
        return client.newCall(builder.build()).execute();
    }

    /**
     * A GET with one optional header; returns the body of a successful response.
     */
    public String get(String url, NameValuePair header) throws IOException {
        Request.Builder builder = new Request.Builder().url(url).get();
        if (header != null && header.getName() != null && header.getValue() != null) {
            builder.header(header.getName(), header.getValue());
        }
        return executeForString(builder.build());
    }

    public String httpGet(String url, NameValuePair header) throws IOException {
        return get(url, header);
    }

    /**
     * Posts the params as a form; returns the body of a successful response.
     */
    public String post(String url, List<NameValuePair> params) throws IOException {
        Request request = new Request.Builder().url(url).post(buildFormBody(params)).build();
        return executeForString(request);
    }

    public String httpPost(String url, List<NameValuePair> params) throws IOException {
        return post(url, params);
    }

    /**
     * Sends a multipart form with "type" and the video: a recorded one, the file at path, as field
     * "video"; a high-quality one, given by the server, as its "video_id" with path, its address,
     * as "video_url". A response whose message is not "success" fails with the data's error_code
     * and error_msg.
     */
    public void uploadVideo(Context context, String url, String path, int type, String videoId,
                            final HttpCallback callback) {
        // With a videoId the path is only sent as text and need not exist. Without one it must
        // name an existing file.
        File file = path == null ? null : new File(path);
        if (videoId == null && (file == null || !file.isFile())) {
            // This failure is reported on the caller's thread before anything is sent.
            callback.onFailure(new ApiException(-1, "video file not found: " + path));
            return;
        }
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("type", String.valueOf(type));
        if (videoId != null) {
            // String.valueOf sends a null path as the text "null".
            builder.addFormDataPart("video_id", videoId).addFormDataPart("video_url", String.valueOf(path));
        } else {
            builder.addFormDataPart("video", file.getName(), RequestBody.create(MediaType.parse("video/mp4"), file));
        }
        // needsSuccess is true: a reply that is not JSON, or whose message is not success, fails.
        enqueue(new Request.Builder().url(url).post(builder.build()).build(), true, callback);
    }

    /**
     * Runs the request in the background: the body of a successful response goes to onResponse,
     * anything else, or a reply that tells of a failure (errorOf), to onFailure.
     */
    private void enqueue(Request request, final boolean needsSuccess, final HttpCallback callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network errors, timeouts and cancelled calls arrive here, all with code -1.
                callback.onFailure(new ApiException(-1, String.valueOf(e.getMessage())));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body;
                // The body is read in full before finally closes the response, so onResponse and
                // errorOf never touch an open response.
                try {
                    if (!response.isSuccessful()) {
                        callback.onFailure(new ApiException(response.code(), response.message()));
                        return;
                    }
                    body = bodyString(response);
                } catch (IOException e) {
                    callback.onFailure(new ApiException(-1, String.valueOf(e.getMessage())));
                    return;
                } finally {
                    response.close();
                }
                // Runs outside the try, so an IOException thrown by a callback is not reported as
                // a read error.
                ApiException error = errorOf(body, needsSuccess);
                if (error != null) {
                    callback.onFailure(error);
                } else {
                    callback.onResponse(body);
                }
            }
        });
    }

    /**
     * The failure a reply tells of: a JSON object whose "message" is not "success", with the
     * data's error_code and error_msg and the reply as its detail; else null. Where needsSuccess,
     * a reply that is not JSON or says no "message" is a failure too.
     */
    private static ApiException errorOf(String body, boolean needsSuccess) {
        try {
            // A null body is parsed as empty text. That throws JSONException and ends in the catch
            // below.
            JSONObject json = new JSONObject(body == null ? "" : body);
            // && binds before ||. {"message":"success"} passes in both modes; {"code":0} passes
            // only when needsSuccess is false; {"message":"fail"} always fails.
            if ("success".equals(json.optString("message")) || !needsSuccess && !json.has("message")) {
                return null;
            }
            JSONObject data = json.optJSONObject("data");
            // A missing error_code gives -1; with no data object the message itself becomes the
            // error text.
            ApiException error = data != null
                    ? new ApiException(data.optInt("error_code", -1), data.optString("error_msg"))
                    : new ApiException(-1, json.optString("message"));
            error.setDetail(body);
            return error;
        } catch (JSONException e) {
            // For example, an HTML error page fails an upload as "bad response: ...", but reaches
            // onResponse for request.
            return needsSuccess ? new ApiException(-1, "bad response: " + body) : null;
        }
    }

    private String executeForString(Request request) throws IOException {
        Response response = client.newCall(request).execute();
        try {
            if (!response.isSuccessful()) {
                // Gives, for example, "HTTP 404 Not Found".
                throw new IOException("HTTP " + response.code() + " " + response.message());
            }
            return bodyString(response);
        } finally {
            // Closes the response on every path, the thrown one included.
            response.close();
        }
    }

    private static String bodyString(Response response) throws IOException {
        ResponseBody body = response.body();
        // string() reads the whole body into memory, decoded with the charset from Content-Type.
        return body == null ? null : body.string();
    }
}
