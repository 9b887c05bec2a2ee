package com.reyun.game.utils;

import android.content.Context;

import com.reyun.game.common.CommonUtil;
import com.reyun.game.sdk.SDKConst;

import org.json.JSONObject;

/**
 * The listener of one sent event. When the server accepts it (status 0), its stored row leaves
 * the database; otherwise the row stays for the heartbeat's batch.
 */
public class TrackingHttpListener implements SDKHttp.ISDKHttpListener {
    private final String eventName;
    private final Context context;
    private final long rowId;

    public TrackingHttpListener(String eventName, Context context, long rowId) {
        this.eventName = eventName;
        this.context = context;
        this.rowId = rowId;
    }

    @Override
    public void onSuccess(int statusCode, Object responseBody) {
        JSONObject response = (JSONObject) responseBody;
        // optInt returns 0 for a missing status. The isNull test keeps a reply without one from
        // counting as accepted.
        if (response.isNull("status") || response.optInt("status") != SDKConst.ResponseCode.SUCCESS) {
            CommonUtil.printErrLog(SDKConst.TAG, eventName + " refused: " + response);
            return;
        }
        // Only an accepted event leaves the store; any other outcome keeps its row.
        SDKDatabaseUtil.getInstance(context, SDKConst.BusinessType.Tracking).deleteFromById(String.valueOf(rowId));
        CommonUtil.printLog(SDKConst.TAG, eventName + " sent");
    }

    @Override
    public void onFailure(Throwable exception, String responseBody) {
        CommonUtil.printErrLog(SDKConst.TAG, eventName + " not sent: " + responseBody);
    }
}
