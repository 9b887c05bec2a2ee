/*
 * Schedules and runs fetches of a remote configuration, and every state change passes through a
 * Handler on the main looper. refreshConfig posts message 1 (normal) or 2 (forced), and the
 * handler then calls doRefreshConfig. That call does nothing if a fetch is running, the network is
 * down or no servers are configured; a normal refresh also does nothing within three minutes of
 * the last success. Otherwise it starts a worker thread that tries the servers in order. The
 * thread posts message 3 with the parsed JSON on the first "success" response, or message 4 once
 * every server has failed. Success passes the JSON to the listener and resets the retry state, and
 * failure schedules at most three delayed normal refreshes.
 */
package com.bytedance.sdk.adtnc.manager;

import android.location.Address;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.bytedance.sdk.adtnc.callback.TncConfigListener;
import com.bytedance.sdk.adtnc.net.DefaultNetworkRequester;
import com.bytedance.sdk.adtnc.sdk.api.AppInfo;
import com.bytedance.sdk.adtnc.sdk.api.NetworkRequester;
import com.bytedance.sdk.adtnc.util.Logger;
import com.bytedance.sdk.adtnc.util.NetworkUtils;
import com.bytedance.sdk.adtnc.util.UrlBuilder;

import org.json.JSONObject;

/**
 * 配置文件刷新管理器，通过handler进行刷新管理，内部内置了一个http请求器
 */
public class ConfigRefreshManager {
    /**
     * The Handler runs on the main looper, so lastRefreshTime, retryCount and refreshing are
     * handled on that thread. The server walk runs on a worker thread and reports back only
     * through messages 3 and 4.
     */
    private Handler handler;
    private AppInfo appConfig;
    private NetworkRequester defaultHttpClient;
    /**
     * When non-null, tryConfigServer uses this instead of defaultHttpClient.
     */
    private NetworkRequester customHttpClient;
    private TncConfigListener listener;
    /**
     * 上次刷新成功时间，成功刷新后更新
     */
    private long lastRefreshTime;
    /**
     * Counts failed rounds that have scheduled a retry; it is reset to 0 on success and stops
     * growing at 3 in onRefreshFailure.
     */
    private int retryCount;
    /**
     * True from the moment doRefreshConfig starts the worker thread until message 3 or 4 is
     * handled, so overlapping fetches are refused.
     */
    private boolean refreshing;

