/*
 * Percent-encodes strings for URL queries in UTF-8; for example "a b&c" becomes "a+b%26c", with
 * the space turned into a plus.
 */
package jp.co.weltalin.android.mobileinsight.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Encoder {

    /**
     * URL query encoding in UTF-8.
     */
    public static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }
}
