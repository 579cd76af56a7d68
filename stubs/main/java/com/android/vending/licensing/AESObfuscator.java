/*
 * Stand-in for the market licensing library (not served by any registry here): AES obfuscation
 * keyed from a salt, the application id and the device id.
 */
package com.android.vending.licensing;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class AESObfuscator implements Obfuscator {
    private static final String CIPHER = "AES/CBC/PKCS5Padding";
    private static final byte[] IV = new byte[16];
    /** Written before each value, so that text from another key is recognised. */
    private static final String HEADER = "eir.obfuscated|";

    private final SecretKey mKey;

    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
        try {
            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            PBEKeySpec spec = new PBEKeySpec((applicationId + deviceId).toCharArray(), salt, 1024, 256);
            mKey = new SecretKeySpec(factory.generateSecret(spec).getEncoded(), "AES");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public String obfuscate(String original, String key) {
        try {
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.ENCRYPT_MODE, mKey, new IvParameterSpec(IV));
            byte[] data = (HEADER + key + original).getBytes(StandardCharsets.UTF_8);
            return Base64.encodeToString(cipher.doFinal(data), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Failures throw GeneralSecurityException; the library throws ValidationException.
     */
    public String unobfuscate(String obfuscated, String key) throws GeneralSecurityException {
        if (obfuscated == null) {
            return null;
        }
        Cipher cipher = Cipher.getInstance(CIPHER);
        cipher.init(Cipher.DECRYPT_MODE, mKey, new IvParameterSpec(IV));
        byte[] data;
        try {
            data = cipher.doFinal(Base64.decode(obfuscated, Base64.DEFAULT));
        } catch (IllegalArgumentException e) {
            throw new GeneralSecurityException(e);
        }
        String plain = new String(data, StandardCharsets.UTF_8);
        if (!plain.startsWith(HEADER + key)) {
            throw new GeneralSecurityException("Not obfuscated under this key: " + key);
        }
        return plain.substring(HEADER.length() + key.length());
    }
}
