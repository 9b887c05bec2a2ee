/*
 * Sends single analytics events as JSON POSTs to ApiUrls.APP_LOG_URL. init builds one process-wide
 * instance whose constructor fills a shared header once with app id, package and version info,
 * signature hash and SDK versions. Each group is filled in its own try block, so one failure
 * leaves the others in place. trackEvent and trackEventWithCallback go through buildEvent, which
 * drops events with an empty label and assembles the optional fields. sendEvent then wraps the
 * event with the header and posts it asynchronously through an OkHttp client carrying
 * CommonParamsInterceptor.
 */
package com.ss.union.sdk.init.applog;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.ss.union.gamecommon.AppConstant;
import com.ss.union.gamecommon.LGConfig;
import com.ss.union.gamecommon.net.CommonParamsInterceptor;
import com.ss.union.gamecommon.util.DecodeUtils;
import com.ss.union.gamecommon.util.HashUtils;
import com.ss.union.login.sdk.ApiUrls;
import com.ss.union.okhttp3.Call;
import com.ss.union.okhttp3.Callback;
import com.ss.union.okhttp3.MediaType;
import com.ss.union.okhttp3.OkHttpClient;
import com.ss.union.okhttp3.Request;
import com.ss.union.okhttp3.RequestBody;
import com.ss.union.okhttp3.Response;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppLogReporter {
    /**
     * For an enqueued call these methods run on OkHttp's dispatcher thread; if building the
     * request throws, onFailure runs on the caller's thread.
     */
    public interface ReportCallback{
        void onSuccess();
        void onFailure();
    }
    /**
     * volatile lets the double-checked locking in init publish a fully constructed instance to
     * other threads.
     */
    private static volatile AppLogReporter instance = null;
    private AppLogReporter(Context context, LGConfig lgConfig) {
        fillHeader(context, lgConfig);
    }

    /**
     * Only the first call's context and config are used, and later calls are ignored. getInstance
     * returns null until this has run.
     */
    public static void init(Context context, LGConfig lgConfig) {
        if (instance == null) {
            synchronized (AppLogReporter.class) {
                if (instance == null) {
                    instance = new AppLogReporter(context, lgConfig);
                }
            }
        }
    }

    public static AppLogReporter getInstance() {
        return instance;
    }

    private final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private final OkHttpClient httpClient = new OkHttpClient.Builder()
            .addInterceptor(new CommonParamsInterceptor())
            .build();
    private final JSONObject commonHeader = new JSONObject();

    private void fillHeader(Context context, LGConfig lgConfig) {
        try {
            // "local_app_id" is read from the "appID" field of the JSON that DecodeUtils produces
            // from the configured app id; if decoding or parsing fails, the key is left out.
            String appInfo = DecodeUtils.decode(lgConfig.getAppID());
            JSONObject jsonObject = new JSONObject(appInfo);
            commonHeader.put("local_app_id", jsonObject.optString("appID"));
        } catch (Throwable e) {
        }
        try {
            String packageName = context.getPackageName();
            commonHeader.put("package", packageName);
            commonHeader.put("os","Android");
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            String versionName = packageInfo.versionName;
            int versionCode = packageInfo.versionCode;
            commonHeader.put("app_version",versionName);
            commonHeader.put("version_code", versionCode);
            // display_name is set only when the app label is a string resource (labelRes > 0); a
            // label given as plain text leaves it out.
            if (packageInfo.applicationInfo != null) {
                int labelRes = packageInfo.applicationInfo.labelRes;
                if (labelRes > 0) {
                    String displayName = context.getString(labelRes);
                    commonHeader.put("display_name", displayName);
                }
            }
            // channel sits in the same try as the package lookup, so a NameNotFoundException there
            // drops channel as well.
            commonHeader.put("channel", lgConfig.getAp_channel());
        } catch (Throwable e) {
        }
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if(packageInfo != null && packageInfo.signatures != null && packageInfo.signatures.length>0) {
                // Only the first signing certificate is hashed.
                Signature signature = packageInfo.signatures[0];
                if(signature != null) {
                    String hash = HashUtils.hash(signature.toByteArray());
                    if(hash != null) {
                        commonHeader.put("sig_hash", hash);
                    }
                }
            }
        } catch (Throwable e) {
        }
        try {
            commonHeader.put("sdk_type", AppConstant.LG_SDK_TYPE_U_SDK);
            commonHeader.put("sdk_version", AppConstant.LG_SDK_VERSION_CODE);
            commonHeader.put("sdk_version_name", AppConstant.LG_SDK_VERSION_NAME);
            commonHeader.put("applog_version", AppConstant.APPLOG_SDK_VERSION);
            commonHeader.put("dy_version", AppConstant.DY_SDK_VERSION);
            commonHeader.put("tt_version", AppConstant.TT_SDK_VERSION);
            // The ad SDK lookup comes last, so if it throws, the keys already put in this block
            // are kept.
            commonHeader.put("ad_sdk_version", TTAdSdk.getAdManager().getSDKVersion());
        } catch (Throwable e) {
        }
    }

    /**
     * The event carries only tag, label and eventValue; extra value, error code, log id and custom
     * params are absent, and "value" is sent as 0.
     */
    public void trackEvent(String tag, String label, String eventValue) {
        trackEventWithCallback(tag, label, eventValue, null);
    }

    public void trackEventWithCallback(String tag, String label, String eventValue, ReportCallback reportCallback) {
        buildEvent(tag, label, eventValue, null, 0, 0, null, null, reportCallback);
    }

    /**
     * Optional fields are added only when non-empty or non-zero. Custom params with empty keys or
     * null values are skipped, and they can overwrite the keys set just above. sendEvent later
     * writes category, tag, label, value and datetime over any same-named custom key, so a custom
     * "label" never survives.
     */
    private void buildEvent(String tag, String label, String eventValue, String extraValue, int errorCode, long numericValue, String logId, Map<String, Object> customEventParams, ReportCallback reportCallback) {
        // An empty or null label drops the event, and the callback is never invoked.
        if (TextUtils.isEmpty(label)) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            if (!TextUtils.isEmpty(eventValue)) {
                jsonObject.put("event_type_value", eventValue);
            }
            if (errorCode != 0) {
                jsonObject.put("error_code", errorCode);
            }
            if (!TextUtils.isEmpty(logId)) {
                jsonObject.put("logid", logId);
            }
            if (!TextUtils.isEmpty(extraValue)) {
                jsonObject.put("event_value", extraValue);
            }
            if (customEventParams != null && !customEventParams.isEmpty()) {
                for (Map.Entry<String, Object> param : customEventParams.entrySet()) {
                    String key = param.getKey();
                    Object value = param.getValue();
                    if (!TextUtils.isEmpty(key) && value != null) {
                        jsonObject.put(key, value);
                    }
                }
            }
        } catch (Throwable e) {

        }
        sendEvent("umeng", tag, label, numericValue, jsonObject, reportCallback);
    }

    private void sendEvent(String category, String tag, String label, long value, JSONObject params, ReportCallback reportCallback) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("magic_tag","ss_app_log");
            jsonObject.put("header",commonHeader);
            JSONArray eventArray = new JSONArray();
            // params is mutated in place and becomes the single element of the "event" array.
            params.put("category", category);
            params.put("tag", tag);
            params.put("label", label);
            params.put("value", value);
            // datetime uses the device's default time zone at second precision.
            params.put("datetime", simpleDateFormat.format(new Date(System.currentTimeMillis())));
            eventArray.put(params);
            jsonObject.put("event", eventArray);
            // The current millis are appended as a "timestamp" query parameter on each request.
            String url = ApiUrls.APP_LOG_URL + "?timestamp=" + System.currentTimeMillis();
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString().getBytes("UTF-8"));
            Request request = new Request.Builder()
                    .url(url)
                    .header("Content-Encoding","gzip")
                    .header("Content-Type", "application/json; charset=utf-8")
                    .post(requestBody)
                    .build();
            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (reportCallback != null) {
                        reportCallback.onFailure();
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Any HTTP response, including error statuses, counts as success here; only
                    // transport failures and send errors report onFailure.
                    if (reportCallback != null) {
                        reportCallback.onSuccess();
                    }
                }
            });

        } catch (Throwable e) {
            // Any exception while building or enqueuing, such as a JSON error, reports onFailure
            // synchronously on the calling thread.
            if (reportCallback != null) {
                reportCallback.onFailure();
            }
        }
    }
}
