/*
 * Keeps the selected environment name as synchronized static state, which EndpointUrls reads, plus
 * a fixed table mapping each name to its numeric id.
 */
package jp.co.weltalin.android.mobileinsight.settings.endpoint;

import java.util.HashMap;
import java.util.Map;

public class Entrypoint {

    public static final Map<String, Integer> entrypointIds = new HashMap<String, Integer>() {
        {
            put("production", 1);
            put("test", 2);
            put("dev", 3);
            put("sandbox", 4);
        }
    };

    private static String currentEntrypoint = "production";

    /**
     * A null argument falls back to "production". Any name other than the four in entrypointIds
     * throws IllegalArgumentException and leaves the current value unchanged.
     */
    public static synchronized void setEntrypoint(String entrypoint) {
        if (entrypoint == null) {
            setCurrentEntrypoint("production");
        } else if (entrypoint.equals("production")) {
            setCurrentEntrypoint("production");
        } else if (entrypoint.equals("test")) {
            setCurrentEntrypoint("test");
        } else if (entrypoint.equals("dev")) {
            setCurrentEntrypoint("dev");
        } else if (entrypoint.equals("sandbox")) {
            setCurrentEntrypoint("sandbox");
        } else {
            throw new IllegalArgumentException("Invalid entrypoint: " + entrypoint);
        }
    }

    public static synchronized String getEntrypoint() {
        return currentEntrypoint;
    }

    /**
     * Stores the name exactly as given, skipping the checks that setEntrypoint applies.
     */
    public static synchronized void setCurrentEntrypoint(String entrypoint) {
        currentEntrypoint = entrypoint;
    }
}
