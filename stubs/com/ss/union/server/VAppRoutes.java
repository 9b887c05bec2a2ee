/* Part of the SDK server stand-in (SdkServer): the companion app's routes. The device bind gives
   the companion record of the game's device or signed-in account (made on first use, with the
   config's ad_volume_count); the game bind binds the game's account or device to the companion account that a bind token names (the tokens the
   config's vapp_bind_tokens lists), the tool bind binds a tool to it, and spending a voucher takes
   one from its ad_volume_count; each answers that account's count. The companion app's entry
   page (the game config's vapp_config.click_url) is a plain page. */
package com.ss.union.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class VAppRoutes {
    /** The companion record of each device id or account open_id, with its voucher count. */
    static final Map<String, JSONObject> records = new ConcurrentHashMap<>();
    /** The device or account that each bind token and each tool was bound to. */
    static final Map<String, String> tokens = new ConcurrentHashMap<>();
    static final Map<String, String> tools = new ConcurrentHashMap<>();

    static void register(final SdkServer server) {
        server.route("/game_sdk/vapp/device_bind", new SdkServer.Route() {
            @Override
            public JSONObject answer(SdkServer.Call call) throws Exception {
                JSONObject account = account(server, call);
                return account == null ? SdkServer.error(40000, "no device or account") : SdkServer.success(account);
            }
        });
        server.route("/game_sdk/vapp/game_bind", new SdkServer.Route() {
            @Override
            public JSONObject answer(SdkServer.Call call) throws Exception {
                String token = call.param("bind_token");
                if (!issued(server, token)) {
                    return SdkServer.error(40001, "bind token invalid");
                }
                JSONObject account = account(server, call);
                if (account == null) {
                    return SdkServer.error(40000, "no device or account");
                }
                tokens.put(token, account.getString("id"));
                return SdkServer.success(account);
            }
        });
        server.route("/game_sdk/vapp/tool_bind", new SdkServer.Route() {
            @Override
            public JSONObject answer(SdkServer.Call call) throws Exception {
                JSONObject account = account(server, call);
                if (account == null || call.param("tool_id").isEmpty()) {
                    return SdkServer.error(40000, "no tool, device or account");
                }
                tools.put(call.param("tool_id"), account.getString("id"));
                return SdkServer.success(account);
            }
        });
        server.route("/game_sdk/vapp/ad_volume/consume", new SdkServer.Route() {
            @Override
            public JSONObject answer(SdkServer.Call call) throws Exception {
                JSONObject account = account(server, call);
                if (account == null) {
                    return SdkServer.error(40000, "no device or account");
                }
                synchronized (account) {
                    int count = account.getInt("ad_volume_count");
                    if (count <= 0) {
                        return SdkServer.error(40002, "no ad volume left");
                    }
                    account.put("ad_volume_count", count - 1);
                    return SdkServer.success(new JSONObject(account.toString()));
                }
            }
        });
        server.serve("/vapp/", "text/html; charset=utf-8", PageRoutes.page("Companion app"));
    }

    private static boolean issued(SdkServer server, String token) {
        JSONArray tokens = server.config.optJSONArray("vapp_bind_tokens");
        for (int i = 0; tokens != null && i < tokens.length(); i++) {
            if (tokens.optString(i).equals(token)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The record of the device (DEVICE) or signed-in account (ACCOUNT: the open id sent, with its
     * login token) that the request names, made on first use; null when it names none.
     */
    private static JSONObject account(SdkServer server, SdkServer.Call call) throws Exception {
        String type = call.param("game_account_type");
        String key = "DEVICE".equals(type) ? call.param("device_id") : call.param("game_open_id");
        if (key.isEmpty() || !"DEVICE".equals(type)
                && AccountRoutes.find(key, call.param("game_login_token")) == null) {
            return null;
        }
        synchronized (records) {
            JSONObject account = records.get(key);
            if (account == null) {
                account = new JSONObject().put("game_account_type", type).put("id", key)
                        .put("ad_volume_count", server.config.optInt("ad_volume_count"));
                records.put(key, account);
            }
            return account;
        }
    }
}
