/*
 * Parses the server's configuration response into package-visible fields and nested config
 * objects. parseOption reads status and message first, and only when status is 0 does it go into
 * the optional "data" object. Each section of "data" fills its own fields: screen recording,
 * editing (through EditingConfig.parse), video sharing, splash ad (through SplashAdConfig.parse),
 * anti-addiction popups and flags, and the vapp entry URLs. Video sharing keeps a daily share
 * count in the manager's SharedPreferences and writes the video list to the database. Fields keep
 * their initial values until a matching section arrives, and an exception stops the parse but
 * leaves fields already assigned in place.
 */
package com.ss.union.game.sdk;

import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.ss.union.gamecommon.util.LogUtil;
import com.ss.union.sdk.common.db.DatabaseHelper;
import com.ss.union.vapp.VAppUserRefresher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 配置的加载数据
 */
public class GameSDKOption {
    private static final String logTag = GameSDKOption.class.getSimpleName();

    //录屏请求状态码
    int recordScreenCode = 0;
    //录屏开关状态
    boolean recordScreenEnabled = false;
    //录屏提示语
    String recordScreenMessage;

    //配置信息的错误码
    int status = -1;
    //配置信息的错误信息
    String message;

    /**
     * Set only when status is 0; when the response has no server_timestamp, the device clock at
     * parse time is used instead.
     */
    long serverTimestamp;

    /**
     * Never null; its parse runs whenever status is 0 and data exists, even if data has no editing
     * section.
     */
    EditingConfig editConfig = new EditingConfig();

    //开屏广告所需配置数据
    SplashAdConfig splashAd = new SplashAdConfig();

    //账号提示框
    boolean accountPopupShow = false;
    /**
     * This and devicePopupClosable below are the values used when no identify popup config has
     * been received.
     */
    boolean accountPopupClosable = true;
    //设备提示框
    boolean devicePopupShow = false;
    boolean devicePopupClosable = true;
    /**
     * These four ignore flags default to true and keep their current value when a key is missing,
     * because the parser passes the current field as the optBoolean fallback.
     */
    boolean deviceIgnoreVerified = true;
    boolean deviceIgnoreProhibition = true;
    boolean accountIgnoreVerified = true;
    boolean accountIgnoreProhibition = true;
    boolean unusedFlag = false;
    boolean usePrivacyPopup = false;
    /**
     * Both types stay "MINOR" unless the matching config supplies
     * anti_addiction_type_for_unverified.
     */
    String accountAntiAddictionType = "MINOR";
    String deviceAntiAddictionType = "MINOR";

    /**
     * Package-private, so only code in this package can create and fill an instance.
     */
    GameSDKOption() {
    }

