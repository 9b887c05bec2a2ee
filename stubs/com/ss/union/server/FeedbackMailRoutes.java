/* Part of the SDK server stand-in (SdkServer): user feedback and the game's mail. The feedback
   types are the config's feedback_types (an error when it has none); a submit from a user with
   the user's login token, with a type and a text, is kept (feedbacks). The config's mails go to
   every user: a fetch answers the user's mails not yet acknowledged, an ack marks those of the
   ids that are the config's mails and answers them. The replies carry no sign. */
package com.ss.union.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class FeedbackMailRoutes {
    /** The feedback submitted, oldest first: open_id, type and content. */
    public static final List<JSONObject> feedbacks = new CopyOnWriteArrayList<>();
    /** The ids of the mails each open_id acknowledged. */
    static final Map<String, Set<Integer>> acked = new ConcurrentHashMap<>();

    static void register(final SdkServer server) {
        server.route("/game_sdk/feedback/types", new SdkServer.Route() {
            @Override
            public JSONObject answer(SdkServer.Call call) throws Exception {
                JSONArray types = server.config.optJSONArray("feedback_types");
                return types == null ? SdkServer.error(40000, "no feedback types") : SdkServer.success(types);
            }
        });
        server.route("/game_sdk/feedback/submit", new SdkServer.Route() {
            @Override
            public JSONObject answer(SdkServer.Call call) throws Exception {
                if (AccountRoutes.find(call.param("open_id"), call.param("login_token")) == null) {
                    return SdkServer.error(AccountRoutes.ERROR_TOKEN, "token not valid");
                }
                if (call.param("feedback_type_name").isEmpty() || call.param("content").isEmpty()) {
                    return SdkServer.error(AccountRoutes.ERROR_PARAMS, "no type or content");
                }
                feedbacks.add(new JSONObject().put("open_id", call.param("open_id"))
                        .put("type", call.param("feedback_type_name")).put("content", call.param("content")));
                return SdkServer.success(new JSONObject());
            }
        });
        server.route("/game_sdk/mail/fetch", new SdkServer.Route() {
            @Override
            public JSONObject answer(SdkServer.Call call) throws Exception {
                if (AccountRoutes.find(call.param("open_id"), call.param("login_token")) == null) {
                    return SdkServer.error(AccountRoutes.ERROR_TOKEN, "token not valid");
                }
                Set<Integer> done = acked(call.param("open_id"));
                JSONArray all = server.config.getJSONArray("mails");
                JSONArray mails = new JSONArray();
                for (int i = 0; i < all.length(); i++) {
                    if (!done.contains(all.getJSONObject(i).getInt("mail_id"))) {
                        mails.put(all.getJSONObject(i));
                    }
                }
                return SdkServer.success(new JSONObject().put("mails", mails));
            }
        });
        server.route("/game_sdk/mail/ack", new SdkServer.Route() {
            @Override
            public JSONObject answer(SdkServer.Call call) throws Exception {
                if (AccountRoutes.find(call.param("open_id"), call.param("login_token")) == null) {
                    return SdkServer.error(AccountRoutes.ERROR_TOKEN, "token not valid");
                }
                JSONArray ids = new JSONArray(call.param("mail_ids"));
                JSONArray all = server.config.getJSONArray("mails");
                JSONArray marked = new JSONArray();
                for (int i = 0; i < all.length(); i++) {
                    int id = all.getJSONObject(i).getInt("mail_id");
                    for (int j = 0; j < ids.length(); j++) {
                        if (ids.getInt(j) == id && acked(call.param("open_id")).add(id)) {
                            marked.put(id);
                        }
                    }
                }
                return SdkServer.success(new JSONObject().put("mail_ids", marked));
            }
        });
    }

    private static Set<Integer> acked(String openId) {
        acked.putIfAbsent(openId, ConcurrentHashMap.<Integer>newKeySet());
        return acked.get(openId);
    }
}
