/*
 * Keeps the companion app's entry page, ball icon and voucher count in static fields. The count is
 * set from device or account bind results and from the reply to spending a voucher. start
 * registers once for activity lifecycle events and shows the float ball on resumed screens.
 * consumeAdVolume sends the same account-or-device identity the binds use and reports back on the
 * main thread.
 */
package com.ss.union.vapp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.applog.AppLog;
import com.ss.union.game.sdk.GameSdkManager;
import com.ss.union.gamecommon.applog.DeviceIdWaiter;
import com.ss.union.gamecommon.net.ApiException;
import com.ss.union.gamecommon.net.HttpCallback;
import com.ss.union.gamecommon.net.HttpClientHolder;
import com.ss.union.gamecommon.net.NameValuePair;
import com.ss.union.login.sdk.ApiUrls;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.base.ActivityHolder;
import com.ss.union.sdk.base.ui.MainHandler;
import com.ss.union.vapp.bind.DeviceBindRequest;
import com.ss.union.vapp.bindbase.DeviceBindBase;
import com.ss.union.vapp.buoy.FloatBallManager;
import com.ss.union.vapp.buoy.FloatBallRegistry;
import com.ss.union.vapp.model.VAppUserInfo;
import com.ss.union.vapp.model.result.DeviceBindResult;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's link to the companion app: its entry page and ball icon from the game config, the
 * voucher count from binding the device (and, after login, the account), the float ball on the
 * game's screens, and spending a voucher.
 */
public class VAppUserRefresher {
    private static final String TAG = "VAppUserRefresher";

    public interface ConsumeCallback {
        void onSuccess(String json);

        void onFailure(int error, String msg);
    }

    /**
     * Volatile because the network callbacks write these values on other threads than the ones
     * that read them.
     */
    private static volatile String clickUrl;
    private static volatile String iconUrl;
    private static volatile int adVolumeCount;
    /**
     * Only read and written inside the synchronized start, so it needs no volatile.
     */
    private static boolean started;

    public static void setClickUrl(String url) {
        clickUrl = url;
    }

    public static void setIconUrl(String url) {
        iconUrl = url;
    }

    public static String getEntryUrl() {
        return clickUrl;
    }

    public static String getBallIconUrl() {
        return iconUrl;
    }

    public static int getAdVolumeCount() {
        return adVolumeCount;
    }

    /**
     * Binds this device once AppLog knows its ids.
     */
    public static void init(Context context) {
        // The device-id listener may run much later, so it keeps the application context rather
        // than the caller's activity.
        final Context appContext = context.getApplicationContext();
        new DeviceIdWaiter().waitForDeviceIds(new DeviceIdWaiter.DeviceIdListener() {
            @Override
            public void onDeviceIdReady(String deviceId, String installId) {
                // UserInfoCallback copies the returned voucher count into adVolumeCount.
                DeviceBindRequest.createDeviceBind(appContext, deviceId, installId, new UserInfoCallback()).submit();
            }
        });
    }

    /**
     * After a login the account is bound, which refreshes the voucher count.
     */
    public static void refreshUserInfo(Context context) {
        AppData appData = AppData.getInstance();
        // Without a login nothing is sent; the device bind from init is then the only source of
        // the count.
        if (appData == null || !appData.isLoggedIn()) {
            return;
        }
        DeviceBindRequest.createAccountBind(context, appData.getOpenId(), appData.getToken(), new UserInfoCallback()).submit();
    }

