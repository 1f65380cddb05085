/*
 * Signs a string with a string key using HMAC-SHA256, taking both as UTF-8 bytes, and returns 64
 * lowercase hex digits.
 */
package jp.co.weltalin.android.mobileinsight.util;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Signer {

    /**
     * HMAC-SHA256 of the data with the key, in hex; null when signing fails.
     */
    public static String sign(String data, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            // The 32-byte MAC becomes a non-negative BigInteger, and %064x puts back the leading
            // zeros that BigInteger drops.
            return String.format("%064x", new BigInteger(1, mac.doFinal(data.getBytes(StandardCharsets.UTF_8))));
        } catch (GeneralSecurityException e) {
            Logger.error("Failed to sign.", e);
            return null;
        }
    }
}
