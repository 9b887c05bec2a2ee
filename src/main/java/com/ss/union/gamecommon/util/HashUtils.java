/*
 * Computes MD5 digests and writes them as 32 lower-case hex chars; the String overload hashes the
 * text's UTF-8 bytes.
 */
package com.ss.union.gamecommon.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * MD5 digests as lower-case hex.
 */
public class HashUtils {

    public static String hash(String text) {
        return text == null ? null : hash(text.getBytes(Charset.forName("UTF-8")));
    }

    public static String hash(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Each byte gives two hex digits, high nibble first. Masking with 0xF drops the
                // sign extension, so byte -93 (0xA3) gives "a3".
                sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
