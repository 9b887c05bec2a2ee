/*
 * Models a logged-in account. It can be built from a server JSON object, turned back into JSON, or
 * sent through a Parcel. nick_name and avatar are inherited from UserBase and handled alongside
 * the local fields. parseUser also writes the whole incoming JSON to the SDK preferences when a DY
 * login carries a non-empty third-party scope. toJson writes is_login, which parseUser never reads
 * back.
 */
package com.ss.union.login.sdk.model;

import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.ss.union.game.sdk.GameSdkManager;
import com.ss.union.login.sdk.module.user.model.UserBase;
import com.ss.union.login.sdk.result.ApiResult;
import com.ss.union.sdk.debug.DebugLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User extends UserBase implements Parcelable {
    /**
     * These constants are the JSON keys shared by parseUser and toJson. KEY_THIRD_PARTY_SCOPE also
     * serves as the preferences key for the saved payload.
     */
    public static final String KEY_LOGIN_TOKEN = "auto_login_token";
    public static final String KEY_OPEN_ID = "open_id";
    public static final String KEY_THIRD_PARTY_OPEN_ID = "third_party_open_id";
    public static final String KEY_AVATAR = "avatar";
    public static final String KEY_LOGIN_TYPE = "login_type";
    public static final String KEY_IS_LOGIN = "is_login";
    public static final String KEY_IS_IDENTIFY_VALIDATED = "has_identify_validated";
    public static final String KEY_IS_ADULT = "is_adult";
    public static final String KEY_NICK_NAME = "nickname";
    public static final String KEY_MOBILE = "mobile";
    public static final String KEY_THIRD_PARTY_SCOPE = "third_party_scope";
    public static final String KEY_IS_FIRST_LOGIN = "first_login";
    public boolean isFirstLogin;
    public String token;
    public String open_id;
    public String third_party_open_id;
    public String login_type;
    /**
     * Not filled by parseUser, so it stays false unless set elsewhere. It is carried by toJson,
     * the Parcel and toString.
     */
    public boolean mIsLogin;
    public String mobile;
    public boolean is_identify_validated;
    public boolean is_adult;

    /**
     * Missing keys never throw: strings default to empty and booleans to false. The same input
     * always yields the same fields, but the preferences write below is a side effect that happens
     * on each qualifying call.
     */
    public static User parseUser(JSONObject userJson) {
        User user = new User();
        user.token = userJson.optString(KEY_LOGIN_TOKEN, "");
        user.open_id = userJson.optString(KEY_OPEN_ID);
        user.third_party_open_id = userJson.optString(KEY_THIRD_PARTY_OPEN_ID, "");
        user.login_type = userJson.optString(KEY_LOGIN_TYPE);
        user.nick_name = userJson.optString(KEY_NICK_NAME, "");
        user.avatar = userJson.optString(KEY_AVATAR, "");
        user.mobile = userJson.optString(KEY_MOBILE, "");
        user.is_adult = userJson.optBoolean(KEY_IS_ADULT, false);
        user.is_identify_validated = userJson.optBoolean(KEY_IS_IDENTIFY_VALIDATED, false);
        user.isFirstLogin = userJson.optBoolean(KEY_IS_FIRST_LOGIN, false);

        JSONArray thirdScope = userJson.optJSONArray(KEY_THIRD_PARTY_SCOPE);
        //抖音登录且带有授权 scope 时，保存整份用户数据
        if (ApiResult.LoginType.LOGIN_TYPE_DY.getLabel().equals(user.login_type) && thirdScope != null && thirdScope.length() > 0) {
            SharedPreferences.Editor editor = GameSdkManager.getInstance().getPreferences().edit();
            // apply writes asynchronously, so the value may not yet be on disk when parseUser
            // returns.
            editor.putString(KEY_THIRD_PARTY_SCOPE, userJson.toString()).apply();
        }
        return user;
    }

    /**
     * If a put throws JSONException, it is logged and the object is returned with only the keys
     * written before the failure.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_IS_LOGIN, mIsLogin);
            jsonObject.put(KEY_OPEN_ID, open_id);
            jsonObject.put(KEY_THIRD_PARTY_OPEN_ID, third_party_open_id);
            jsonObject.put(KEY_LOGIN_TOKEN, token);
            jsonObject.put(KEY_LOGIN_TYPE, login_type);
            jsonObject.put(KEY_NICK_NAME, nick_name);
            jsonObject.put(KEY_AVATAR, avatar);
            jsonObject.put(KEY_MOBILE, mobile);
            jsonObject.put(KEY_IS_ADULT, is_adult);
            jsonObject.put(KEY_IS_IDENTIFY_VALIDATED, is_identify_validated);
            jsonObject.put(KEY_IS_FIRST_LOGIN, isFirstLogin);
        } catch (JSONException e) {
            DebugLog.log("LightGameLog", "toJson JSONException:" + Log.getStackTraceString(e));
        }
        return jsonObject;
    }

    public User() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Booleans are written as single bytes, 1 for true and 0 for false. The field order here must
     * match the Parcel constructor exactly.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.token);
        dest.writeString(this.open_id);
        dest.writeString(this.third_party_open_id);
        dest.writeString(this.login_type);
        dest.writeString(this.nick_name);
        dest.writeString(this.avatar);
        dest.writeByte(this.mIsLogin ? (byte) 1 : (byte) 0);
        dest.writeString(this.mobile);
        dest.writeByte(this.is_identify_validated ? (byte) 1 : (byte) 0);
        dest.writeByte(this.is_adult ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isFirstLogin ? (byte) 1 : (byte) 0);
    }

    protected User(Parcel in) {
        this.token = in.readString();
        this.open_id = in.readString();
        this.third_party_open_id = in.readString();
        this.login_type = in.readString();
        this.nick_name = in.readString();
        this.avatar = in.readString();
        // Any non-zero byte reads as true, matching the 1 written for true.
        this.mIsLogin = in.readByte() != 0;
        this.mobile = in.readString();
        this.is_identify_validated = in.readByte() != 0;
        this.is_adult = in.readByte() != 0;
        this.isFirstLogin = in.readByte() != 0;
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    @Override
    public String toString() {
        return "User{" +
                "token='" + token + '\'' +
                ", open_id='" + open_id + '\'' +
                ", third_party_open_id='" + third_party_open_id + '\'' +
                ", login_type='" + login_type + '\'' +
                ", nick_name='" + nick_name + '\'' +
                ", avatar='" + avatar + '\'' +
                ", mIsLogin=" + mIsLogin +
                ", mobile='" + mobile + '\'' +
                ", is_identify_validated=" + is_identify_validated +
                ", is_adult=" + is_adult +
                ", isFirstLogin=" + isFirstLogin +
                '}';
    }
}
