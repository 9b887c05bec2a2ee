/*
 * Stand-in for the BdTuring captcha SDK's page message: JSON {"action": name, "params": {...}}.
 */
package com.bytedance.bdturing.handlers;

import org.json.JSONException;
import org.json.JSONObject;

public class Message {
    /** The action name; null when the message has none or is not JSON. */
    public String action;
    /** The params object as JSON text; empty when missing. */
    public String params = "";

    public Message(String json) {
        try {
            JSONObject message = new JSONObject(json);
            if (message.has("action")) {
                action = message.getString("action");
            }
            params = message.optString("params");
        } catch (JSONException e) {
            action = null;
        }
    }
}
