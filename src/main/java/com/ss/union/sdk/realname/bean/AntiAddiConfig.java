/*
 * Turns the config into JSON and back with the same six keys. When a key is absent, fromJson uses
 * the same defaults as the field initializers, so an empty object gives a default config.
 */
package com.ss.union.sdk.realname.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cached anti-addiction config of an account (remainingTime, keyed by id) or of a device
 * (duration, keyed by did). Times are in minutes; -1 means not set.
 */
public class AntiAddiConfig {
    public int remainingTime = -1;
    public boolean antiEnable = true;
    public String id;
    public int duration = -1;
    public String did;
    public boolean isWorkday;

    public boolean isAntiEnable() {
        return antiEnable;
    }

    public static AntiAddiConfig fromJson(JSONObject json) {
        AntiAddiConfig config = new AntiAddiConfig();
        config.remainingTime = json.optInt("remaining_time", -1);
        config.antiEnable = json.optBoolean("anti_enable", true);
        // optString with a null fallback keeps an absent id or did as null. JSONObject.put removes
        // a key whose value is null, so toJson leaves out a null id and the value reads back as
        // null again.
        config.id = json.optString("id", null);
        config.duration = json.optInt("duration", -1);
        config.did = json.optString("did", null);
        // No fallback is given, so a missing is_workday reads as false.
        config.isWorkday = json.optBoolean("is_workday");
        return config;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("remaining_time", remainingTime);
            json.put("anti_enable", antiEnable);
            json.put("id", id);
            json.put("duration", duration);
            json.put("did", did);
            json.put("is_workday", isWorkday);
        } catch (JSONException ignored) {
        }
        return json;
    }
}
