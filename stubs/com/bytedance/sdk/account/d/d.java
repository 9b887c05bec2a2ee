/*
 * Stand-in for the account (sign-in) SDK's API factory (its obfuscated name is kept). There is no
 * sign-in server. Sending a code makes a four-digit code, remembers it for the number and logs it
 * in place of the SMS; signing in passes only with the code last sent to that number, once. The
 * number is the part of "area-number" after the dash. A second send to a number within
 * RETRY_SECONDS of the last asks for a captcha instead (the callback's f()); the next send passes
 * once the captcha stand-in's check has passed (com.bytedance.bdturing.a_2.takePass()).
 * The SDK's own server is not told which phone signed in (its phone logins send no number), so
 * the number last signed in here or by one-key sign-in is kept for the SDK server stand-in to take
 * (takeSignedIn(), read by com.ss.union.server.AccountRoutes), as the two servers would share it.
 */
package com.bytedance.sdk.account.d;

import android.content.Context;
import android.util.Log;

import com.bytedance.sdk.account.a.e;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class d {
    public static final int ERROR_MOBILE = 1101;
    public static final int ERROR_CODE = 1202;
    /** Error code of a send that needs a captcha first. */
    public static final int ERROR_CAPTCHA = 1105;
    /** Seconds the code page waits before it may ask for another code. */
    public static final int RETRY_SECONDS = 60;
    private static String signedIn;

    private static final PhoneApi PHONE_API = new PhoneApi();
    private static final com.bytedance.sdk.account.platform.a.a_2 PLATFORM_API =
            new com.bytedance.sdk.account.platform.a.a_2() {
                @Override
                public void a(JSONObject config) {
                    com.bytedance.sdk.account.platform.b.c.enable(config);
                }
            };

    public static e b(Context context) {
        return PHONE_API;
    }

    public static com.bytedance.sdk.account.platform.a.a_2 c(Context context) {
        return PLATFORM_API;
    }

    /** Keeps the number that signed in, for the SDK server stand-in. */
    public static synchronized void signedIn(String number) {
        signedIn = number;
    }

    /** The number last signed in, once; null when none has since the last take. */
    public static synchronized String takeSignedIn() {
        String number = signedIn;
        signedIn = null;
        return number;
    }

    private static final class PhoneApi implements e {
        private final Map<String, String> codes = new HashMap<>();
        private final Map<String, Long> sentAt = new HashMap<>();
        private final SecureRandom random = new SecureRandom();

        @Override
        public void a(String mobile, String captcha, int scene,
                com.bytedance.sdk.account.f.b.a.b callback) {
            com.bytedance.sdk.account.f.a.e data = new com.bytedance.sdk.account.f.a.e();
            com.bytedance.sdk.account.a.a.d<com.bytedance.sdk.account.f.a.e> response = answer(data);
            String number = number(mobile);
            if (number == null) {
                fail(response, ERROR_MOBILE, "Not a phone number");
                callback.a(response, ERROR_MOBILE);
                return;
            }
            String code = String.format(Locale.US, "%04d", random.nextInt(10000));
            long now = System.currentTimeMillis();
            boolean asked;
            synchronized (codes) {
                Long last = sentAt.get(number);
                asked = last != null && now - last < RETRY_SECONDS * 1000L
                        && com.bytedance.bdturing.a_2.a().takePass() == null;
                if (!asked) {
                    codes.put(number, code);
                    sentAt.put(number, now);
                }
            }
            if (asked) {
                fail(response, ERROR_CAPTCHA, "Captcha required");
                data.k = ERROR_CAPTCHA;
                callback.f(response);
                return;
            }
            Log.i("AccountSms", "SMS to " + mobile + ": code " + code);
            data.s = RETRY_SECONDS;
            callback.e(response);
        }

        @Override
        public void a(String mobile, String code, String captcha,
                com.bytedance.sdk.account.f.b.a.a_2 callback) {
            com.bytedance.sdk.account.f.a.d data = new com.bytedance.sdk.account.f.a.d();
            com.bytedance.sdk.account.a.a.d<com.bytedance.sdk.account.f.a.d> response = answer(data);
            String number = number(mobile);
            boolean passed;
            synchronized (codes) {
                passed = number != null && code != null && code.equals(codes.get(number));
                if (passed) {
                    codes.remove(number);
                }
            }
            if (!passed) {
                fail(response, ERROR_CODE, "Wrong code");
                callback.a(response, ERROR_CODE);
                return;
            }
            signedIn(number);
            callback.e(response);
        }

        private static String number(String mobile) {
            if (mobile == null) {
                return null;
            }
            String number = mobile.substring(mobile.lastIndexOf('-') + 1);
            return number.matches("[0-9]{5,15}") ? number : null;
        }

        private static <T extends com.bytedance.sdk.account.f.a.a>
                com.bytedance.sdk.account.a.a.d<T> answer(T data) {
            data.e = new JSONObject();
            try {
                data.e.put("logid", UUID.randomUUID().toString());
            } catch (JSONException ignored) {
            }
            return new com.bytedance.sdk.account.a.a.d<>(data);
        }

        private static void fail(com.bytedance.sdk.account.a.a.d<?> response, int error,
                String message) {
            response.c = error;
            response.d = message;
            response.h.a = error;
            response.h.b = message;
        }
    }
}
