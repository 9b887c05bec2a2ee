/*
 * Stand-in for the ad SDK's TTAdConfig and its builder. The stand-in has no account or network, so
 * it takes each setting and uses none; it keeps only the logger of its app downloads' events.
 */
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {
    TTDownloadEventLogger downloadEventLogger;

    public void setTTDownloadEventLogger(TTDownloadEventLogger logger) {
        downloadEventLogger = logger;
    }

    public static class Builder {

        public Builder appId(String appId) {
            return this;
        }

        public Builder appName(String appName) {
            return this;
        }

        public Builder paid(boolean paid) {
            return this;
        }

        public Builder supportMultiProcess(boolean supportMultiProcess) {
            return this;
        }

        public Builder useTextureView(boolean useTextureView) {
            return this;
        }

        public Builder debug(boolean debug) {
            return this;
        }

        public Builder allowShowPageWhenScreenLock(boolean allow) {
            return this;
        }

        public Builder allowShowNotify(boolean allow) {
            return this;
        }

        public Builder asyncInit(boolean asyncInit) {
            return this;
        }

        public Builder titleBarTheme(int theme) {
            return this;
        }

        public Builder data(String data) {
            return this;
        }

        public Builder keywords(String keywords) {
            return this;
        }

        public Builder directDownloadNetworkType(int... networkTypes) {
            return this;
        }

        public Builder customController(TTCustomController controller) {
            return this;
        }

        /**
         * The SDK's builder carries each setting into the config it builds; this one returns an
         * empty config.
         */
        public TTAdConfig build() {
            return new TTAdConfig();
        }
    }
}
