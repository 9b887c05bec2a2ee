/*
 * Builds a POST to the device-bind endpoint, identifying the player either by device or by
 * logged-in account, and hands the parsed reply to a typed hook. A factory combines the parameters
 * and a DeviceBindBase callback into an instance. onParseData stores the parsed payload on the
 * DeviceBindResult from createResult, and onResult forwards that result to onBindResult for
 * subclasses to override.
 */
package com.ss.union.vapp.bind;

import android.content.Context;

import com.ss.union.game.sdk.GameSdkManager;
import com.ss.union.gamecommon.api.BaseGameApi;
import com.ss.union.gamecommon.api.callback.ResultCallback;
import com.ss.union.gamecommon.api.request.ApiResult;
import com.ss.union.gamecommon.api.request.Request2;
import com.ss.union.login.sdk.ApiUrls;
import com.ss.union.vapp.bindbase.DeviceBindBase;
import com.ss.union.vapp.model.DeviceBindParser;
import com.ss.union.vapp.model.result.DeviceBindResult;

import org.json.JSONObject;

public class DeviceBindRequest extends BaseGameApi {

    public DeviceBindRequest(Context context, Request2 request, ResultCallback callback) {
        super(context, request, callback);
    }

    /**
     * Device flavour: sends game_account_type DEVICE with the device id and iid, plus the app id
     * read from the GameSdkManager singleton at call time.
     */
    public static DeviceBindRequest createDeviceBind(Context context, String did,
                                                     String iid, DeviceBindBase callback) {
        Request2 request = new Request2.Builder()
                .setUrl(ApiUrls.DEVICE_BIND_URL)
                .addParam("game_account_type", "DEVICE")
                .addParam("game_app_id", GameSdkManager.getInstance().getAppId())
                .addParam("device_id", did)
                .addParam("iid", iid)
                .post();
        return new DeviceBindRequest(context, request, callback);
    }

    /**
     * Account flavour: same endpoint and app id, but the player is identified by open id and login
     * token instead of device id and iid.
     */
    public static DeviceBindRequest createAccountBind(Context context, String openId, String loginToken, DeviceBindBase callback) {
        Request2 request = new Request2.Builder()
                .setUrl(ApiUrls.DEVICE_BIND_URL)
                .addParam("game_account_type", "ACCOUNT")
                .addParam("game_app_id", GameSdkManager.getInstance().getAppId())
                .addParam("game_open_id", openId)
                .addParam("game_login_token", loginToken)
                .post();
        return new DeviceBindRequest(context, request, callback);
    }

    @Override
    protected void onData(JSONObject json, JSONObject dataJson) {

    }

    /**
     * The cast requires the result to be the DeviceBindResult made by createResult; any other type
     * throws ClassCastException here.
     */
    @Override
    protected void onParseData(JSONObject originJson, JSONObject dataJson) throws Exception {
        ((DeviceBindResult) result).data = DeviceBindParser.parse(dataJson);
    }

    @Override
    protected ApiResult createResult() {
        return runAndDeliver();
    }

    /**
     * Subclasses can override this to supply another DeviceBindResult; the code 10002 differs from
     * the one used by the game and tool bind requests.
     */
    protected DeviceBindResult runAndDeliver() {
        return new DeviceBindResult(10002);
    }

    public void onBindResult(DeviceBindResult result) {

    }

    /**
     * Casts and forwards to onBindResult, which does nothing unless a subclass overrides it.
     */
    @Override
    public void onResult(ApiResult apiResult) {
        onBindResult((DeviceBindResult) apiResult);
    }
}
