/*
 * Gzip-compresses a string's UTF-8 bytes in memory.
 */
package jp.co.weltalin.android.mobileinsight.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

public class GzipUtils {

    public static byte[] compress(String text) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(text.getBytes(StandardCharsets.UTF_8));
        }
        // The try block has closed the gzip stream by here, and closing writes its trailer;
        // reading the buffer earlier would give an incomplete stream.
        return out.toByteArray();
    }
}
