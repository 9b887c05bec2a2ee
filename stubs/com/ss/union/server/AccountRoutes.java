/* Part of the SDK server stand-in (SdkServer): the game's sign-in server, with its accounts.
   A guest login makes or finds the guest of the device; a token login finds the owner of the
   token. The phone logins make or find the account of the phone that signed in, or bind it to
   the guest (type BIND), which keeps its open_id. These requests do not name the phone: the
   number that signed in is taken from the sign-in stand-in (com.bytedance.sdk.account.d.d
   .takeSignedIn()), as the two servers would share it; the test numbers' direct code login names
   it. A third-party login or bind redeems the open platform's auth code for its user
   (com.bytedance.sdk.open.aweme.TikTokOpenApiFactory.redeem). Other routes find the user of a
   request with find(open_id, token). */
package com.ss.union.server;

import com.bytedance.sdk.account.d.d;
import com.bytedance.sdk.open.aweme.TikTokOpenApiFactory;
import com.ss.union.sdk.debug.mock.MobileNumberChecker;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

class AccountRoutes {
    /** The token is not known: the player goes back to the login screens. */
    static final int ERROR_TOKEN = 10001;
    static final int ERROR_PARAMS = 4;
    /** No phone signed in, a wrong test code or an auth code that is not known. */
    static final int ERROR_SIGN_IN = 10003;
    /** The phone or third-party account belongs to another account already. */
    static final int ERROR_TAKEN = 10004;
    static final String GUEST = "GUEST";

    /** An account, as the SDK reads a user. */
    static class Account {
        final String openId = UUID.randomUUID().toString();
        final String token = UUID.randomUUID().toString();
        String loginType;
        String mobile = "";
        String nickname = "";
        String scope = "";
        boolean validated;
        boolean adult;

        JSONObject toJson(boolean firstLogin) throws Exception {
            JSONArray scopes = new JSONArray();
            for (String each : scope.split(",")) {
                if (!each.isEmpty()) {
                    scopes.put(each);
                }
            }
            return new JSONObject().put("open_id", openId).put("auto_login_token", token)
                    .put("login_type", loginType).put("nickname", nickname).put("avatar", "")
                    .put("mobile", mobile).put("has_identify_validated", validated).put("is_adult", adult)
                    .put("first_login", firstLogin).put("third_party_scope", scopes);
        }
    }

    static final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /** The open_id of each device's guest. */
    static final Map<String, String> guests = new ConcurrentHashMap<>();
    /** The open_id of each phone number, and of each third-party user (login type:user). */
    static final Map<String, String> owners = new ConcurrentHashMap<>();
    private static final Random random = new Random();

    /** The account of the open_id whose token this is; null when there is none. */
    static Account find(String openId, String token) {
        Account account = accounts.get(openId);
        return account != null && account.token.equals(token) ? account : null;
    }

    private static Account create(String loginType) {
        Account account = new Account();
        account.loginType = loginType;
        accounts.put(account.openId, account);
        return account;
    }

