package com.ss.union.gamecommon.util;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of data the SDK stores on the device. The AES key is the SHA-256 of the given
 * key text; the output is Base64 of a random IV followed by the cipher text.
 */
public class CryptoUtils {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * @return the encrypted text, or null when text is null or encryption fails
     */
    public static String encrypt(String text, String key) {
        if (text == null) {
            return null;
        }
        try {
            // A fresh random IV on each call, so the same text encrypts differently every time;
            // decrypt reads it back from the first 16 bytes.
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(text.getBytes(UTF8));
            // The output is the IV, then the cipher text. Five bytes of text pad to one 16-byte
            // block, giving 32 bytes, which are 44 Base64 characters.
            byte[] out = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * @return the plain text, or null when the input is empty or cannot be decrypted
     */
    public static String decrypt(String encrypted, String key) {
        if (encrypted == null || encrypted.length() == 0) {
            return null;
        }
        try {
            // Bad Base64 throws, and the catch below turns that into null.
            byte[] data = Base64.decode(encrypted, Base64.NO_WRAP);
            // At least one cipher block must follow the 16-byte IV.
            if (data.length <= 16) {
                return null;
            }
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKey(key), new IvParameterSpec(data, 0, 16));
            // A wrong key usually fails the padding check and returns null, but that is not
            // guaranteed.
            return new String(cipher.doFinal(data, 16, data.length - 16), UTF8);
        } catch (Exception e) {
            return null;
        }
    }

    private static SecretKeySpec secretKey(String key) throws Exception {
        // SHA-256 gives 32 bytes, so the cipher is AES-256. A null key is hashed as empty text.
        byte[] hash = MessageDigest.getInstance("SHA-256").digest((key == null ? "" : key).getBytes(UTF8));
        return new SecretKeySpec(hash, "AES");
    }
}
