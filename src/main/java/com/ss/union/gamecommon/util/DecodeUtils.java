package com.ss.union.gamecommon.util;

/**
 * Stands where the app-id config is decoded. The config stays encoded: nothing is decoded here
 * and the text is returned unchanged.
 */
public class DecodeUtils {

    public static String decode(String text) {
        // Returns its input unchanged, null included.
        return text;
    }
}
