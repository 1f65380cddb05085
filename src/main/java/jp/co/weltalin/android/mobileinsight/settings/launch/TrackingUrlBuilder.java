/*
 * Builds a tracking URL from baseUrl plus encrypted, Base64 and encoded forms of the advertising
 * id and the stored tracking token, using token as the key. When data is present, it is appended
 * together with a signature.
 */
package jp.co.weltalin.android.mobileinsight.settings.launch;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import jp.co.weltalin.android.mobileinsight.settings.preference.PreferenceStore;
import jp.co.weltalin.android.mobileinsight.util.AdvertisingIdHelper;
import jp.co.weltalin.android.mobileinsight.util.Cipher;
import jp.co.weltalin.android.mobileinsight.util.Encoder;
import jp.co.weltalin.android.mobileinsight.util.Signer;

public class TrackingUrlBuilder {

    public static String buildSignedUrl(Context context, String baseUrl, String token, String data) {
        StringBuilder url = new StringBuilder();

        String i = Encoder.encode(Base64.encodeToString(Cipher.encrypt(AdvertisingIdHelper.getAdvertisingId(context).getBytes(), token), Base64.NO_WRAP));
        url.append(baseUrl);
        // Appended straight after baseUrl with no key or separator, so baseUrl must already end
        // with whatever should come before this value.
        url.append(i);

        String t = Encoder.encode(Base64.encodeToString(Cipher.encrypt(PreferenceStore.getTrackingToken(context).getBytes(), token), Base64.NO_WRAP));
        url.append("&t=").append(t);

        // encodeDataParam returns either both "&d=" and "&ds=" or an empty string, so data and its
        // signature are never added one without the other. The signature covers the raw data, not
        // its encoded form.
        if (!TextUtils.isEmpty(data)) {
            url.append(encodeDataParam(data, token));
        }
        return url.toString();
    }

    private static String encodeDataParam(String data, String token) {
        String d = Encoder.encode(data);
        if (TextUtils.isEmpty(d)) {
            return "";
        }

        String s = Signer.sign(data, token);
        if (TextUtils.isEmpty(s)) {
            return "";
        }

        StringBuilder dataPart = new StringBuilder();
        dataPart.append("&d=").append(d);
        dataPart.append("&ds=").append(s);

        return dataPart.toString();
    }

}
