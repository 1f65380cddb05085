/*
 * Reads the deferred deep link string from a server response object under the "deferrer_link" key.
 */
package jp.co.weltalin.android.mobileinsight.deferredlink;

import org.json.JSONException;
import org.json.JSONObject;

import jp.co.weltalin.android.mobileinsight.util.JsonUtils;

public class DeferredLinkParser {

    public static String getDeferredLink(JSONObject json) throws JSONException {
        return JsonUtils.getString(json, "deferrer_link");
    }

}