    public ConfigRefreshManager(AppInfo config) {
        this.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1: {
                        // 普通刷新
                        doRefreshConfig(false);
                        break;
                    }
                    case 2: {
                        // 强制刷新
                        doRefreshConfig(true);
                        break;
                    }
                    case 3: {
                        // 配置拉取成功
                        onRefreshSuccess((JSONObject) msg.obj);
                        break;
                    }
                    case 4: {
                        // 配置拉取失败
                        onRefreshFailure();
                        break;
                    }
                }
            }
        };
        this.retryCount = 0;
        this.appConfig = config;
        this.defaultHttpClient = new DefaultNetworkRequester(); // 默认，普通http 同步请求
        this.refreshing = false;
    }


    /**
     * 设置监听器
     */
    public ConfigRefreshManager setListener(TncConfigListener listener) {
        this.listener = listener;
        return this;
    }

    private String buildUrl(String url) {
        StringBuilder builder = new StringBuilder();
        builder.append("https://").append(url).append("/get_domains/v4/");
        Address address = appConfig.getLocationAddress(appConfig.getContext());
        UrlBuilder builder1 = new UrlBuilder(builder.toString());
        if (address != null && address.hasLatitude() && address.hasLongitude()) {
            builder1.addParam("latitude", address.getLatitude());
            builder1.addParam("longitude", address.getLongitude());
            String city = address.getLocality();
            if (!TextUtils.isEmpty(city)) {
                builder1.addParam("city", Uri.encode(city));
            }
        }
        try {
            String abi;
            // Build.SUPPORTED_ABIS exists only from API 21, so older devices fall back to
            // Build.CPU_ABI.
            if (Build.VERSION.SDK_INT < 21) {
                abi = Build.CPU_ABI;
            } else {
                abi = Build.SUPPORTED_ABIS[0];
            }
            builder1.addParam("abi", abi);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // SDK integrations send sdk_app_id and sdk_version, while host apps send aid and
        // version_code; the values are the same in both cases.
        builder1.addParam(appConfig.isSdk() ? "sdk_app_id" : "aid", appConfig.getAppId());
        builder1.addParam(appConfig.isSdk() ? "sdk_version" : "version_code", appConfig.getVersionCode());
        builder1.addParam("device_platform", "android");
        builder1.addParam("channel", appConfig.getChannel());
        builder1.addParam("custom_info_1", appConfig.getCustomInfo());
        // 当前配置文件格式版本
        builder1.addParam("ad_tnc_version_code", 1);
        Logger.log("TNCConfigRefreshManager", "buildUrl", "result url:", builder1);
        return builder1.toString();
    }

    private void removeRefreshMessages() {
        this.handler.removeMessages(1);
        this.handler.removeMessages(2);
    }

    /**
     * Pending messages 1 and 2 are removed first, so only the latest request stays queued; this
     * also cancels a retry scheduled by onRefreshFailure. Passing true posts message 2, which
     * skips the three-minute window.
     */
    public void refreshConfig(boolean isImmediate) {
        Logger.log("TNCConfigRefreshManager", "refreshConfig", "start refreshConfig isFocus =", isImmediate);
        removeRefreshMessages();
        if (isImmediate) {
            handler.sendEmptyMessage(2);
        } else {
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Runs on the main thread through message 3. The listener is notified before lastRefreshTime
     * is updated and before refreshing is cleared.
     */
    private void onRefreshSuccess(JSONObject data) {
        Logger.log("TNCConfigRefreshManager", "innerRefreshConfigSuccess", "success");
        if (listener != null) {
            listener.onConfigUpdate(data);
        }
        lastRefreshTime = System.currentTimeMillis();
        retryCount = 0;
        refreshing = false;
    }

    /**
     * Runs on the worker thread and recurses through index. An empty entry, an empty URL, a
     * request error, unparseable JSON or a message other than "success" each move on to index + 1.
     * For example, with ["", "a", "b"] where "a" fails, index 0 is skipped, index 1 throws and
     * index 2 posts message 3. A null array, or an index past the end, posts message 4.
     */
    private void tryConfigServer(final String[] configServers, final int index) {
        if (configServers == null || configServers.length <= index) {
            handler.sendEmptyMessage(4);
            Logger.log("TNCConfigRefreshManager", "getDomainInternalNext", "configServers array out of bounds");
            return;
        }
        try {
            String configServer = configServers[index];
            if (TextUtils.isEmpty(configServer)) {
                Logger.log("TNCConfigRefreshManager", "getDomainInternalNext", "configServer is empty");
                tryConfigServer(configServers, index + 1);
                return;
            }
            String url = buildUrl(configServer);
            if (TextUtils.isEmpty(url)) {
                Logger.log("TNCConfigRefreshManager", "getDomainInternalNext", "url is empty");
                tryConfigServer(configServers, index + 1);
                return;
            }
            NetworkRequester httpClient = customHttpClient != null ? customHttpClient : defaultHttpClient;
            String json = httpClient.request(appConfig, url, null);
            JSONObject object = new JSONObject(json);
            // If the "message" key is missing, getString throws, which takes the same catch path
            // as the explicit exception.
            if (!"success".equals(object.getString("message"))) {
                throw new Exception("response json is failure");
            }
            Message message = Message.obtain();
            message.what = 3;
            message.obj = object;
            handler.sendMessage(message);
        } catch (Throwable e) {
            Logger.log("TNCConfigRefreshManager", "getDomainInternalNext", "try app config exception:", e);
            tryConfigServer(configServers, index + 1);
        }
    }

    /**
     * Runs through message 4. The first three failures each post message 1 three minutes (180000
     * ms) later, with retryCount at 1, 2 and 3; the fourth failure schedules nothing.
     * lastRefreshTime is not changed here.
     */
    private void onRefreshFailure() {
        Logger.log("TNCConfigRefreshManager", "innerRefreshConfigFailure", "failure");
        if (retryCount < 3) {
            retryCount++;
            Logger.log("TNCConfigRefreshManager", "innerRefreshConfigFailure", "schedule refresh again after 3 minutes");
            handler.sendEmptyMessageDelayed(1, 3 * 60 * 1000);
        } else {
            Logger.log("TNCConfigRefreshManager", "innerRefreshConfigFailure", "retry refresh over times");
        }
        // This is cleared on the main thread, and the delayed retry is handled on that same
        // thread, so the retry cannot find the flag still set.
        refreshing = false;
    }

    private void doRefreshConfig(boolean isImmediate) {
        if (refreshing) {
            Logger.log("TNCConfigRefreshManager", "innerRefreshConfig", "config refreshing");
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(appConfig.getContext())) {
            Logger.log("TNCConfigRefreshManager", "innerRefreshConfig", " network bad");
            return;
        }
        final String[] configServers = appConfig.getConfigServers();
        if (configServers == null || configServers.length == 0) {
            Logger.log("TNCConfigRefreshManager", "innerRefreshConfig", "configServices is empty");
            return;
        }
        // Only normal refreshes are throttled: they are skipped if less than or exactly 180000 ms
        // has passed since the last success. lastRefreshTime starts at 0, so the first normal
        // refresh always passes this check.
        if (!isImmediate && System.currentTimeMillis() - lastRefreshTime <= (3 * 60 * 1000)) {
            Logger.log("TNCConfigRefreshManager", "innerRefreshConfig", "Less than 3 minutes since last update");
            return;
        }
        // The flag is set on the main thread before the thread starts, so any refresh message
        // handled while the fetch runs returns early.
        refreshing = true;
        new Thread("AppConfigRefreshThread") {
            @Override
            public void run() {
                // The server list is read again here; tryConfigServer itself posts message 4 for a
                // null array.
                tryConfigServer(appConfig.getConfigServers(), 0);
            }
        }.start();
    }
}
