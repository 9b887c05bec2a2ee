/*
 * Sends two requests for the current player: one asks the server for a random nickname, the other
 * submits a chosen nickname and caches it on the stored user when the server answers with a data
 * object. Both methods first stop early through failIfSdkNotInit. They then build the same app id,
 * package, token and open id parameters and hand them to the shared HTTP client. Each response or
 * failure is reposted through MainHandler before the caller's callback runs. The JSON body is read
 * as a top-level message plus a data object that holds the nickname.
 */
package com.ss.union.login.sdk.module.user.api;

import com.ss.union.game.sdk.GameSdkManager;
import com.ss.union.gamecommon.net.ApiException;
import com.ss.union.gamecommon.net.HttpCallback;
import com.ss.union.gamecommon.net.HttpClientHolder;
import com.ss.union.gamecommon.net.NameValuePair;
import com.ss.union.login.sdk.ApiUrls;
import com.ss.union.login.sdk.callback.LGSimpleHttpRequestCallback;
import com.ss.union.login.sdk.model.User;
import com.ss.union.login.sdk.module.user.model.UserBase;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.base.ui.MainHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手动获取随机昵称与更新用户昵称
 */
public class NickNameApi extends SdkInitGuard {


    //点击随机昵称
    public void requestRandomNickName(String pkgName, final LGSimpleHttpRequestCallback<String> callback) {
        // When the SDK is not initialised, the guard has already reported -204 to the callback, so
        // no request is sent.
        if (failIfSdkNotInit(callback)) {
            return;
        }
        // Token and open id are read from AppData at call time, so the request carries whatever
        // session is stored at that moment.
        List<NameValuePair> parameters = buildParams(GameSdkManager.getInstance().getAppId(), pkgName, AppData.getInstance().getToken(), AppData.getInstance().getOpenId());
        try {
            HttpClientHolder.getInstance().request(ApiUrls.RANDOM_NICK_NAME_URL, parameters, new HttpCallback() {
                @Override
                public void onResponse(final String data) {
                    // Parsing and the callback both run inside the posted Runnable, so a malformed
                    // body reaches onError through MainHandler rather than from the HTTP callback.
                    MainHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jsonObject = new JSONObject(data);
                                String message = jsonObject.optString("message");
                                JSONObject dataJsonObject = jsonObject.optJSONObject("data");
                                // Success depends only on whether a data object is present;
                                // optString yields an empty string when nickname is absent, so
                                // onSuccess may receive "".
                                if (dataJsonObject != null) {
                                    String nicknameValue = dataJsonObject.optString("nickname");
                                    callback.onSuccess(nicknameValue);
                                } else {
                                    // A body without data is reported as -202 with the server's
                                    // message, which is empty when the body has no message field.
                                    callback.onError(-202, message);
                                }
                            } catch (JSONException e) {
                                callback.onError(-202, e.getMessage());
                            }
                        }
                    });
                }

                @Override
                public void onFailure(final ApiException apiException) {
                    // Transport or server errors keep the ApiException's own code and message
                    // instead of -202.
                    MainHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(apiException.getCode(), apiException.getMessage());
                        }
                    });
                }
            });
        } catch (Exception e) {
            // Only exceptions thrown while starting the request land here, and unlike the other
            // paths this onError runs synchronously on the caller's thread without MainHandler.
            callback.onError(-202, e.getMessage());
        }
    }

    //点击手动更新昵称
    public void updateNickName(String pkgName, final String nickName, final LGSimpleHttpRequestCallback<UserBase> callback) {
        if (failIfSdkNotInit(callback)) {
            return;
        }
        List<NameValuePair> parameters = buildParams(GameSdkManager.getInstance().getAppId(), pkgName, AppData.getInstance().getToken(), AppData.getInstance().getOpenId());
        // The nickname is appended after the four shared parameters, giving five pairs.
        parameters.add(new NameValuePair("nickname", nickName));
        try {
            HttpClientHolder.getInstance().request(ApiUrls.UPDATE_NICK_NAME_URL, parameters, new HttpCallback() {
                @Override
                public void onResponse(final String data) {
                    MainHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jsonObject = new JSONObject(data);
                                String message = jsonObject.optString("message");
                                JSONObject dataJsonObject = jsonObject.optJSONObject("data");
                                if (dataJsonObject != null) {
                                    // The UserBase passed on holds the nickname the server echoed,
                                    // while saveNickName stores the nickname the caller submitted;
                                    // the callback runs before the cache is updated.
                                    UserBase userBase = new UserBase();
                                    userBase.nick_name = dataJsonObject.optString("nickname");
                                    callback.onSuccess(userBase);
                                    saveNickName(nickName);
                                } else {
                                    callback.onError(-202, message);
                                }
                            } catch (JSONException e) {
                                callback.onError(-202, e.getMessage());
                            }
                        }
                    });
                }

                @Override
                public void onFailure(final ApiException apiException) {
                    MainHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(apiException.getCode(), apiException.getMessage());
                        }
                    });
                }

            });
        } catch (Exception e) {
            callback.onError(-202, e.getMessage());
        }
    }

    /**
     * Writes the name into the stored user and pushes it back through updateUser. When no user is
     * stored nothing happens. Any exception is swallowed, so a cache failure never reaches the
     * callback, which has already fired.
     */
    private void saveNickName(String nickName) {
        try {
            User user = AppData.getInstance().getUser();
            if (user != null) {
                user.nick_name = nickName;
                //更改赋值以及缓存数据生效
                AppData.getInstance().updateUser(user, true);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns a new mutable list on each call, so callers can append extra pairs such as the
     * nickname without affecting other requests.
     */
    private List<NameValuePair> buildParams(String appId, String pkgName, String token, String openId) {
        List<NameValuePair> parameters = new ArrayList<>();
        parameters.add(new NameValuePair("app_id", appId));
        parameters.add(new NameValuePair("package", pkgName));
        parameters.add(new NameValuePair("token", token));
        parameters.add(new NameValuePair("open_id", openId));
        return parameters;
    }
}
