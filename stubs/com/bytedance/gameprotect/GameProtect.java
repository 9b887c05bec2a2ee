/*
 * Stand-in for the game protection (anti-cheat) SDK's GameProtect. There is no protection service
 * here: it keeps the config, device and user it is given.
 */
package com.bytedance.gameprotect;

public class GameProtect {
    public static UserConfig config;
    public static String deviceId;
    public static String installId;
    public static int userType;
    public static String userId;

    public static synchronized void init(UserConfig userConfig) {
        config = userConfig;
    }

    public static synchronized void setDeviceInfo(String did, String iid) {
        deviceId = did;
        installId = iid;
    }

    public static synchronized void setUserInfo(int type, String id) {
        userType = type;
        userId = id;
    }
}
