/*
 * Rewrites request URLs from a host to the replacement host set in TncConfig.hostReplaceMap, and
 * counts errors on the replacement hosts so that rewriting to a host stops after three errors.
 * filterUrl looks up the request's own host as a map key. onNetError and onNetSuccess key their
 * counts by replacement host, that is, by map values. All calls share one HashMap of counts with
 * no synchronization, and reset clears it.
 */
package com.bytedance.sdk.adtnc.manager;

import android.text.TextUtils;

import com.bytedance.sdk.adtnc.model.TncConfig;
import com.bytedance.sdk.adtnc.util.Logger;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 替换管理类，用于管理链接TNC计算
 */
public class HostReplaceManager {
    /**
     * Keyed by replacement host; onNetError adds only hosts that appear as values in
     * hostReplaceMap.
     */
    private Map<String, Integer> hostErrorCounts = new HashMap<>();

    /**
     * 主备域名链接切换次数，仅在3次以内二次判断，超过则对于新链接，不再进行拦截
     *
     * @param host 待判断的域名
     * @return 是否达到3次
     */
    private boolean isOverLimit(String host, TncConfig config) {
        // Maps the original host to its replacement and checks that replacement's count. For
        // example, with {a -> b}, three calls of onNetError("b") make isOverLimit("a") true.
        // filterUrl calls this only after it has confirmed that the map contains host.
        boolean overLimit = false;
        String configReplaceHost = config.hostReplaceMap.get(host);
        Integer count = hostErrorCounts.get(configReplaceHost);
        if (count != null && count >= 3) {
            overLimit = true;
        }
        return overLimit;
    }

    /**
     * 清空域名失败计数
     *
     * @return 当前管理器
     */
    public HostReplaceManager reset() {
        hostErrorCounts.clear();
        return this;
    }

    public String filterUrl(String url, TncConfig config) {
        Logger.log("TNCReplaceManager", "filterUrl", "TNC host: ", url);
        // URLs containing "/get_domains/v4" are the configuration fetch that ConfigRefreshManager
        // builds, so that request is never rewritten.
        if (config == null || TextUtils.isEmpty(url) || url.contains("/get_domains/v4")) {
            Logger.log("TNCReplaceManager", "filterUrl", "TNC host ignore");
            return url;
        }
        String scheme = null;
        String host = null;
        // A malformed URL leaves scheme and host null, and the check below then returns it
        // unchanged.
        try {
            URL urlObj = new URL(url);
            scheme = urlObj.getProtocol();
            host = urlObj.getHost();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        if (TextUtils.isEmpty(scheme) || (!"http".equals(scheme) && !"https".equals(scheme)) || TextUtils.isEmpty(host)) {
            Logger.log("TNCReplaceManager", "filterUrl", "TNC host is bad");
            return url;
        }
        Map<String, String> hostReplaceMap = config.hostReplaceMap;
        if (hostReplaceMap == null || !hostReplaceMap.containsKey(host)) {
            Logger.log("TNCReplaceManager", "filterUrl", "TNC host not match 1");
            return url;
        }
        String replaceHost = hostReplaceMap.get(host);
        if (TextUtils.isEmpty(replaceHost)) {
            Logger.log("TNCReplaceManager", "filterUrl", "TNC host not match 2");
            return url;
        }
        if (isOverLimit(host, config)) {
            Logger.log("TNCReplaceManager", "filterUrl", "TNC host number of failures over limit");
            return url;
        }
        Logger.log("TNCReplaceManager", "filterUrl", "match, origin:", url);
        String origin = scheme + "://" + host;
        String target = scheme + "://" + replaceHost;
        if (url.startsWith(origin)) {
            url = url.replaceFirst(origin, target);
        }
        Logger.log("TNCReplaceManager", "filterUrl", "match, target:", url);
        return url;
    }


    /**
     * 网络请求成功回调，还原对应域名的失败链接数
     *
     * @param host 链接域名
     */
    public void onNetSuccess(String host) {
        // Resets only hosts that already have a count, so a success on a host that never failed
        // adds no entry.
        Logger.log("TNCReplaceManager", "onNetSuccess", "host:", host);
        if (!TextUtils.isEmpty(host)) {
            if (hostErrorCounts.containsKey(host)) {
                hostErrorCounts.put(host, 0);
                Logger.log("TNCReplaceManager", "onNetSuccess", "host error count reset");
            } else {
                Logger.log("TNCReplaceManager", "onNetSuccess", "host not in hostReplaceMap");
            }
        }

    }

    /**
     * 链接访问失败回调，记录失败链接数
     *
     * @param host 错误请求链接域名
     */
    public void onNetError(String host, TncConfig config) {
        Logger.log("TNCReplaceManager", "onNetError", "host:", host);
        if (config == null || TextUtils.isEmpty(host)) {
            return;
        }
        Map<String, String> hostReplaceMap = config.hostReplaceMap;
        if (hostReplaceMap == null || !hostReplaceMap.containsValue(host)) {
            Logger.log("TNCReplaceManager", "onNetError", "host not in hostReplaceMap");
            return;
        }
        // The first error stores 1 and later errors add one each; the third error reaches 3, which
        // makes isOverLimit true.
        if (hostErrorCounts.get(host) == null) {
            hostErrorCounts.put(host, 1);
        } else {
            int count = hostErrorCounts.get(host);
            hostErrorCounts.put(host, ++count);
        }
        Logger.log("TNCReplaceManager", "onNetError", "host error count", hostErrorCounts.get(host));
    }
}
