package com.ss.union.gamecommon;

/**
 * The game's keys for one-key carrier login: China Mobile (CM), China Unicom (CU) and China
 * Telecom (CT).
 */
public class LGOneKeyLoginConfig {
    /**
     * CM takes an app id and key; CU and CT each take a key and secret.
     */
    public String mCMAppId;
    public String mCMAppKey;
    public String mCUAppKey;
    public String mCUAppSecret;
    public String mCTAppKey;
    public String mCTAppSecret;
}
