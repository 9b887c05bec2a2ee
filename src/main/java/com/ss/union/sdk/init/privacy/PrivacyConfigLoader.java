/*
 * Asks the server whether the privacy popup should be used and reports the answer as a boolean.
 * fetchConfig posts a form with the platform, package name and version taken from ActivityHolder,
 * and enqueues it on a fresh OkHttp client. It then reads "use_privacy_popup" from the "data"
 * object of the JSON reply. Failures in building the request, on the network, while reading the
 * body or while parsing all yield false, so true is reported only when the server says so.
 */
package com.ss.union.sdk.init.privacy;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.ss.union.login.sdk.ApiUrls;
import com.ss.union.okhttp3.Call;
import com.ss.union.okhttp3.Callback;
import com.ss.union.okhttp3.FormBody;
import com.ss.union.okhttp3.OkHttpClient;
import com.ss.union.okhttp3.Request;
import com.ss.union.okhttp3.Response;
import com.ss.union.sdk.base.ActivityHolder;
import com.ss.union.sdk.common.net.BaseApi;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class PrivacyConfigLoader extends BaseApi {

    public interface ConfigCallback {
        void onResult(boolean usePopup);
    }

    private WeakReference<Context> contextRef;

    public PrivacyConfigLoader(Context context) {
        // Taking the application context means no activity is kept reachable through this
        // reference.
        contextRef = new WeakReference<>(context.getApplicationContext());
    }

    public void fetchConfig(final ConfigCallback callback) {
        try {
            OkHttpClient httpClient = new OkHttpClient.Builder()
                    .build();
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("device_platform", "android");
            // The package fields are best-effort: if the lookup throws, the form goes out with
            // whatever was added before the failure, at least device_platform.
            try {
                String packageName = ActivityHolder.getInstance().getPackageName();
                builder.add("package", packageName);
                PackageInfo packageInfo = ActivityHolder.getInstance().getPackageManager().getPackageInfo(packageName, 0);
                if (packageInfo != null) {
                    builder.add("version_name", packageInfo.versionName);
                    builder.add("version_code", packageInfo.versionCode + "");
                }
            } catch (Throwable e) {
            }
            FormBody requestBody = builder.build();

            Request request = new Request.Builder()
                    .url(ApiUrls.privacyConfigUrl)
                    .post(requestBody)
                    .build();

            // The result is delivered on OkHttp's callback thread, so a caller touching UI must
            // switch threads.
            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (callback != null) {
                        callback.onResult(false);
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Any HTTP status is parsed. A non-JSON body, a missing "data" object or a
                    // missing key all give false.
                    try {
                        String body = response.body().string();
                        JSONObject json = new JSONObject(body);
                        JSONObject data = json.optJSONObject("data");
                        boolean usePopup = false;
                        if (data != null) {
                            usePopup = data.optBoolean("use_privacy_popup");
                        }
                        if (callback != null) {
                            callback.onResult(usePopup);
                        }
                    } catch (Throwable e) {
                        if (callback != null) {
                            callback.onResult(false);
                        }
                    }
                }
            });
        } catch (Throwable e) {
            // An exception while building or enqueuing the request reports false synchronously on
            // the caller's thread.
            if (callback != null) {
                callback.onResult(false);
            }
        }
    }


}