    //解析配置信息
    void parseOption(String content) {
        JSONObject option = null;
        try {
            // Malformed content throws here and is caught at the end, so no field changes in that
            // case.
            option = new JSONObject(content);
            status = option.optInt("status", -1);
            message = option.optString("message", "");
            // Any other status leaves every field except status and message at its previous value.
            if (status == 0) {
                JSONObject data = option.optJSONObject("data");
                //获取服务器时间，没有则使用手机时间
                serverTimestamp = option.optLong("server_timestamp", System.currentTimeMillis());
                if (data != null) {

                    JSONObject recordScreen = data.optJSONObject("record_screen_switch");
                    if (recordScreen != null) {
                        recordScreenEnabled = recordScreen.optBoolean("status", false);
                        recordScreenCode = recordScreen.optInt("code", 0);
                        recordScreenMessage = recordScreen.optString("message", "");
                    }

                    // Receives the whole data object rather than a sub-object, because
                    // EditingConfig reads sharing_topic at this level and editing_config beneath
                    // it.
                    editConfig.parse(data);

                    JSONObject videoShare = data.optJSONObject("share_videos");
                    if (videoShare != null) {
                        // optInt gives 0 when share_count is missing.
                        int shareCount = videoShare.optInt("share_count");
                        SharedPreferences preferences = GameSdkManager.getInstance().getPreferences();
                        long lastShowTime = preferences.getLong("last_show_time", 0);
                        SharedPreferences.Editor editor = preferences.edit();
                        // The stored count is reset only on first run (no stored time) or when the
                        // stored time is not today. For example, a stored time from yesterday gets
                        // overwritten with the server count, while a stored time from earlier
                        // today keeps the day's remaining count across re-fetches.
                        if (lastShowTime <= 0) {
                            editor.putLong("last_show_time", System.currentTimeMillis());
                            editor.putInt("share_count", shareCount);
                            editor.apply();
                        } else {
                            // DateUtils.isToday compares the millisecond timestamp with the
                            // current day in the device's local time zone.
                            boolean today = DateUtils.isToday(lastShowTime);
                            if (!today) {
                                editor.putInt("share_count", shareCount);
                                editor.apply();
                            }
                        }
                        // parseList returns an empty list for a missing array. The database is
                        // written only when at least one entry was parsed, so an empty list leaves
                        // the stored videos as they were.
                        List<VideoShareConfig> results = VideoShareConfig.parseList(videoShare.optJSONArray("video_list"));
                        if (!results.isEmpty()) {
                            DatabaseHelper.getInstance(GameSdkManager.getInstance().getContext()).replaceShareVideos(results);
                        }
                    }

                    JSONObject jsonObject = data.optJSONObject("splash_ad");
                    //开屏广告所需要字段
                    if (jsonObject != null) {
                        splashAd.parse(jsonObject);
                    }

                    JSONObject antiAddiction = data.optJSONObject("anti_addiction_config");

                    if (antiAddiction != null) {
                        JSONObject account = antiAddiction.optJSONObject("account_config");
                        if (account != null) {
                            // When this object exists, missing keys give show false and closable
                            // true.
                            JSONObject identify = account.optJSONObject("identify_validate_popup_config");
                            if (identify != null) {
                                accountPopupShow = identify.optBoolean("show", false);
                                accountPopupClosable = identify.optBoolean("closable", true);
                            }
                            // The current field is the fallback, so a missing key keeps the
                            // default or a previously parsed value.
                            accountIgnoreVerified = account.optBoolean("ignore_game_time_prohibition_for_verified", accountIgnoreVerified);
                            accountIgnoreProhibition = account.optBoolean("ignore_game_time_prohibition", accountIgnoreProhibition);
                            accountAntiAddictionType = account.optString("anti_addiction_type_for_unverified", accountAntiAddictionType);
                        }

                        JSONObject device = antiAddiction.optJSONObject("device_config");
                        if (device != null) {
                            // Same rules as the account section, applied to the device fields.
                            JSONObject identify = device.optJSONObject("identify_validate_popup_config");
                            if (identify != null) {
                                devicePopupShow = identify.optBoolean("show", false);
                                devicePopupClosable = identify.optBoolean("closable", true);

                            }
                            deviceIgnoreVerified = device.optBoolean("ignore_game_time_prohibition_for_verified", deviceIgnoreVerified);
                            deviceIgnoreProhibition = device.optBoolean("ignore_game_time_prohibition", deviceIgnoreProhibition);
                            deviceAntiAddictionType = device.optString("anti_addiction_type_for_unverified", deviceAntiAddictionType);

                        }
                        JSONObject privacy = antiAddiction.optJSONObject("privacy_popup_config");
                        if (privacy != null) {
                            // Keeps the current value when use_privacy_popup is absent.
                            usePrivacyPopup = privacy.optBoolean("use_privacy_popup", usePrivacyPopup);
                        }
                    }

                    /* vapp 入口配置 */
                    JSONObject appLabConfig = data.optJSONObject("vapp_config");
                    if (appLabConfig != null) {
                        // optString returns "" for missing keys; the isEmpty checks below keep
                        // such empty values from overwriting the refresher's URLs.
                        String clickUrl = appLabConfig.optString("click_url");
                        String iconUrl = appLabConfig.optString("icon");
                        if (!TextUtils.isEmpty(clickUrl)) {
                            VAppUserRefresher.setClickUrl(clickUrl);
                        }
                        if (!TextUtils.isEmpty(iconUrl)) {
                            VAppUserRefresher.setIconUrl(iconUrl);
                        }
                    }
                }

            }
        } catch (Exception e) {
            // Any exception during parsing, including preference or database failures, ends up
            // here. Fields assigned before the exception keep their new values.
            LogUtil.e(logTag, "parseOption:" + e.getMessage());
        }
    }

    /**
     * One video entry from the share_videos list; parsed from JSON and able to be written to and
     * read from a Parcel.
     */
    public static class VideoShareConfig implements Parcelable {

        public static boolean isTypeTwo(int type) {
            return type == 2;
        }

        /**
         * Returns an immutable empty list for null input. Otherwise it returns a new list with one
         * entry per array element that is a JSON object; other elements make getJSONObject throw
         * and are skipped. For example, [{...}, 5, {...}] yields 2 entries, and missing keys
         * become 0 or "".
         */
        static List<VideoShareConfig> parseList(JSONArray jsonArray) {
            List<VideoShareConfig> list;
            if (jsonArray == null) {
                list = Collections.emptyList();
            } else {
                list = new ArrayList<>(jsonArray.length());
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        VideoShareConfig bean = new VideoShareConfig();
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        bean.videoId = jsonObject.optInt("video_id");
                        bean.videoUrl = jsonObject.optString("video_url");

                        bean.coverImage = jsonObject.optString("cover_image");
                        list.add(bean);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            return list;
        }

        public int videoId;
        public String videoUrl;
        public String coverImage;
        /**
         * parseList never sets this, so it stays 0 for parsed entries and is only carried through
         * parcels.
         */
        public int extra;

        public VideoShareConfig() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.videoId);
            dest.writeString(this.videoUrl);
            dest.writeString(this.coverImage);
            dest.writeInt(this.extra);
        }

        /**
         * Reads in exactly the order writeToParcel writes.
         */
        VideoShareConfig(Parcel in) {
            this.videoId = in.readInt();
            this.videoUrl = in.readString();
            this.coverImage = in.readString();
            this.extra = in.readInt();
        }

