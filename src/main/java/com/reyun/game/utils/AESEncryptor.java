package com.reyun.game.utils;

import java.nio.charset.Charset;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the TCP payload: AES-128 in CBC mode with PKCS#5 padding, under the key the SDK and
 * the tracking server share. Each payload is a fresh 16-byte IV followed by the ciphertext.
 */
public class AESEncryptor {
    public static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    /**
     * The 16-byte key both ends of the TCP protocol use.
     */
    public static final byte[] KEY = "reyun-tcp-key-16".getBytes(Charset.forName("UTF-8"));

    private static AESEncryptor instance;

    /**
     * Shared by all calls; only the Cipher is made fresh each call.
     */
    private final SecureRandom random = new SecureRandom();

    public static synchronized AESEncryptor getInstance() {
        if (instance == null) {
            instance = new AESEncryptor();
        }
        return instance;
    }

    /**
     * A fresh IV makes equal texts encrypt differently. Padding always adds 1 to 16 bytes, so a
     * 16-byte text gives 32 ciphertext bytes and a 48-byte payload. The receiver reads the first
     * 16 bytes as the IV.
     */
    public byte[] encrypt(String text) throws Exception {
        byte[] iv = new byte[16];
        random.nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
        byte[] sealed = cipher.doFinal(text.getBytes("UTF-8"));
        byte[] payload = new byte[iv.length + sealed.length];
        System.arraycopy(iv, 0, payload, 0, iv.length);
        System.arraycopy(sealed, 0, payload, iv.length, sealed.length);
        return payload;
    }
}
