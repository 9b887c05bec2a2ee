/*
 * Stand-in for the game protection (anti-cheat) SDK's UserConfig and its Builder.
 */
package com.bytedance.gameprotect;

import android.content.Context;

public class UserConfig {
    public final Context context;
    public final String appId;
    public final int region;
    public final boolean sandbox;
    public final boolean accountless;

    UserConfig(Builder builder) {
        this.context = builder.context;
        this.appId = builder.appId;
        this.region = builder.region;
        this.sandbox = builder.sandbox;
        this.accountless = builder.accountless;
    }

    public static class Builder {
        private final Context context;
        private final String appId;
        private int region;
        private boolean sandbox;
        private boolean accountless;

        public Builder(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        public Builder setRegion(int region) {
            this.region = region;
            return this;
        }

        public Builder setSandbox(boolean sandbox) {
            this.sandbox = sandbox;
            return this;
        }

        public Builder setAccountless(boolean accountless) {
            this.accountless = accountless;
            return this;
        }

        public UserConfig build() {
            return new UserConfig(this);
        }
    }
}
