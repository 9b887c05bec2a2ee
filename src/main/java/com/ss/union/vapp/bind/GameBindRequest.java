/*
 * Same bind-request pattern as the device flow, but posts to the game-bind endpoint and always
 * sends a bind token ahead of the identity parameters. Either factory builds a POST for a device
 * or an account identity. DeviceBindParser turns the reply payload into data on a GameBindResult,
 * and onResult hands that result to the overridable onBindResult hook.
 */
package com.ss.union.vapp.bind;

import android.content.Context;

import com.ss.union.game.sdk.GameSdkManager;
import com.ss.union.gamecommon.api.BaseGameApi;
import com.ss.union.gamecommon.api.callback.ResultCallback;
import com.ss.union.gamecommon.api.request.ApiResult;
import com.ss.union.gamecommon.api.request.Request2;
import com.ss.union.login.sdk.ApiUrls;
import com.ss.union.vapp.bindbase.GameBindBase;
import com.ss.union.vapp.model.DeviceBindParser;
import com.ss.union.vapp.model.result.GameBindResult;

import org.json.JSONObject;

public class GameBindRequest extends BaseGameApi {

    public GameBindRequest(Context context, Request2 request, ResultCallback callback) {
        super(context, request, callback);
    }

    /**
     * Device flavour: bind_token, account type DEVICE, the app id taken from GameSdkManager at
     * call time, the device id and the iid.
     */
    public static GameBindRequest createDeviceBind(Context context, String bindToken, String did,
                                                   String iid, GameBindBase callback) {
        Request2 request = new Request2.Builder()
                .setUrl(ApiUrls.GAME_BIND_URL)
                .addParam("bind_token", bindToken)
                .addParam("game_account_type", "DEVICE")
                .addParam("game_app_id", GameSdkManager.getInstance().getAppId())
                .addParam("device_id", did)
                .addParam("iid", iid)
                .post();
        return new GameBindRequest(context, request, callback);
    }

    /**
     * Account flavour: bind_token, plus open id and login token in place of the device
     * identifiers.
     */
    public static GameBindRequest createAccountBind(Context context, String bindToken,
                                                    String openId, String loginToken, GameBindBase callback) {
        Request2 request = new Request2.Builder()
                .setUrl(ApiUrls.GAME_BIND_URL)
                .addParam("bind_token", bindToken)
                .addParam("game_account_type", "ACCOUNT")
                .addParam("game_app_id", GameSdkManager.getInstance().getAppId())
                .addParam("game_open_id", openId)
                .addParam("game_login_token", loginToken)
                .post();
        return new GameBindRequest(context, request, callback);
    }

    /**
     * Unlike the device and tool requests, this callback also parses the payload, writing the same
     * data field that onParseData writes.
     */
    @Override
    protected void onData(JSONObject json, JSONObject dataJson){
        ((GameBindResult) result).data = DeviceBindParser.parse(dataJson);
    }

    @Override
    protected void onParseData(JSONObject originJson, JSONObject dataJson) throws Exception {
        ((GameBindResult) result).data = DeviceBindParser.parse(dataJson);
    }

    @Override
    protected ApiResult createResult() {
        return runAndDeliver();
    }

    /**
     * Creates the result with code 10001. An override must still return a GameBindResult, because
     * both parse methods and onResult cast to that type.
     */
    protected GameBindResult runAndDeliver() {
        return new GameBindResult(10001);
    }

    public void onBindResult(GameBindResult result) {

    }

    /**
     * Forwards the cast result to onBindResult, an empty hook until a subclass overrides it.
     */
    @Override
    public void onResult(ApiResult apiResult) {
        onBindResult((GameBindResult) apiResult);
    }
}
