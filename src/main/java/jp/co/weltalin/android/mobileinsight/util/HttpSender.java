/*
 * Adds request headers for a body that is about to be sent: its SHA-256 in hex and, when a user ID
 * is given, that ID URL-encoded through Encoder. The caller's map is changed in place.
 */
package jp.co.weltalin.android.mobileinsight.util;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

/**
 * Puts the digest of the request body into the request headers.
 */
public class HttpSender {

    /**
     * Adds the sending user (URL-encoded, so that any user ID is a valid header value) and the
     * SHA-256 of the body as it is sent (compressed).
     */
    public static void putDigest(String userId, HashMap<String, String> headers, byte[] body) throws IOException {
        try {
            // The signum 1 keeps the BigInteger non-negative, and %064x pads with zeros, so a
            // digest whose first byte is 0x00 still gives 64 hex digits.
            headers.put("X-MI-Body-Digest", String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(body))));
        } catch (NoSuchAlgorithmException e) {
            throw new IOException("SHA-256 is not available", e);
        }
        if (userId != null) {
            headers.put("X-MI-User-Id", Encoder.encode(userId));
        }
    }
}
