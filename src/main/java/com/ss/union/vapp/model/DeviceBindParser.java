package com.ss.union.vapp.model;

import org.json.JSONObject;

/**
 * Reads the data of a bind answer. Device, game and tool binds all answer with the companion-app
 * account.
 */
public class DeviceBindParser {

    /**
     * A missing data object gives an account with no vouchers.
     */
    public static VAppUserInfo parse(JSONObject data) {
        VAppUserInfo info = new VAppUserInfo();
        if (data != null) {
            // A missing or non-numeric count reads as 0.
            info.adVolumeCount = data.optInt("ad_volume_count", 0);
        }
        return info;
    }
}
