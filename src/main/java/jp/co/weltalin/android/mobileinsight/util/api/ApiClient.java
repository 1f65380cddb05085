/*
 * Runs blocking HTTP requests through HttpURLConnection, so callers must stay off the main thread.
 * post sends a prebuilt body to the event URL from EndpointUrls, and get fetches any URL. Both go
 * through open, which sets 10-second connect and read timeouts, and through read, which turns a
 * non-2xx status into an ApiException and otherwise returns the whole body as UTF-8 text.
 */
package jp.co.weltalin.android.mobileinsight.util.api;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import jp.co.weltalin.android.mobileinsight.settings.endpoint.EndpointUrls;

/**
 * HTTP requests to the tracking server.
 */
public class ApiClient {
    private static final int TIMEOUT_MSEC = 10000;

    /**
     * Posts the gzip-compressed event data to the event URL with the given headers and the digest
     * of the uncompressed payload.
     */
    public static ApiResponse post(String digest, byte[] data, Map<String, String> headers) throws ApiException {
        // Read once, so the request and the error message name the same URL.
        String url = EndpointUrls.getEventUrl();
        try {
            HttpURLConnection connection = open(url);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Content-Encoding", "gzip");
            connection.setRequestProperty("X-MI-Digest", digest);
            // Caller headers are set last, so one with the same name as a header set above
            // replaces it.
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            // Sends a Content-Length of exactly data.length and streams the body without buffering
            // it; this call must come before getOutputStream.
            connection.setFixedLengthStreamingMode(data.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(data);
            }
            return read(url, connection);
        } catch (IOException e) {
            throw new ApiException("Failed to post to " + url, e);
        }
    }

    public static ApiResponse get(String url) throws ApiException {
        try {
            return read(url, open(url));
        } catch (IOException e) {
            throw new ApiException("Failed to get " + url, e);
        }
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MSEC);
        connection.setReadTimeout(TIMEOUT_MSEC);
        return connection;
    }

    private static ApiResponse read(String url, HttpURLConnection connection) throws IOException, ApiException {
        try {
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                // Thrown outside the caller's IOException catch, so it reaches the caller as it
                // is, with no cause; for example, a 404 gives "HTTP 404 from " followed by the
                // URL.
                throw new ApiException("HTTP " + code + " from " + url, null);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            return new ApiResponse(new String(body.toByteArray(), StandardCharsets.UTF_8));
        } finally {
            // Runs both on success and on every failure, so the connection is released even when
            // the status check throws.
            connection.disconnect();
        }
    }
}