    static void register(SdkServer server) {
        server.route("/game_sdk/account/guest_login", new SdkServer.Route() {
            @Override
            public JSONObject answer(SdkServer.Call call) throws Exception {
                String device = call.param("device_id");
                if (device.isEmpty()) {
                    return SdkServer.error(ERROR_PARAMS, "no device_id");
                }
                String openId = guests.get(device);
                if (openId != null) {
                    return SdkServer.success(accounts.get(openId).toJson(false));
                }
                Account guest = create(GUEST);
                guests.put(device, guest.openId);
                return SdkServer.success(guest.toJson(true));
            }
        });
        server.route("/game_sdk/account/token_login", new SdkServer.Route() {
            @Override
            public JSONObject answer(SdkServer.Call call) throws Exception {
                for (Account account : accounts.values()) {
                    if (account.token.equals(call.param("token"))) {
                        return SdkServer.success(account.toJson(false));
                    }
                }
                return SdkServer.error(ERROR_TOKEN, "token not valid");
            }
        });
        SdkServer.Route phoneLogin = new SdkServer.Route() {
            @Override
            public JSONObject answer(SdkServer.Call call) throws Exception {
                String phone;
                if (call.path.endsWith("/sms_code_login")) {
                    phone = call.param("telephone");
                    if (!MobileNumberChecker.hasValidPrefixCode(phone) || !MobileNumberChecker.isValidCode(call.param("code"))) {
                        return SdkServer.error(ERROR_SIGN_IN, "wrong code");
                    }
                } else {
                    phone = d.takeSignedIn();
                    if (phone == null) {
                        return SdkServer.error(ERROR_SIGN_IN, "no phone signed in");
                    }
                }
                String loginType = call.param("login_type").isEmpty() ? "APP_CLOUD_MOBILE" : call.param("login_type");
                return signIn(call, call.param("token"), phone, loginType, null);
            }
        };
        server.route("/game_sdk/account/cloud_phone_login", phoneLogin);
        server.route("/game_sdk/account/one_key_login", phoneLogin);
        server.route("/game_sdk/account/sms_code_login", phoneLogin);
        SdkServer.Route authLogin = new SdkServer.Route() {
            @Override
            public JSONObject answer(SdkServer.Call call) throws Exception {
                TikTokOpenApiFactory.Grant grant = TikTokOpenApiFactory.redeem(call.param("code"));
                if (grant == null) {
                    return SdkServer.error(ERROR_SIGN_IN, "auth code not valid");
                }
                return signIn(call, call.param("login_token"), call.param("login_type") + ":" + grant.user,
                        call.param("login_type"), grant.scope);
            }
        };
        server.route("/game_sdk/account/auth_login", authLogin);
        server.route("/game_sdk/account/bind", authLogin);
        server.route("/game_sdk/account/nickname/random", new SdkServer.Route() {
            @Override
            public JSONObject answer(SdkServer.Call call) throws Exception {
                if (find(call.param("open_id"), call.param("token")) == null) {
                    return SdkServer.error(ERROR_TOKEN, "token not valid");
                }
                return SdkServer.success(new JSONObject().put("nickname",
                        String.format(Locale.US, "玩家%06d", random.nextInt(1000000))));
            }
        });
        server.route("/game_sdk/account/nickname/update", new SdkServer.Route() {
            @Override
            public JSONObject answer(SdkServer.Call call) throws Exception {
                Account account = find(call.param("open_id"), call.param("token"));
                if (account == null) {
                    return SdkServer.error(ERROR_TOKEN, "token not valid");
                }
                account.nickname = call.param("nickname");
                return SdkServer.success(new JSONObject().put("nickname", account.nickname));
            }
        });
    }

    /**
     * Signs in the owner of the phone or (with its scope) third-party user, made when there is
     * none; or, when the request binds, gives the phone or user to the guest of open_id and token.
     */
    private static JSONObject signIn(SdkServer.Call call, String token, String owner, String loginType, String scope)
            throws Exception {
        if ("BIND".equals(call.param("type")) || call.path.endsWith("/bind")) {
            Account guest = find(call.param("open_id"), token);
            if (guest == null || !GUEST.equals(guest.loginType)) {
                return SdkServer.error(ERROR_TOKEN, "no guest to bind");
            }
            if (owners.containsKey(owner)) {
                return SdkServer.error(ERROR_TAKEN, "already bound to another account");
            }
            guests.values().remove(guest.openId);
            bind(guest, owner, loginType, scope);
            return SdkServer.success(guest.toJson(false));
        }
        String openId = owners.get(owner);
        if (openId != null) {
            return SdkServer.success(accounts.get(openId).toJson(false));
        }
        Account account = create(loginType);
        bind(account, owner, loginType, scope);
        return SdkServer.success(account.toJson(true));
    }

    private static void bind(Account account, String owner, String loginType, String scope) {
        account.loginType = loginType;
        if (scope == null) {
            account.mobile = owner;
        } else {
            account.scope = scope;
        }
        owners.put(owner, account.openId);
    }
}
