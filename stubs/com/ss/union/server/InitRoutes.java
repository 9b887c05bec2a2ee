/* Part of the SDK server stand-in (SdkServer): the routes the SDK's init calls. Each answers from
   the server's config (sdk-server.json): the privacy popup flag, the game config, the
   announcements (with the notice page they name) and the cross-promotion rows. The device bind
   is among the companion app's routes (VAppRoutes). */
package com.ss.union.server;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

class InitRoutes {
    /** The notice page an announcement names (notice_common_url); the app fills it with the notice. */
    static final String NOTICE_PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>"
            + "<img id=\"image\" style=\"max-width:100%\"><div id=\"content\"></div><script>"
            + "window.ToutiaoJSBridge = window.ToutiaoJSBridge || {};"
            + "ToutiaoJSBridge.noticeInfo = function (info) {"
            + " if (info.image) { document.getElementById('image').src = info.image; }"
            + " document.getElementById('content').textContent = info.content; };"
            + "</script></body></html>";

    static void register(final SdkServer server) {
        server.serve("/game_sdk/page/notice", "text/html; charset=utf-8", NOTICE_PAGE.getBytes(StandardCharsets.UTF_8));
        server.route("/game_sdk/config/privacy", new SdkServer.Route() {
            @Override
            public JSONObject answer(SdkServer.Call call) throws Exception {
                return SdkServer.success(new JSONObject().put("use_privacy_popup",
                        server.config.optBoolean("use_privacy_popup")));
            }
        });
        server.route("/game_sdk/config/game", new SdkServer.Route() {
            @Override
            public JSONObject answer(SdkServer.Call call) throws Exception {
                return SdkServer.success(server.config.getJSONObject("game_config"))
                        .put("status", 0).put("server_timestamp", System.currentTimeMillis());
            }
        });
        server.route("/game_sdk/announce/list", new SdkServer.Route() {
            @Override
            public JSONObject answer(SdkServer.Call call) throws Exception {
                return SdkServer.success(new JSONObject().put("notice_list", server.config.getJSONArray("announcements")));
            }
        });
        server.route("/game_sdk/promotion/list", new SdkServer.Route() {
            @Override
            public JSONObject answer(SdkServer.Call call) throws Exception {
                return SdkServer.success(server.config.getJSONArray("promotions"));
            }
        });
    }
}
