package com.ss.union.login.sdk.autologin;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.bytedance.applog.AppLog;
import com.ss.union.game.sdk.GameSdkManager;
import com.ss.union.gamecommon.net.ApiException;
import com.ss.union.gamecommon.net.HttpCallback;
import com.ss.union.gamecommon.net.HttpClientHolder;
import com.ss.union.gamecommon.net.NameValuePair;
import com.ss.union.login.sdk.ApiUrls;
import com.ss.union.login.sdk.model.User;
import com.ss.union.login.sdk.result.ApiResult;
import com.ss.union.login.sdk.result.ApiResult.LoginType;
import com.ss.union.login.sdk.result.EmptyResult;
import com.ss.union.login.sdk.result.TokenResult;
import com.ss.union.login.sdk.result.UserAuthResult;
import com.ss.union.login.sdk.result.UserInfoResult;
import com.ss.union.login.sdk.result.UserLoginResult;
import com.ss.union.login.sdk.result.ValueResult;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.common.result.GameSDKResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Login requests to the SDK server. Each answer is posted to the caller's handler: what 10 with
 * the result on success, what 11 with the error code and message on failure.
 * <p>
 * Replies look like {"message":"success","logid":"...","data":{...}}; on failure data holds
 * error_code, error_msg and, when the server asks for a picture captcha, captcha.
 */
public class AutoLoginHelper {
    private final Context context;

    public AutoLoginHelper(Activity activity) {
        // Keeps only the application context, so the helper does not hold on to the activity.
        this.context = activity.getApplicationContext();
    }

    /**
     * Creates a guest account, or logs in the guest account of this device. Answers with a
     * UserInfoResult.
     */
    public static void guestLogin(Context context, Handler handler) {
        // Guest login always uses AppLog's device id; autoLogin sends the did its caller passes
        // in.
        send(ApiUrls.GUEST_LOGIN_URL, commonParams(context, AppLog.getDid()), new Reply(handler) {
            @Override
            ApiResult newResult() {
                return new UserInfoResult();
            }

            @Override
            void fill(ApiResult result, JSONObject data) {
                ((UserInfoResult) result).user = User.parseUser(data);
            }
        });
    }

    /**
     * Logs in with a stored token. Answers with a TokenResult whose mobile holds the login type.
     */
    public static void autoLogin(Context context, Handler handler, String token, final String loginType, String did) {
        List<NameValuePair> params = commonParams(context, did);
        params.add(new NameValuePair("token", token));
        params.add(new NameValuePair("login_type", loginType));
        send(ApiUrls.TOKEN_LOGIN_URL, params, new Reply(handler) {
            @Override
            ApiResult newResult() {
                TokenResult result = new TokenResult();
                // Set in newResult, so failures carry the login type in mobile as well as
                // successes.
                result.mobile = loginType;
                return result;
            }

            @Override
            void fill(ApiResult result, JSONObject data) {
                ((TokenResult) result).user = User.parseUser(data);
            }
        });
    }

    /**
     * Params of the phone logins that finish on the server: type is "BIND" (a guest binds the
     * phone) or "NORMAL".
     */
    public static List<NameValuePair> buildLoginParams(String type, LoginType loginType) {
        List<NameValuePair> params = commonParams(GameSdkManager.getInstance().getContext(), AppLog.getDid());
        params.add(new NameValuePair("type", type));
        params.add(new NameValuePair("login_type", loginType.getLabel()));
        // Only a bind sends the guest's open_id and token; "NORMAL" and any other type send
        // neither.
        if ("BIND".equals(type)) {
            params.add(new NameValuePair("open_id", AppData.getInstance().getOpenId()));
            params.add(new NameValuePair("token", AppData.getInstance().getToken()));
        }
        return params;
    }

