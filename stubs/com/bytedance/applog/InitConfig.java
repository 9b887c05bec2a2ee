/* Stand-in for the AppLog analytics SDK's start settings. */
package com.bytedance.applog;

public class InitConfig {
    final String appId;
    final String channel;
    boolean enablePlay;
    boolean abEnable;
    boolean autoStart;
    c_2 logger;

    public InitConfig(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }

    public void setEnablePlay(boolean enablePlay) {
        this.enablePlay = enablePlay;
    }

    public void setAbEnable(boolean abEnable) {
        this.abEnable = abEnable;
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    public void setLogger(c_2 logger) {
        this.logger = logger;
    }
}
