/*
 * Encrypts data with AES-128 in CBC mode, using a key derived from a string and a fresh random IV
 * for each call.
 */
package jp.co.weltalin.android.mobileinsight.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of the browser-open URL parameters. The AES key is the first 16 bytes of the
 * SHA-256 of the given key, so whoever knows that key can decrypt them. The result is the random
 * IV followed by the AES/CBC cipher text.
 */
public class Cipher {

    /**
     * Returns null when encryption fails.
     */
    public static byte[] encrypt(byte[] data, String key) {
        try {
            // The key string hashes to 32 bytes, of which the first 16 become the AES-128 key.
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
            byte[] iv = new byte[16];
            // A new random IV each call makes the same data encrypt to different bytes every time.
            new SecureRandom().nextBytes(iv);
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(hash, 16), "AES"),
                    new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(data);
            // The result is the 16-byte IV followed by the padded cipher text. For example, 20
            // bytes of data pad to 32, giving 48 bytes in all.
            byte[] result = Arrays.copyOf(iv, iv.length + encrypted.length);
            System.arraycopy(encrypted, 0, result, iv.length, encrypted.length);
            return result;
        } catch (GeneralSecurityException e) {
            Logger.error("Failed to encrypt.", e);
            return null;
        }
    }
}