    /**
     * Logs in with the auth code of a third-party app. Answers with a UserAuthResult.
     */
    public void authorize(Handler handler, String code, final LoginType loginType) {
        List<NameValuePair> params = commonParams(context, AppLog.getDid());
        params.add(new NameValuePair("code", code));
        params.add(new NameValuePair("login_type", loginType.getLabel()));
        send(ApiUrls.AUTH_LOGIN_URL, params, new UserReply(handler, loginType, false));
    }

    /**
     * Logs in with the token of a verified phone number. Answers with a UserAuthResult, or an
     * EmptyResult when a picture captcha is asked for.
     */
    public void login(Handler handler, String token, LoginType loginType) {
        List<NameValuePair> params = commonParams(context, AppLog.getDid());
        params.add(new NameValuePair("token", token));
        params.add(new NameValuePair("login_type", loginType.getLabel()));
        send(ApiUrls.PHONE_LOGIN_URL, params, new UserReply(handler, loginType, false));
    }

    /**
     * Binds a verified phone number to the guest account. Answers with a UserLoginResult, or an
     * EmptyResult when a picture captcha is asked for.
     */
    public void visitorBind(Handler handler, String mobile, String openId, String token) {
        List<NameValuePair> params = commonParams(context, AppLog.getDid());
        params.add(new NameValuePair("mobile", mobile));
        params.add(new NameValuePair("open_id", openId));
        // login_token is the stored token from AppData; token is the one passed in for the phone.
        params.add(new NameValuePair("login_token", AppData.getInstance().getToken()));
        params.add(new NameValuePair("token", token));
        send(ApiUrls.VISITOR_BIND_URL, params, new UserReply(handler, LoginType.LOGIN_TYPE_PHONE, true));
    }

    /**
     * Binds a third-party account (by its auth code) to the guest account. Answers with a
     * UserLoginResult.
     */
    public void bindAccount(Handler handler, LoginType loginType, String openId, String code) {
        List<NameValuePair> params = commonParams(context, AppLog.getDid());
        params.add(new NameValuePair("open_id", openId));
        params.add(new NameValuePair("login_token", AppData.getInstance().getToken()));
        params.add(new NameValuePair("code", code));
        params.add(new NameValuePair("login_type", loginType.getLabel()));
        send(ApiUrls.BIND_ACCOUNT_URL, params, new UserReply(handler, loginType, true));
    }

    /**
     * Asks for a new picture captcha of the scenario. Answers with a ValueResult holding it.
     */
    public void refreshCaptcha(Handler handler, final int type) {
        List<NameValuePair> params = commonParams(context, AppLog.getDid());
        params.add(new NameValuePair("scenario", String.valueOf(type)));
        send(ApiUrls.CAPTCHA_URL, params, new Reply(handler) {
            @Override
            ApiResult newResult() {
                ValueResult result = new ValueResult();
                // Set in newResult, so the scenario reaches the handler on failure as well as on
                // success.
                result.type = type;
                return result;
            }

            @Override
            void fill(ApiResult result, JSONObject data) {
                ((ValueResult) result).value = data.optString("captcha");
            }
        });
    }