    /**
     * From now on each resumed screen of the game (not the SDK's own) gets the float ball, once the
     * config has named the entry page and while no ball is shown.
     */
    public static synchronized void start() {
        Context context = ActivityHolder.getAppContext();
        if (started || context == null) {
            return;
        }
        // Set before registering, inside the lock, so repeated calls never register a second
        // lifecycle listener.
        started = true;
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                showFloatBall(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        // A screen that was already resumed before registration gets no onActivityResumed, so it
        // is offered the ball here.
        Activity current = ActivityHolder.getCurrent();
        if (current != null) {
            showFloatBall(current);
        }
    }

    private static void showFloatBall(Activity activity) {
        // Skipped when the config has not yet set the entry page, when a ball is already
        // registered, or on any activity whose class is in the com.ss.union. packages.
        if (TextUtils.isEmpty(clickUrl) || FloatBallRegistry.getInstance().get() != null
                || activity.getClass().getName().startsWith("com.ss.union.")) {
            return;
        }
        FloatBallManager.getInstance().showFloatBall(activity, 0, 0);
    }

    /**
     * Spends one voucher on the server; the callback runs on the main thread.
     */
    public static void consumeAdVolume(Context context, final ConsumeCallback callback) {
        // The request identifies the player the same way the binds do, through buildAccountParams.
        HttpClientHolder.getInstance().request(ApiUrls.VAPP_AD_VOLUME_CONSUME_URL, buildAccountParams(), new HttpCallback() {
            @Override
            public void onFailure(final ApiException e) {
                // Network failures take the code and message from the ApiException and are
                // delivered on the main thread like every other outcome.
                postFailure(callback, e.getCode(), e.getErrorMessage());
            }

            @Override
            public void onResponse(final String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    JSONObject data = json.optJSONObject("data");
                    if ("success".equals(json.optString("message"))) {
                        // The server's count wins when present; otherwise the local count drops by
                        // one without going below zero, e.g. 3 becomes 2 and 0 stays 0.
                        adVolumeCount = data != null ? data.optInt("ad_volume_count", Math.max(0, adVolumeCount - 1))
                                : Math.max(0, adVolumeCount - 1);
                        MainHandler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(response);
                            }
                        });
                    } else {
                        // Without data the code is -1; the message prefers data's error_msg, then
                        // the top-level message.
                        int code = data != null ? data.optInt("error_code", -1) : -1;
                        String msg = data != null ? data.optString("error_msg", json.optString("message")) : json.optString("message");
                        postFailure(callback, code, msg);
                    }
                } catch (Exception e) {
                    // A reply that is not JSON ends here with code -1; a null exception message
                    // becomes the text "null".
                    postFailure(callback, -1, String.valueOf(e.getMessage()));
                }
            }
        });
    }

    private static void postFailure(final ConsumeCallback callback, final int code, final String msg) {
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(code, msg);
            }
        });
    }

    /**
     * The same identity as the bind requests: the account when logged in, else the device.
     */
    private static List<NameValuePair> buildAccountParams() {
        List<NameValuePair> params = new ArrayList<>();
        // The app id is sent in both cases; the account type then decides which identity fields
        // follow.
        params.add(new NameValuePair("game_app_id", GameSdkManager.getInstance().getAppId()));
        AppData appData = AppData.getInstance();
        if (appData != null && appData.isLoggedIn()) {
            params.add(new NameValuePair("game_account_type", "ACCOUNT"));
            params.add(new NameValuePair("game_open_id", appData.getOpenId()));
            params.add(new NameValuePair("game_login_token", appData.getToken()));
        } else {
            params.add(new NameValuePair("game_account_type", "DEVICE"));
            params.add(new NameValuePair("device_id", AppLog.getDid()));
            params.add(new NameValuePair("iid", AppLog.getIid()));
        }
        return params;
    }

    /**
     * A null info leaves the current count unchanged.
     */
    static void updateUserInfo(VAppUserInfo info) {
        if (info != null) {
            adVolumeCount = info.adVolumeCount;
        }
    }

    private static class UserInfoCallback extends DeviceBindBase {
        @Override
        public void onSuccess(DeviceBindResult result) {
            updateUserInfo(result.data);
        }

        @Override
        public void onFailure(DeviceBindResult result, int errorCode) {
            // A failed bind is only logged, so adVolumeCount keeps its previous value.
            VappLogger.error(TAG, "bind failed: " + errorCode + " " + result.message);
        }
    }
}
