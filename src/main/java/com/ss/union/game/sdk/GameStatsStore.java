/*
 * Keeps SDK runtime settings in one SharedPreferences file behind a process-wide singleton:
 * screen-recording status, video-editing and splash-ad configs, splash-ad pacing counters, and
 * real-name and anti-addiction flags. The two-argument getInstance must run first, because the
 * no-argument form throws until an instance exists. All storage access goes through the typed
 * private put/get helpers at the bottom, so each getter returns its own default when its key was
 * never written. The anti-addiction types are the exception: they are read from the in-memory
 * GameSDKOption given to setOption, which is never persisted.
 */
package com.ss.union.game.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GameStatsStore {
    private static volatile GameStatsStore instance;
    private SharedPreferences prefs;
    private GameSDKOption option;

    /**
     * Double-checked lazy creation on the volatile field. Only the first call builds the instance,
     * so the context and prefs passed to any later call are ignored.
     */
    public static GameStatsStore getInstance(Context context, SharedPreferences prefs) {
        if (instance == null) {
            synchronized (GameStatsStore.class) {
                if (instance == null) {
                    instance = new GameStatsStore(context, prefs);
                }
            }
        }
        return instance;
    }

    private GameStatsStore(Context context, SharedPreferences prefs) {
        // A caller-supplied prefs wins and the context is then unused; with null prefs, the
        // context must be non-null so the private "game_applog_stats" file can be opened.
        this.prefs = (prefs == null) ? context.getSharedPreferences("game_applog_stats", Context.MODE_PRIVATE) : prefs;
    }

    /**
     * Throws IllegalStateException instead of returning null when the two-argument getInstance has
     * not run yet.
     */
    public static GameStatsStore getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Game SDK not init, please use {LGSDK.init()} init");
        }
        return instance;
    }


    void setErrNo(int errNo) {
        putInt("key_option_errno", errNo);
    }

    void setOption(GameSDKOption option) {
        this.option = option;
    }

    void setRecordScreenEnabled(boolean enabled) {
        putBoolean("key_r_s_status", enabled);
    }

    public boolean isRecordScreenEnabled() {
        return getBoolean("key_r_s_status", false);
    }

    void setRecordScreenCode(int code) {
        putInt("key_r_s_code", code);
    }

    public int getRecordScreenCode() {
        // -202 is the fallback code when no recording status was ever stored.
        return getInt("key_r_s_code", -202);
    }

    void setRecordScreenMsg(String msg) {
        putString("key_r_s_msg", msg);
    }

    public String getRecordScreenMsg() {
        // Fallback message shown when no recording message was ever stored.
        return getString("key_r_s_msg", "您好，您的系统暂不支持录屏服务");
    }

    public void setVideoEditStatus(boolean hasVideoEditPermission, int code, String msg) {
        putBoolean("video_edit_status", hasVideoEditPermission);
        // Code and message are joined without a separator, so code 0 and msg "ok" are stored as
        // "0ok".
        putString("video_edit_msg", code + msg);
    }

    void setVideoConfig(String videoConfig) {
        putString("key_r_s_video_config", videoConfig);
    }

    /**
     * Never returns null. An absent or empty string, or text that JSONObject cannot parse, yields
     * a default EditingConfig.
     */
    public GameSDKOption.EditingConfig getVideoConfig() {
        GameSDKOption.EditingConfig imp = null;
        try {
            String jsonStr = getString("key_r_s_video_config", "");
            if (!TextUtils.isEmpty(jsonStr)) {
                JSONObject json = new JSONObject(jsonStr);
                imp = new GameSDKOption.EditingConfig();
                imp.parse(json);
            }
        } catch (JSONException e) {
        }

        if (imp == null) {
            imp = new GameSDKOption.EditingConfig();
        }

        return imp;
    }

    void setSplashAdConfig(String configStr) {
        putString("key_splash_ad_config", configStr);
    }

    /**
     * Same fallback rule as getVideoConfig: an empty or unparsable stored string gives a default
     * SplashAdConfig instead of null.
     */
    public GameSDKOption.SplashAdConfig getSplashAdConfig() {
        GameSDKOption.SplashAdConfig imp = null;
        String jsonStr = getString("key_splash_ad_config", "");
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONObject json = new JSONObject(jsonStr);
                imp = new GameSDKOption.SplashAdConfig();
                imp.parse(json);
            } catch (JSONException e) {
            }
        }

        if (imp == null) {
            imp = new GameSDKOption.SplashAdConfig();
        }
        return imp;
    }

    /**
     * Works as a repeating countdown. At 0 or below it reloads from the splash config frequency,
     * clamped to at least 0; otherwise it subtracts one. With frequency 3 and an empty store,
     * successive calls return 3, 2, 1, 0, then 3 again. Each result is written back before it is
     * returned.
     */
    public int decrementSplashB2Interval() {
        int intervalTime = getSplashB2IntervalTimes();
        if (intervalTime <= 0) {
            GameSDKOption.SplashAdConfig config = getSplashAdConfig();
            intervalTime = Math.max(config.frequency, 0);
        } else {
            intervalTime -= 1;
        }
        putInt("key_splash_ad_b2_interval_times", intervalTime);
        return intervalTime;
    }

    public int getSplashB2IntervalTimes() {
        return getInt("key_splash_ad_b2_interval_times", 0);
    }

    /**
     * Setting the counter to 0 makes the next decrementSplashB2Interval reload the configured
     * frequency.
     */
    public void resetSplashB2Interval() {
        putInt("key_splash_ad_b2_interval_times", 0);
    }

    /**
     * Stores wall-clock milliseconds; updateSplashB1LastShowTime writes the same key in the same
     * way.
     */
    public void setSplashB1LastShowTime() {
        putLong("key_splash_ad_b1_last_show_time", System.currentTimeMillis());
    }


    /**
     * Returns 0 when no show time has been recorded; getSplashB1LastShowTimeCopy reads the same
     * key.
     */
    public long getSplashB1LastShowTime() {
        return getLong("key_splash_ad_b1_last_show_time", 0);
    }

    public void updateSplashB1LastShowTime() {
        putLong("key_splash_ad_b1_last_show_time", System.currentTimeMillis());
    }

    public long getSplashB1LastShowTimeCopy() {
        return getLong("key_splash_ad_b1_last_show_time", 0);
    }

    public void setAccountShowRealName(boolean isShow) {
        putBoolean("key_account_show_real_name", isShow);
    }

    /**
     * The "show" flags default to false and the "skip" flags default to true, so with nothing
     * stored the real-name step is neither shown nor required.
     */
    public boolean isAccountShowRealName() {
        return getBoolean("key_account_show_real_name", false);
    }

    public void setAccountSkipRealName(boolean isShow) {
        putBoolean("key_account_skip_real_name", isShow);
    }

    public boolean isAccountSkipRealName() {
        return getBoolean("key_account_skip_real_name", true);
    }

    public void setDeviceShowRealName(boolean isShow) {
        putBoolean("key_device_show_real_name", isShow);
    }

    public boolean isDeviceShowRealName() {
        return getBoolean("key_device_show_real_name", false);
    }

    public void setDeviceSkipRealName(boolean isShow) {
        putBoolean("key_device_skip_real_name", isShow);
    }

    public boolean isDeviceSkipRealName() {
        return getBoolean("key_device_skip_real_name", true);
    }

    public void setAccountRealNameCanPlayIn22To8(boolean isCanPlay) {
        putBoolean("key_account_real_name_can_play_in_22_to_8", isCanPlay);
    }

    /**
     * All four night-time play flags default to true when never stored.
     */
    public boolean isAccountRealNameCanPlayIn22To8() {
        return getBoolean("key_account_real_name_can_play_in_22_to_8", true);
    }

    public void setAccountUnRealNameCanPlayIn22To8(boolean isCanPlay) {
        putBoolean("key_account_un_real_name_can_play_in_22_to_8", isCanPlay);
    }

    public boolean isAccountUnRealNameCanPlayIn22To8() {
        return getBoolean("key_account_un_real_name_can_play_in_22_to_8", true);
    }

    public void setDeviceRealNameCanPlayIn22To8(boolean isCanPlay) {
        putBoolean("key_device_real_name_can_play_in_22_to_8", isCanPlay);
    }

    public boolean isDeviceRealNameCanPlayIn22To8() {
        return getBoolean("key_device_real_name_can_play_in_22_to_8", true);
    }

    public void setDeviceUnRealNameCanPlayIn22To8(boolean isCanPlay) {
        putBoolean("key_device_un_real_name_can_play_in_22_to_8", isCanPlay);
    }

    public boolean isDeviceUnRealNameCanPlayIn22To8() {
        return getBoolean("key_device_un_real_name_can_play_in_22_to_8", true);
    }

    /**
     * Null or empty input is dropped, so an earlier value cannot be cleared through this setter.
     */
    public void setDeviceRealNameInfo(String realNameInfo) {
        if (!TextUtils.isEmpty(realNameInfo)) {
            putString("key_device_real_name_info", realNameInfo);
        }
    }

    public String getDeviceRealNameInfo() {
        return getString("key_device_real_name_info", "");
    }

    public void setDeviceAntiAddiCountDown(String countDown) {
        putString("key_device_anti_addi_count_dwon", countDown);
    }

    public String getDeviceAntiAddiCountDown() {
        return getString("key_device_anti_addi_count_dwon", "");
    }

    public void setAccountAntiAddiCountDown(String countDown) {
        putString("key_account_anti_addi_count_dwon", countDown);
    }

    public String getAccountAntiAddiCountDown() {
        return getString("key_account_anti_addi_count_dwon", "");
    }

    /**
     * Before setOption runs, both anti-addiction type getters return "MINOR".
     */
    public String getAccountAntiAddictionType() {
        return option != null ? option.accountAntiAddictionType : "MINOR";
    }

    public String getDeviceAntiAddictionType() {
        return option != null ? option.deviceAntiAddictionType : "MINOR";
    }

    private void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    private String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    /**
     * Unlike the other writers, which call apply, booleans are written with commit, which blocks
     * until the change is on disk.
     */
    private void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).commit();
    }

    private boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    private void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    private int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    private void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    private long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }
}
