package com.ss.union.sdk.realname.model;

import com.ss.union.sdk.common.net.model.BaseApiModel;

/**
 * Play-time query for an account or a device, and its reply. Times are in minutes, serverTime in
 * seconds (0 when the server sent none).
 */
public class AntiAddiInfo extends BaseApiModel {
    public QueryType queryType;
    /**
     * Set on the periodic re-check after the app comes back to the foreground.
     */
    public boolean heartBeat;
    public String token;
    public String userId;
    public long serverTime;
    /**
     * Both times stay -1 until a reply sets them, matching AntiAddiConfig.
     */
    public int remainingTime = -1;
    public int duration = -1;
    public boolean isWorkday;
    public boolean antiEnable = true;
    /**
     * A reply that must be ignored.
     */
    public boolean discarded;

    public boolean isAntiEnable() {
        return antiEnable;
    }

    public enum QueryType {
        /**
         * The value is kept apart from name(), so renaming a constant does not change the text it
         * gives.
         */
        ACCOUNT("ACCOUNT"),
        DEVICE("DEVICE");

        private final String value;

        QueryType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