        /**
         * Android's Parcelable contract needs this static field to rebuild instances and arrays
         * from a Parcel.
         */
        public static final Creator<VideoShareConfig> CREATOR = new Parcelable.Creator<VideoShareConfig>() {
            @Override
            public VideoShareConfig createFromParcel(Parcel source) {
                return new VideoShareConfig(source);
            }

            @Override
            public VideoShareConfig[] newArray(int size) {
                return new VideoShareConfig[size];
            }
        };

    }

    /**
     * Splash-ad settings read from the splash_ad object, with the raw object kept for
     * toJsonString.
     */
    public static class SplashAdConfig {

        //===========开屏广告所需属性================
        private String group;
        private int enable;
        /**
         * Package-visible and 0 when the key is absent.
         */
        int frequency;
        private JSONObject config;
        /**
         * Set to true by parse only when group is one of A, B1, B2 or B3.
         */
        private boolean eligible;

        void parse(JSONObject adJson) {
            try {
                // The whole object is stored before any field is read, so toJsonString returns it
                // as it was received.
                this.config = adJson;
                this.group = adJson.optString("group");
                this.enable = adJson.optInt("enable");
                this.frequency = adJson.optInt("frequency");
                if ("A".equals(group)
                        || "B1".equals(group)
                        || "B2".equals(group)
                        || "B3".equals(group)
                ) {
                    //合法的参数配置
                    eligible = true;
                }
            } catch (Exception e) {
                //ignore
            }
        }

        String toJsonString() {
            // Returns an empty string until parse has run.
            return this.config != null ? config.toString() : "";
        }

        public boolean isEligible() {
            return eligible;
        }

        public boolean isSplashAdEnabled() {
            // True only when enable is exactly 1 and the group was valid; for example, enable 2
            // with group A gives false, and so does enable 1 with group C.
            return enable == 1 && eligible;
        }

        public AdGroup getGroupType() {
            // Empty or unknown groups map to A, so valueOf only ever receives one of the four
            // constant names and cannot throw.
            return !TextUtils.isEmpty(group) && (group.equals("A")
                    || group.equals("B1")
                    || group.equals("B2")
                    || group.equals("B3")) ? AdGroup.valueOf(group) : AdGroup.A;
        }

        public enum AdGroup {
            A("A"),
            B1("B1"),
            B2("B2"),
            B3("B3");

            AdGroup(String type) {
            }
        }

    }

    /**
     * Video editing settings read from the config data and rebuilt as JSON by toJson.
     */
    public static class EditingConfig {
        /**
         * True by default, and also true when editing_config exists but lacks this key.
         */
        public boolean useHuaweiEncoding = true;
        public String sharingTopic;
        /**
         * Starts as an empty object; parse replaces it with the whole data object.
         */
        JSONObject rawConfig = new JSONObject();

        String effectDownloadUrl;
        String effectChecksum;

        String bgmDownloadUrl;
        String bgmChecksum;

        /**
         * configJson must be non-null. When editing_config, effect or bgm is missing, the fields
         * it would set keep their previous values.
         */
        void parse(JSONObject configJson) {
            rawConfig = configJson;
            sharingTopic = configJson.optString("sharing_topic");

            JSONObject editingJson = configJson.optJSONObject("editing_config");
            if (editingJson != null) {
                useHuaweiEncoding = editingJson.optBoolean("use_huawei_encoding", true);

                JSONObject effectJson = editingJson.optJSONObject("effect");
                if (effectJson != null) {
                    effectDownloadUrl = effectJson.optString("download_url");
                    effectChecksum = effectJson.optString("checksum");
                }

                JSONObject bgmJson = editingJson.optJSONObject("bgm");
                if (bgmJson != null) {
                    bgmDownloadUrl = bgmJson.optString("download_url");
                    bgmChecksum = bgmJson.optString("checksum");
                }
            }

        }

        JSONObject toJson() {
            // Builds the same nested layout that parse reads, from the individual fields rather
            // than rawConfig. JSONObject.put with a null value stores nothing, so unset URLs,
            // checksums or topic are simply absent. Before any parse, the result holds only the
            // encoding flag (true) and empty effect and bgm objects.
            JSONObject resultJson = new JSONObject();
            try {
                resultJson.put("sharing_topic", sharingTopic);

                JSONObject editingConfig = new JSONObject();
                editingConfig.put("use_huawei_encoding", useHuaweiEncoding);

                JSONObject effect = new JSONObject();
                effect.put("download_url", effectDownloadUrl);
                effect.put("checksum", effectChecksum);

                JSONObject bgm = new JSONObject();
                bgm.put("download_url", bgmDownloadUrl);
                bgm.put("checksum", bgmChecksum);

                editingConfig.put("effect", effect);
                editingConfig.put("bgm", bgm);
                resultJson.put("editing_config", editingConfig);

            } catch (JSONException e) {
                //ignore
            }
            return resultJson;
        }
    }
}
