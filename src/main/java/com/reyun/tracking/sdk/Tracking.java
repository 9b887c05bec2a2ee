/*
 * Keeps one app key, channel, application context and current account in static fields, and sends
 * register, login and custom events with them through the game SDK's event builder and sender.
 * initWithKeyAndChannelId must run first. Each send checks for the context and a valid key and
 * otherwise only logs a warning. Register and login set the account that later custom events
 * carry.
 */
package com.reyun.tracking.sdk;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.reyun.game.common.CommonUtil;
import com.reyun.game.common.DataContextUtil;
import com.reyun.game.sdk.SDKConst;
import com.reyun.tracking.common.SdkConfig;

import org.json.JSONObject;

/**
 * The Tracking SDK: register, login and custom events under its own app key. They are built like
 * the game SDK's events and go through its store and transport, so they are resent with its
 * heartbeat when a send fails.
 */
public class Tracking {
    private static final String TAG = "Tracking";
    private static final String STR_UNKNOWN = SDKConst.STR_UNKNOWN;

    /**
     * Stays null until an init with a valid key; while it is null, every send is blocked.
     */
    private static Context m_context = null;
    private static String m_appid = null;
    private static String m_channelid = STR_UNKNOWN;
    /**
     * Remains STR_UNKNOWN until a register or login with a non-blank account.
     */
    private static String m_accountid = STR_UNKNOWN;

    public static void initWithKeyAndChannelId(Application application, String appkey, String channelid) {
        // The key is stored before it is checked, so a bad key given after a good one makes every
        // later send fail the key check.
        m_appid = appkey;
        if (!CommonUtil.checkAppid(appkey)) {
            Log.w(TAG, "Your appKey is incorrect! init failed!");
            return;
        }
        m_channelid = CommonUtil.checkStringValue(channelid, STR_UNKNOWN,
                "initWithKeyAndChannelId : channelid is NULL");
        m_context = application.getApplicationContext();
    }

    public static void setRegisterWithAccountID(String accountId) {
        // A blank account sends nothing and keeps the previous account.
        if (setAccount(accountId)) {
            send(com.reyun.game.sdk.Tracking.EventName.REGISTER, com.reyun.game.sdk.Tracking.EventName.REGISTER,
                    com.reyun.game.sdk.Tracking.API.REGISTER);
        }
    }

    public static void setLoginSuccessBusiness(String accountId) {
        if (setAccount(accountId)) {
            send(com.reyun.game.sdk.Tracking.EventName.LOGGEDIN, com.reyun.game.sdk.Tracking.EventName.LOGGEDIN,
                    com.reyun.game.sdk.Tracking.API.LOGGEDIN);
        }
    }

    /**
     * A custom event of the account last registered or logged in.
     */
    public static void setEvent(String eventName) {
        String what = CommonUtil.checkStringValue(eventName, STR_UNKNOWN, "setEvent: eventName is NULL");
        // Blank names, and a name equal to STR_UNKNOWN itself, send nothing.
        if (!STR_UNKNOWN.equals(what)) {
            send(com.reyun.game.sdk.Tracking.EventName.USER_EVENT, what, com.reyun.game.sdk.Tracking.API.EVENT);
        }
    }

    private static boolean setAccount(String accountId) {
        String account = CommonUtil.checkStringValue(accountId, STR_UNKNOWN, "accountId is NULL");
        if (STR_UNKNOWN.equals(account)) {
            return false;
        }
        m_accountid = account;
        return true;
    }

    private static void send(String eventName, String what, String api) {
        if (m_context == null || !CommonUtil.checkAppid(m_appid)) {
            Log.w(TAG, what + " not sent: did you call the method 'initWithKeyAndChannelId'?");
            return;
        }
        try {
            JSONObject data = DataContextUtil.createBaseJson(m_context, m_appid, what, m_accountid, m_channelid);
            // Replaces the game SDK version that createBaseJson put in, so the event reports this
            // SDK's version.
            data.getJSONObject("context").put("_sdkversion", SdkConfig.version);
            com.reyun.game.sdk.Tracking.sendOrSava(eventName, data, api);
        } catch (Exception e) {
            Log.w(TAG, what + " not sent: " + e);
        }
    }
}
