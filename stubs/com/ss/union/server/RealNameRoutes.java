/* Part of the SDK server stand-in (SdkServer): the real-name and anti-addiction server. A real
   name is an ID number of the 15- or 18-digit shape with its birth date, and a name; the holder is
   an adult when 18 on today's date. The result is kept per device (the common param bd_did) or on
   the account (AccountRoutes). The play time left is the server's config ("anti_addiction"). */
package com.ss.union.server;

import org.json.JSONObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class RealNameRoutes {
    static final int ERROR_TOKEN = 10002;
    static final int ERROR_VALIDATED = 40001;
    static final int ERROR_ID = 40002;
    static final int ERROR_FAILED = 40003;
    /** The real name of each device id: has_identify_validated and is_adult. */
    static final Map<String, JSONObject> devices = new ConcurrentHashMap<>();

    static void register(final SdkServer server) {
        server.route("/game_sdk/real_name/status", new SdkServer.Route() {
            @Override
            public JSONObject answer(SdkServer.Call call) throws Exception {
                JSONObject status = devices.get(call.param("bd_did"));
                return SdkServer.success(status != null ? status : realName(false, false));
            }
        });
        server.route("/game_sdk/real_name/device", new SdkServer.Route() {
            @Override
            public JSONObject answer(SdkServer.Call call) throws Exception {
                JSONObject status = devices.get(call.param("bd_did"));
                if (status != null && status.getBoolean("has_identify_validated")) {
                    return SdkServer.error(ERROR_VALIDATED, "already validated");
                }
                JSONObject refused = refused(call);
                if (refused != null) {
                    return refused;
                }
                JSONObject realName = realName(true, adult(call.param("identify_code")));
                devices.put(call.param("bd_did"), realName);
                return SdkServer.success(realName);
            }
        });
        server.route("/game_sdk/real_name/account", new SdkServer.Route() {
            @Override
            public JSONObject answer(SdkServer.Call call) throws Exception {
                AccountRoutes.Account account = AccountRoutes.find(call.param("user_id"), call.param("token"));
                if (account == null) {
                    return SdkServer.error(ERROR_TOKEN, "token not valid");
                }
                if (account.validated) {
                    return SdkServer.error(ERROR_VALIDATED, "already validated");
                }
                JSONObject refused = refused(call);
                if (refused != null) {
                    return refused;
                }
                account.validated = true;
                account.adult = adult(call.param("identify_code"));
                return SdkServer.success(realName(true, account.adult));
            }
        });
        server.route("/game_sdk/anti_addiction/game_time", new SdkServer.Route() {
            @Override
            public JSONObject answer(SdkServer.Call call) throws Exception {
                if ("ACCOUNT".equals(call.param("type"))
                        && AccountRoutes.find(call.param("user_id"), call.param("token")) == null) {
                    return SdkServer.error(ERROR_TOKEN, "token not valid");
                }
                return SdkServer.success(server.config.getJSONObject("anti_addiction"));
            }
        });
    }

    private static JSONObject realName(boolean validated, boolean adult) throws Exception {
        return new JSONObject().put("has_identify_validated", validated).put("is_adult", adult);
    }

    /** The error of a request without a name or with no ID number; null when it has both. */
    private static JSONObject refused(SdkServer.Call call) throws Exception {
        if (call.param("identify_name").trim().isEmpty()) {
            return SdkServer.error(ERROR_FAILED, "no name");
        }
        return adult(call.param("identify_code")) == null ? SdkServer.error(ERROR_ID, "not an ID number") : null;
    }

    /**
     * Whether the holder of the ID number is 18 today; null when it is not of the 15- or 18-digit
     * shape with a birth date.
     */
    private static Boolean adult(String id) {
        String birth = id.matches("\\d{15}") ? "19" + id.substring(6, 12)
                : id.matches("\\d{17}[0-9Xx]") ? id.substring(6, 14) : null;
        try {
            return !LocalDate.parse(String.valueOf(birth), DateTimeFormatter.BASIC_ISO_DATE).plusYears(18).isAfter(LocalDate.now());
        } catch (DateTimeParseException e) {
            return null;
        }
    }
}
