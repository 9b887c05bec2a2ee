package com.reyun.game.utils;

import com.reyun.game.common.CommonUtil;
import com.reyun.game.sdk.SDKConst;

import org.json.JSONObject;

/**
 * Stands between the TCP transport and a listener: the TCP reply is the bytes of a JSON text
 * ending in CR LF, which the listener gets as a JSONObject.
 */
public class TrackingHttpListenerProxy implements SDKHttp.ISDKHttpListener {
    private final SDKHttp.ISDKHttpListener inner;
    private final String url;

    public TrackingHttpListenerProxy(SDKHttp.ISDKHttpListener inner, String url) {
        this.inner = inner;
        this.url = url;
    }

    @Override
    public void onSuccess(int statusCode, Object responseBody) {
        JSONObject json;
        try {
            // The trim drops the closing CR LF and any other surrounding blanks.
            json = new JSONObject(new String((byte[]) responseBody, "UTF-8").trim());
        } catch (Exception e) {
            // Routed through this class's onFailure, so a bad reply is logged like a failed send.
            onFailure(e, e.getMessage());
            return;
        }
        inner.onSuccess(statusCode, json);
    }

    @Override
    public void onFailure(Throwable exception, String responseBody) {
        CommonUtil.logi(SDKConst.TAG, url + " failed: " + responseBody);
        inner.onFailure(exception, responseBody);
    }
}
