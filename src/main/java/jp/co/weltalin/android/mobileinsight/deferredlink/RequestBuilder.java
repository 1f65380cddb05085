/*
 * Computes the SHA-256 digest of a send's payload and builds its request headers from PostParams.
 */
package jp.co.weltalin.android.mobileinsight.deferredlink;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import jp.co.weltalin.android.mobileinsight.util.Logger;

import org.json.JSONObject;

/**
 * The digest and headers of an event send.
 */
public class RequestBuilder {

    /**
     * SHA-256 of the payload's JSON text, in hex.
     */
    public static Digest createDigest(JSONObject payload) {
        try {
            // The hash covers payload.toString(), so it matches only a body sent as exactly that
            // text.
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(payload.toString().getBytes(StandardCharsets.UTF_8));
            // BigInteger(1, ...) reads the bytes as an unsigned number. %064x pads to 64 hex
            // digits, so a hash starting 0x00 0x0a still reads "000a…".
            return new Digest(String.format("%064x", new BigInteger(1, hash)), true);
        } catch (NoSuchAlgorithmException e) {
            Logger.error("Failed to create digest.", e);
            // On failure the value is empty and the flag is false.
            return new Digest("", false);
        }
    }

    /**
     * Values that are not set are left out.
     */
    public static HashMap<String, String> buildHeaders(PostParams params) {
        HashMap<String, String> headers = new HashMap<String, String>();
        putIfSet(headers, "X-MI-Event-Type", params.getEventType());
        // Unlike the other headers, this one is always present, as "1" or "0".
        headers.put("X-MI-Digest-Enabled", params.getEnabled() ? "1" : "0");
        putIfSet(headers, "X-MI-Device-Id", params.getDeviceId());
        putIfSet(headers, "X-MI-Timestamp", params.getTimestamp());
        putIfSet(headers, "X-MI-App-Id", params.getAppId());
        putIfSet(headers, "X-MI-Sdk-Version", params.getSdkVersion());
        return headers;
    }

    private static void putIfSet(HashMap<String, String> headers, String name, String value) {
        if (value != null) {
            headers.put(name, value);
        }
    }
}
