/* Stand-in for the domain-config (TNC) library's facade. Init fetches the host-replacement config
   through ConfigRefreshManager from the servers the app names; URLs are resolved, and request
   outcomes counted, through HostReplaceManager. */
package com.bytedance.sdk.adtnc;

import com.bytedance.sdk.adtnc.callback.TncConfigListener;
import com.bytedance.sdk.adtnc.manager.ConfigRefreshManager;
import com.bytedance.sdk.adtnc.manager.HostReplaceManager;
import com.bytedance.sdk.adtnc.model.TncConfig;

import org.json.JSONObject;

import java.net.URL;
import java.util.Iterator;

public class a_2 {
    private static final a_2 instance = new a_2();
    private final HostReplaceManager replaceManager = new HostReplaceManager();
    private ConfigRefreshManager refreshManager;
    private TncConfig config;

    public static a_2 a() {
        return instance;
    }

    /**
     * Starts the library for this app: a fresh config fetched from the app's config servers.
     */
    public synchronized void a(com.bytedance.sdk.adtnc.sdk.b.a_2 appInfo) {
        config = null;
        replaceManager.reset();
        refreshManager = new ConfigRefreshManager(appInfo).setListener(new TncConfigListener() {
            @Override
            public void onConfigUpdate(JSONObject json) {
                onConfig(json);
            }
        });
        refreshManager.refreshConfig(false);
    }

    /**
     * The URL to request in place of url.
     */
    public synchronized String a(String moduleId, String url) {
        return replaceManager.filterUrl(url, config);
    }

    /**
     * Reports the outcome of a request to url (as the app named it): success when error is null,
     * else an error on the host it went to, after which a fresh config is asked for (the refresh
     * manager skips it within 3 minutes of the last success).
     */
    public synchronized void a(String moduleId, com.bytedance.sdk.adtnc.sdk.a.a_2 request, Exception error) {
        String host;
        try {
            URL url = new URL(replaceManager.filterUrl(request.url, config));
            host = url.getPort() == -1 ? url.getHost() : url.getHost() + ":" + url.getPort();
        } catch (Exception e) {
            return;
        }
        if (error == null) {
            replaceManager.onNetSuccess(host);
            return;
        }
        replaceManager.onNetError(host, config);
        if (refreshManager != null) {
            refreshManager.refreshConfig(false);
        }
    }

    /**
     * The reply holds data.host_replace_map; a new config clears the error counts.
     */
    private synchronized void onConfig(JSONObject json) {
        TncConfig newConfig = new TncConfig();
        JSONObject data = json.optJSONObject("data");
        JSONObject map = data == null ? null : data.optJSONObject("host_replace_map");
        if (map != null) {
            Iterator<String> hosts = map.keys();
            while (hosts.hasNext()) {
                String host = hosts.next();
                newConfig.hostReplaceMap.put(host, map.optString(host));
            }
        }
        config = newConfig;
        replaceManager.reset();
    }
}
