/*
 * Pairs a digest string with a flag that says whether it was computed; RequestBuilder gives an
 * empty value with the flag false when hashing fails.
 */
package jp.co.weltalin.android.mobileinsight.deferredlink;

/**
 * The digest of a send's payload; disabled when it could not be computed.
 */
public class Digest {
    private final String value;
    private final boolean enabled;

    public Digest(String value, boolean enabled) {
        this.value = value;
        this.enabled = enabled;
    }

    public String getValue() {
        return value;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
