/*
 * Hands a listener the device id and install id from AppLog once both are non-empty. If they
 * already are, the listener is called at once on the caller's thread. Otherwise a data observer is
 * registered. On each id callback it re-reads both ids from AppLog, and it fires the listener at
 * most once before unregistering itself.
 */
package com.ss.union.gamecommon.applog;

import android.text.TextUtils;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.IDataObserver;

import org.json.JSONObject;

/**
 * 监听并等待 BDAutoTrack SDK 生成 deviceId + installId
 */
public class DeviceIdWaiter {

    /**
     * DeviceId + InstallId 准备好之后的回调接口
     */
    public interface DeviceIdListener {
        void onDeviceIdReady(String deviceId, String installId);
    }

    /**
     * 等待 DeviceId + InstallId 准备完成
     *
     * @param listener 准备完成之后的回调
     */
    public void waitForDeviceIds(final DeviceIdListener listener) {
        String did = AppLog.getDid();
        String iid = AppLog.getIid();
        // Both ids must be non-empty; a single present id still leads to waiting.
        if (!TextUtils.isEmpty(did) && !TextUtils.isEmpty(iid)) {// 可用直接回调
            listener.onDeviceIdReady(did, iid);
        } else {
            // ID 还未生成，监听 AppLog 的回调，待 deviceId + installId 有效之后再触发 listener
            IDataObserver observer = new IDataObserver() {
                // Prevents a second notification when both id callbacks arrive after the ids are
                // ready.
                private volatile boolean done = false;

                @Override
                public void onRemoteIdGet(boolean succ, String did, String iid, String ssid, String streamUrl, String hostUrl, String cacheUrl) {
                    // The callback arguments are ignored; tryNotify reads the current values from
                    // AppLog instead.
                    tryNotify();
                }

                @Override
                public void onIdLoaded(String did, String iid, String ssid) {
                    tryNotify();
                }

                @Override
                public void onRemoteConfigGet(boolean isNewUser, JSONObject config) {

                }

                @Override
                public void onRemoteAbConfigGet(boolean isNewUser, JSONObject abConfig) {

                }

                @Override
                public void onAbVidsChange(String vids, String extVids) {

                }

                private void tryNotify() {
                    if (!done) {
                        String did = AppLog.getDid();
                        String iid = AppLog.getIid();
                        if (!TextUtils.isEmpty(did) && !TextUtils.isEmpty(iid)) {
                            done = true;
                            listener.onDeviceIdReady(did, iid);
                            try {
                                // A failure to unregister is ignored; done still blocks any
                                // further notification.
                                AppLog.removeDataObserver(this);
                            } catch (Exception e) {
                            }
                        }
                    }
                }

            };
            AppLog.addDataObserver(observer);

        }
    }

}
