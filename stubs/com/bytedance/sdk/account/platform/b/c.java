/*
 * Stand-in for the account (sign-in) SDK's one-key (carrier) sign-in platform (its obfuscated name
 * is kept). There is no carrier: the SIM's number and carrier come from the app's string settings
 * "account_stub_phone" and "account_stub_net_type" ("mobile", "unicom" or "telecom"), read by
 * name. A lookup answers the number masked (first three and last four digits kept). It fails when
 * a setting is missing, the carrier has no credentials in the one-key config, or the platform
 * config turns that carrier off. Sign-in passes only after a lookup that passed; the number that
 * signed in is kept for the SDK server stand-in (com.bytedance.sdk.account.d.d.signedIn), whose
 * one-key login is not told it.
 */
package com.bytedance.sdk.account.platform.b;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.sdk.account.platform.onekey.e;
import com.bytedance.sdk.account.platform.onekey.g;

import org.json.JSONException;
import org.json.JSONObject;

public class c {
    public static final String ERROR_NO_NUMBER = "10001";
    public static final String ERROR_CARRIER_OFF = "10003";
    public static final String ERROR_NOT_LOOKED_UP = "10004";

    private static volatile Context context;
    private static volatile e config;
    private static volatile JSONObject enableConfig;

    /** Registers the one-key config; the first provider's is used. */
    public static void a(Context host, g[] providers) {
        context = host == null ? null : host.getApplicationContext();
        config = providers.length > 0 ? providers[0].config : null;
    }

    /** The one-key service once a config is registered, else null. */
    public static <T> T a(Class<T> type) {
        e current = config;
        if (current == null || !type.isAssignableFrom(Service.class)) {
            return null;
        }
        return type.cast(new Service(current));
    }

    /** Takes the platform config that turns carriers on or off. */
    public static void enable(JSONObject platformConfig) {
        enableConfig = platformConfig;
    }

    private static String setting(String name) {
        Context current = context;
        if (current == null) {
            return null;
        }
        int id = current.getResources().getIdentifier(name, "string", current.getPackageName());
        return id == 0 ? null : current.getString(id);
    }

    private static boolean enabled(String netType) {
        JSONObject platformConfig = enableConfig;
        if (platformConfig == null) {
            return true;
        }
        String key = "mobile".equals(netType) ? "cm_config"
                : "unicom".equals(netType) ? "cu_config" : "ct_config";
        JSONObject carrier = platformConfig.optJSONObject(key);
        return carrier == null || carrier.optInt("is_enable", 1) != 0;
    }

    private static final class Service implements com.bytedance.sdk.account.platform.a.c {
        private final e config;
        private String phone;
        private String netType;

        Service(e config) {
            this.config = config;
        }

        @Override
        public void a() {
            phone = null;
            netType = null;
        }

        @Override
        public void a(a_2 callback) {
            String number = setting("account_stub_phone");
            String carrier = setting("account_stub_net_type");
            b error = null;
            if (number == null || !number.matches("[0-9]{7,15}") || TextUtils.isEmpty(carrier)) {
                error = new b(ERROR_NO_NUMBER, "No SIM number");
            } else if (!config.hasCredentials(carrier) || !enabled(carrier)) {
                error = new b(ERROR_CARRIER_OFF, "One-key sign-in is off for " + carrier);
            }
            report("onekey_get_phone", error, carrier);
            if (error != null) {
                callback.b(error);
                return;
            }
            phone = number;
            netType = carrier;
            Bundle bundle = new Bundle();
            bundle.putString("security_phone",
                    number.substring(0, 3) + "****" + number.substring(number.length() - 4));
            bundle.putString("net_type", carrier);
            callback.a(bundle);
        }

        @Override
        public void b(com.bytedance.sdk.account.platform.b_2 callback) {
            if (phone == null) {
                b error = new b(ERROR_NOT_LOOKED_UP, "No number looked up");
                report("onekey_login", error, null);
                callback.a(error);
                return;
            }
            report("onekey_login", null, netType);
            com.bytedance.sdk.account.d.d.signedIn(phone);
            callback.a(new com.bytedance.sdk.account.a.d.b());
        }

        private void report(String event, b error, String carrier) {
            JSONObject params = new JSONObject();
            try {
                params.put("status", error == null ? "success" : "fail");
                params.put("error_code", error == null ? null : error.b);
                params.put("net_type", carrier);
            } catch (JSONException ignored) {
            }
            config.report(event, params);
        }
    }
}
