package stubs;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for the MobileInsight tracking server, which can't be had here. On a StubServer it
 * answers /v2/tracking/load with the config of stubs/data/tracking.json, answers the first-session
 * URL, and takes event posts on /v2/tracking/event: it un-gzips them, checks the digests and
 * headers against the body (the user ID header is URL-encoded), keeps the received event records, and answers a deferred link
 * registered for the app in the data once per device, else an empty body.
 */
public class TrackingServerStub {
    private final JSONObject data;
    private final List<JSONObject> events = new ArrayList<JSONObject>();
    private final Set<String> linkedDevices = new HashSet<String>();
    private JSONObject lastPayload = new JSONObject();

    public TrackingServerStub(StubServer server) throws IOException {
        try {
            data = new JSONObject(StubServer.readData("tracking.json"));
        } catch (JSONException e) {
            throw new IOException("Bad tracking.json", e);
        }
        server.http().createContext("/v2/tracking/load", this::load);
        server.http().createContext("/v2/tracking/first_session", exchange ->
                StubServer.respond(exchange, 200, data.optJSONObject("first_session").toString()));
        server.http().createContext("/v2/tracking/event", this::event);
    }

    /** The event records received so far, in the order they arrived. */
    public synchronized List<JSONObject> events() {
        return new ArrayList<JSONObject>(events);
    }

    /** The last accepted event post, without its event records. */
    public synchronized JSONObject lastPayload() {
        return lastPayload;
    }

    private void load(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        if (query == null || !query.matches("(.*&)?app_id=[^&]+.*")) {
            StubServer.respond(exchange, 400, "{\"error\":\"app_id is required\"}");
            return;
        }
        StubServer.respond(exchange, 200, data.optJSONObject("config").toString());
    }

    private void event(HttpExchange exchange) throws IOException {
        byte[] body = StubServer.readAll(exchange.getRequestBody());
        String error;
        JSONObject payload = null;
        if (!"POST".equals(exchange.getRequestMethod())
                || !"gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            error = "expected a gzip POST";
        } else {
            String text = new String(StubServer.readAll(new GZIPInputStream(new ByteArrayInputStream(body))),
                    StandardCharsets.UTF_8);
            try {
                payload = new JSONObject(text);
                error = check(exchange, body, text, payload);
            } catch (JSONException e) {
                error = "body is not JSON";
            }
        }
        if (error != null) {
            StubServer.respond(exchange, 400, "{\"error\":\"" + error + "\"}");
            return;
        }
        String link = null;
        synchronized (this) {
            JSONArray records = (JSONArray) payload.remove("events");
            lastPayload = payload;
            for (int i = 0; records != null && i < records.length(); i++) {
                events.add(records.optJSONObject(i));
            }
            String registered = data.optJSONObject("deferred_links").optString(payload.optString("app_id"), null);
            if (registered != null && linkedDevices.add(payload.optString("device_id"))) {
                link = registered;
            }
        }
        StubServer.respond(exchange, 200, link == null ? "" : "{\"deferrer_link\":" + JSONObject.quote(link) + "}");
    }

    /** Returns what is wrong with the request, or null. */
    private static String check(HttpExchange exchange, byte[] body, String text, JSONObject payload) {
        if (!sha256(body).equals(header(exchange, "X-MI-Body-Digest"))) {
            return "body digest mismatch";
        }
        if ("1".equals(header(exchange, "X-MI-Digest-Enabled")) && !sha256(text.getBytes(StandardCharsets.UTF_8)).equals(header(exchange, "X-MI-Digest"))) {
            return "payload digest mismatch";
        }
        String[][] sameValues = {
                {"X-MI-Event-Type", "app_id"}, {"X-MI-User-Id", "user_id"},
                {"X-MI-Device-Id", "device_id"}, {"X-MI-App-Id", "package"}};
        for (String[] pair : sameValues) {
            String value = header(exchange, pair[0]);
            if ("X-MI-User-Id".equals(pair[0]) && value != null) {
                value = URLDecoder.decode(value, StandardCharsets.UTF_8);
            }
            if (!payload.optString(pair[1]).equals(value)) {
                return pair[0] + " does not match " + pair[1];
            }
        }
        return null;
    }

    private static String header(HttpExchange exchange, String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    private static String sha256(byte[] bytes) {
        try {
            return String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(bytes)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
