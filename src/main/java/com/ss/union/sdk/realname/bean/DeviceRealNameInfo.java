package com.ss.union.sdk.realname.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Real-name status of a device, stored as JSON together with the device id it was checked for.
 */
public class DeviceRealNameInfo {
    public String did;
    public boolean realNameValid;
    public boolean isAdult;

    /**
     * Never returns null: a null object gives an empty record.
     */
    public static DeviceRealNameInfo fromJson(JSONObject json) {
        DeviceRealNameInfo info = new DeviceRealNameInfo();
        if (json != null) {
            info.did = json.optString("did", null);
            // Missing flags read as false, so a record without them counts as neither verified nor
            // adult.
            info.realNameValid = json.optBoolean("real_name_valid");
            info.isAdult = json.optBoolean("is_adult");
        }
        return info;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // A null did is left out of the JSON and reads back as null.
            json.put("did", did);
            json.put("real_name_valid", realNameValid);
            json.put("is_adult", isAdult);
        } catch (JSONException ignored) {
        }
        return json;
    }
}
