/*
 * Stand-in for the BdTuring captcha SDK's settings, with their builder and region (the obfuscated
 * names are kept).
 */
package com.bytedance.bdturing;

import android.content.Context;

public class c_2 {
    String appId;
    String channel;
    String sdkVersion;
    String language;
    String userId;
    b region;
    String deviceId;
    String installId;
    Context context;
    int code;

    public enum b {
        REGION_CHINA
    }

    public static class a_2 {
        private final c_2 config = new c_2();

        public a_2 a(String appId) {
            config.appId = appId;
            return this;
        }

        public a_2 b(String channel) {
            config.channel = channel;
            return this;
        }

        public a_2 c(String sdkVersion) {
            config.sdkVersion = sdkVersion;
            return this;
        }

        public a_2 d(String language) {
            config.language = language;
            return this;
        }

        public a_2 e(String userId) {
            config.userId = userId;
            return this;
        }

        public a_2 a(b region) {
            config.region = region;
            return this;
        }

        public a_2 g(String deviceId) {
            config.deviceId = deviceId;
            return this;
        }

        public a_2 f(String installId) {
            config.installId = installId;
            return this;
        }

        public a_2 a(Context context) {
            config.context = context;
            return this;
        }

        /** Sets the code the check is asked for with and gives the settings. */
        public c_2 a(int code) {
            config.code = code;
            return config;
        }
    }
}
