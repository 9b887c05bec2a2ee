/*
 * Pairs a parsed User with the server's token_valid flag. parse builds both from the same JSON
 * object. toJson merges them back into one object.
 */
package com.ss.union.login.sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息及 token_valid 字段
 */
public class UserTokenResult {

    public User user;
    public boolean tokenValid;

    public UserTokenResult(User user, boolean tokenValid) {
        this.user = user;
        this.tokenValid = tokenValid;
    }

    /**
     * A null input returns null. Otherwise token_valid defaults to false when absent, and
     * User.parseUser runs with its preferences side effect.
     */
    public static UserTokenResult parse(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        } else {
            return new UserTokenResult(
                    User.parseUser(jsonObject),
                    jsonObject.optBoolean("token_valid")
            );
        }
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            if (user != null) {
                // Starts from the user's own JSON so token_valid sits alongside the user keys. A
                // null user produces an object holding only token_valid.
                jsonObject = user.toJson();
            }
            jsonObject.put("token_valid", tokenValid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
