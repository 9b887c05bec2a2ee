package com.ss.union.gamecommon.util;

/**
 * String helpers. Char length counts an ASCII char as 1 and any other char as 2.
 */
public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static int getCharLength(String str) {
        if (str == null) {
            return 0;
        }
        int length = 0;
        for (int i = 0; i < str.length(); i++) {
            length += charLength(str.charAt(i));
        }
        return length;
    }

    /**
     * Returns the end index of the longest prefix whose char length is at most maxLength.
     */
    public static int getIndexForCharLength(String str, int maxLength) {
        if (str == null) {
            return 0;
        }
        int length = 0;
        for (int i = 0; i < str.length(); i++) {
            length += charLength(str.charAt(i));
            // Returns the index of the char that would pass the limit, so substring(0, i) fits.
            // "ab中" with max 3 gives 2.
            if (length > maxLength) {
                return i;
            }
        }
        return str.length();
    }

    private static int charLength(char c) {
        // Each half of a surrogate pair counts 2, so one emoji counts 4.
        return c < 0x80 ? 1 : 2;
    }
}