    /**
     * Each call builds a new list that starts with app_id, device_id and package. Callers append
     * their own params after these.
     */
    private static List<NameValuePair> commonParams(Context context, String did) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new NameValuePair("app_id", GameSdkManager.getInstance().getAppId()));
        params.add(new NameValuePair("device_id", did));
        params.add(new NameValuePair("package", context.getPackageName()));
        return params;
    }

    /**
     * A request that throws is turned into a failure, so the handler still gets one what-11
     * answer. A null exception message becomes the text "null".
     */
    private static void send(String url, List<NameValuePair> params, Reply reply) {
        try {
            HttpClientHolder.getInstance().request(url, params, reply);
        } catch (Exception e) {
            reply.onFailure(new ApiException(GameSDKResult.ERRNO_UNKNOWN, String.valueOf(e.getMessage())));
        }
    }

    /**
     * Reads a reply and posts the result to the handler.
     */
    private abstract static class Reply implements HttpCallback {
        private final Handler handler;

        Reply(Handler handler) {
            this.handler = handler;
        }

        abstract ApiResult newResult();

        abstract void fill(ApiResult result, JSONObject data);

        /**
         * Result type of a failed reply; by default the same type as a success.
         */
        ApiResult newErrorResult(JSONObject data) {
            return newResult();
        }

        @Override
        public void onResponse(String response) {
            ApiResult result;
            // Starts as a failure; only the success branch sets 10.
            int what = 11;
            try {
                JSONObject json = new JSONObject(response);
                JSONObject data = json.optJSONObject("data");
                // Success needs both message "success" and a data object. "success" without data
                // is treated as a failure.
                if ("success".equals(json.optString("message")) && data != null) {
                    result = newResult();
                    fill(result, data);
                    what = 10;
                } else {
                    result = newErrorResult(data);
                    if (data != null) {
                        result.errorCode = data.optInt("error_code", GameSDKResult.ERRNO_UNKNOWN);
                        result.message = data.optString("error_msg");
                        // Null when captcha is absent, so isVerifyRequired is false for ordinary
                        // errors.
                        result.account = data.optString("captcha", null);
                    } else {
                        result.errorCode = GameSDKResult.ERRNO_UNKNOWN;
                        // Without data, the top-level message is the only error text there is.
                        result.message = json.optString("message");
                    }
                }
                // Set on success and failure alike; empty when the reply has no logid.
                result.extra = json.optString("logid");
            } catch (JSONException e) {
                // An unparseable reply still gives a result of the request's own type. Its extra
                // stays unset.
                result = newResult();
                result.errorCode = GameSDKResult.ERRNO_UNKNOWN;
                result.message = e.getMessage();
            }
            // Exactly one message per reply, always addressed to the caller's handler.
            Message.obtain(handler, what, result).sendToTarget();
        }

        @Override
        public void onFailure(ApiException e) {
            // The body is parsed like any reply, so its error_code and captcha reach the handler.
            // A body that reads as success is posted with what 10.
            if (e.getDetail() != null) {
                // the server's error reply, read as the reply it is
                onResponse(e.getDetail());
                return;
            }
            // Without a body, only the transport's code and message are available.
            ApiResult result = newResult();
            result.errorCode = e.getCode();
            result.message = e.getErrorMessage();
            Message.obtain(handler, 11, result).sendToTarget();
        }
    }

    /**
     * Reply that carries a user: a UserAuthResult for logins, a UserLoginResult for binds. A
     * failure that asks for a picture captcha becomes an EmptyResult.
     */
    private static class UserReply extends Reply {
        private final LoginType loginType;
        private final boolean bind;

        UserReply(Handler handler, LoginType loginType, boolean bind) {
            super(handler);
            this.loginType = loginType;
            this.bind = bind;
        }

        @Override
        ApiResult newResult() {
            // The bind flag picks the result type here and the matching cast in fill; the two must
            // stay in step. loginType is set before the reply is read, so failures carry it too.
            if (bind) {
                UserLoginResult result = new UserLoginResult();
                result.loginType = loginType;
                return result;
            }
            UserAuthResult result = new UserAuthResult();
            result.loginType = loginType;
            return result;
        }

        @Override
        ApiResult newErrorResult(JSONObject data) {
            // A non-empty captcha turns the failure into an EmptyResult, whose type is the
            // scenario (0 when missing). Reply then fills in errorCode, message and account on it.
            if (data != null && !TextUtils.isEmpty(data.optString("captcha"))) {
                EmptyResult result = new EmptyResult();
                result.type = data.optInt("scenario");
                return result;
            }
            return newResult();
        }

        @Override
        void fill(ApiResult result, JSONObject data) {
            User user = User.parseUser(data);
            if (bind) {
                ((UserLoginResult) result).user = user;
            } else {
                ((UserAuthResult) result).user = user;
            }
        }
    }
}
