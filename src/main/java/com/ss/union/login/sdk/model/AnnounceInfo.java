/*
 * Holds one announcement entry, filled either from a JSON notice list or from a Parcel.
 * parseAnnounceInfo reads each element of "notice_list" into a new instance. The Parcel
 * constructor must read fields in exactly the order writeToParcel writes them. getDemoJson returns
 * a sample payload in the response shape. AnnounceType pairs three named kinds with integer codes.
 */
package com.ss.union.login.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnnounceInfo implements Parcelable {
    public static final String TAG = AnnounceInfo.class.getSimpleName();
    /**
     * Comes from the JSON "id" via optLong, so a missing or non-numeric value becomes 0.
     */
    public long id;
    public String title;
    public String content;
    public String clickName;
    public String clickUrl;
    public int rate;
    /**
     * Filled from the JSON "type" key, not from a key named noticeType.
     */
    public int noticeType;
    public String gamePkg;
    public String gameName;
    public long gameId;
    public String noticeCommonUrl;
    public String imageUrl;
    public String dealName;
    /**
     * Parsing defaults this to "100.0.0" when "update_game_version" is absent, unlike the other
     * strings, which default to empty.
     */
    public String updateGameVersion;

    public String imageLink;
    public String imageLastLink;
    public String contentLastLink;

    /**
     * Each constant carries its integer in the public code field, here 0, 1 and 2 in declaration
     * order.
     */
    public enum AnnounceType {
        ANNOUNCE(0),
        USER_AGGREMENT(1),
        UPDATE_VERSION(2);
        AnnounceType(int code) {
            this.code = code;
        }

        public int code;
    }

    /**
     * Reads the seventeen fields in the same order writeToParcel writes them; adding a field
     * requires the same change in both places or later values shift.
     */
    protected AnnounceInfo(Parcel in) {
        id = in.readLong();
        title = in.readString();
        content = in.readString();
        clickName = in.readString();
        clickUrl = in.readString();
        rate = in.readInt();
        noticeType = in.readInt();
        gamePkg = in.readString();
        gameName = in.readString();
        gameId = in.readLong();
        noticeCommonUrl = in.readString();
        imageUrl = in.readString();
        dealName = in.readString();
        updateGameVersion = in.readString();
        imageLink = in.readString();
        imageLastLink = in.readString();
        contentLastLink = in.readString();
    }

    public static final Creator<AnnounceInfo> CREATOR = new Creator<AnnounceInfo>() {
        @Override
        public AnnounceInfo createFromParcel(Parcel in) {
            return new AnnounceInfo(in);
        }

        @Override
        public AnnounceInfo[] newArray(int size) {
            return new AnnounceInfo[size];
        }
    };

    /**
     * The argument must be the object that holds "notice_list" directly. In getDemoJson that is
     * the nested "data" object, not the root. getJSONArray throws JSONException when the key is
     * missing or not an array, and getJSONObject throws if an element is not an object. An empty
     * array returns an empty list.
     */
    public static ArrayList<AnnounceInfo> parseAnnounceInfo(JSONObject source) throws JSONException {
        ArrayList<AnnounceInfo> result = new ArrayList<>();
        JSONArray announceArray = source.getJSONArray("notice_list");
        int count = announceArray.length();
        for (int i = 0; i < count; i++) {
            JSONObject announceJson = announceArray.getJSONObject(i);
            AnnounceInfo info = new AnnounceInfo();
            // The opt getters never throw: missing numbers become 0 and missing strings become
            // empty, so a sparse entry still yields an instance.
            info.id = announceJson.optLong("id");
            info.noticeType = announceJson.optInt("type");
            info.title = announceJson.optString("title");
            // The JSON key "image" feeds imageUrl, while "image_link" feeds imageLink.
            info.imageUrl = announceJson.optString("image");
            info.content = announceJson.optString("content");
            info.clickName = announceJson.optString("click_name");
            info.clickUrl = announceJson.optString("click_url");
            info.rate = announceJson.optInt("rate");
            info.gamePkg = announceJson.optString("game_pkg");
            info.gameName = announceJson.optString("game_name");
            info.gameId = announceJson.optLong("game_id");
            info.noticeCommonUrl = announceJson.optString("notice_common_url");
            info.dealName = announceJson.optString("deal_name");
            info.updateGameVersion = announceJson.optString("update_game_version", "100.0.0");
            info.imageLink = announceJson.optString("image_link");
            info.imageLastLink = announceJson.optString("image_last_link");
            info.contentLastLink = announceJson.optString("content_last_link");
            result.add(info);
        }
        return result;
    }

    public AnnounceInfo() {
    }

    /**
     * 示例公告数据
     */
    public static String getDemoJson() {
        // Two identical entries wrapped under data.notice_list. Their valid_begin_date and
        // valid_end_date keys are not read by parseAnnounceInfo.
        return "{\n" +
                "    \"message\": \"success\",\n" +
                "    \"data\": {\n" +
                "        \"notice_list\": [\n" +
                "            {\n" +
                "                \"id\": 1,\n" +
                "                \"title\": \"测试公告1\",\n" +
                "                \"image\": \"http://cdn.example/img/game-files/a16091ebd3983a0fe10769c7e8633a0a.png\",\n" +
                "                \"content\": \"即日起到圣诞前，公告通知。。。\",\n" +
                "                \"click_name\": \"点我查看详情\",\n" +
                "                \"click_url\": \"http://www.baidu.com\",\n" +
                "                \"valid_begin_date\": 1545235200,\n" +
                "                \"valid_end_date\": 1545753600\n" +
                "            },\n" +
                "            {\n" +
                "                \"id\": 1,\n" +
                "                \"title\": \"测试公告1\",\n" +
                "                \"image\": \"http://cdn.example/img/game-files/a16091ebd3983a0fe10769c7e8633a0a.png\",\n" +
                "                \"content\": \"即日起到圣诞前，公告通知。。。\",\n" +
                "                \"click_name\": \"点我查看详情\",\n" +
                "                \"click_url\": \"http://www.baidu.com\",\n" +
                "                \"valid_begin_date\": 1545235200,\n" +
                "                \"valid_end_date\": 1545753600\n" +
                "            }\n" +
                "        ]\n" +
                "    }\n" +
                "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the fields in the order the Parcel constructor reads them. Null strings are
        // allowed because writeString and readString carry null through.
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(clickName);
        dest.writeString(clickUrl);
        dest.writeInt(rate);
        dest.writeInt(noticeType);
        dest.writeString(gamePkg);
        dest.writeString(gameName);
        dest.writeLong(gameId);
        dest.writeString(noticeCommonUrl);
        dest.writeString(imageUrl);
        dest.writeString(dealName);
        dest.writeString(updateGameVersion);
        dest.writeString(imageLink);
        dest.writeString(imageLastLink);
        dest.writeString(contentLastLink);
    }
}
