/*
 * Posts a bind request for one tool id to the tool-bind endpoint, identifying the player either by
 * device or by account. The factories add tool_id to the usual account-type, app-id and identity
 * parameters. onParseData stores the DeviceBindParser output on the ToolBindResult made by
 * createResult, and onResult passes that result to the overridable onBindResult.
 */
package com.ss.union.vapp.bind;

import android.content.Context;

import com.ss.union.game.sdk.GameSdkManager;
import com.ss.union.gamecommon.api.BaseGameApi;
import com.ss.union.gamecommon.api.callback.ResultCallback;
import com.ss.union.gamecommon.api.request.ApiResult;
import com.ss.union.gamecommon.api.request.Request2;
import com.ss.union.login.sdk.ApiUrls;
import com.ss.union.vapp.bindbase.ToolBindBase;
import com.ss.union.vapp.model.DeviceBindParser;
import com.ss.union.vapp.model.result.ToolBindResult;

import org.json.JSONObject;

public class ToolBindRequest extends BaseGameApi {

    public ToolBindRequest(Context context, Request2 request, ResultCallback callback) {
        super(context, request, callback);
    }

    /**
     * Device flavour: account type DEVICE, the app id read from GameSdkManager when called, the
     * device id, the iid and the tool id.
     */
    public static ToolBindRequest createDeviceBind(Context context, String did,
                                                   String iid, String toolId, ToolBindBase callback) {
        Request2 request = new Request2.Builder()
                .setUrl(ApiUrls.TOOL_BIND_URL)
                .addParam("game_account_type", "DEVICE")
                .addParam("game_app_id", GameSdkManager.getInstance().getAppId())
                .addParam("device_id", did)
                .addParam("iid", iid)
                .addParam("tool_id", toolId)
                .post();
        return new ToolBindRequest(context, request, callback);
    }

    /**
     * Account flavour: open id and login token identify the player, and tool_id is still sent.
     */
    public static ToolBindRequest createAccountBind(Context context,
                                                    String openId, String loginToken, String toolId, ToolBindBase callback) {
        Request2 request = new Request2.Builder()
                .setUrl(ApiUrls.TOOL_BIND_URL)
                .addParam("game_account_type", "ACCOUNT")
                .addParam("game_app_id", GameSdkManager.getInstance().getAppId())
                .addParam("game_open_id", openId)
                .addParam("game_login_token", loginToken)
                .addParam("tool_id", toolId)
                .post();
        return new ToolBindRequest(context, request, callback);
    }

    /**
     * Left empty here, so the payload reaches the result only through onParseData.
     */
    @Override
    protected void onData(JSONObject json, JSONObject dataJson) {

    }

    @Override
    protected void onParseData(JSONObject originJson, JSONObject dataJson) throws Exception {
        ((ToolBindResult) result).data = DeviceBindParser.parse(dataJson);
    }

    @Override
    protected ApiResult createResult() {
        return runAndDeliver();
    }

    /**
     * Code 10003 goes with this request type. An override must still return a ToolBindResult,
     * because onParseData and onResult cast to it.
     */
    protected ToolBindResult runAndDeliver() {
        return new ToolBindResult(10003);
    }

    public void onBindResult(ToolBindResult result) {

    }

    /**
     * Delivers the typed result to onBindResult, which does nothing by default.
     */
    @Override
    public void onResult(ApiResult apiResult) {
        onBindResult((ToolBindResult) apiResult);
    }
}
