/*
 * Mock checks that accept only numbers whose first eight characters are "12341234" and only the
 * exact code "1122". For example, "123412345678" passes, and "1234" fails the length check.
 */
package com.ss.union.sdk.debug.mock;

import android.text.TextUtils;

public class MobileNumberChecker {

    public static boolean hasValidPrefixCode(String mobileNumber) {
        // Rejects null, empty or strings shorter than 8 characters before substring, so
        // substring(0, 8) cannot throw.
        if (TextUtils.isEmpty(mobileNumber) || mobileNumber.length() < 8) {
            return false;
        }
        String prefixCode = mobileNumber.substring(0, 8);
        return "12341234".equals(prefixCode);
    }

    public static boolean isValidCode(String code) {
        return !TextUtils.isEmpty(code) && "1122".equals(code);
    }
}
