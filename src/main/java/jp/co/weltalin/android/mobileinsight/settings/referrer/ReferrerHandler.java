/*
 * Saves the install referrer from a referrer broadcast so later event payloads can send it.
 */
package jp.co.weltalin.android.mobileinsight.settings.referrer;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import jp.co.weltalin.android.mobileinsight.settings.preference.PreferenceStore;
import jp.co.weltalin.android.mobileinsight.util.Logger;

/**
 * Stores the install referrer carried by the referrer broadcast.
 */
public class ReferrerHandler {

    public static void handle(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        // A missing or empty extra saves nothing and keeps the referrer saved earlier; each
        // non-empty one replaces it.
        if (TextUtils.isEmpty(referrer)) {
            Logger.debug("No referrer in the broadcast");
            return;
        }
        Logger.debug("referrer: " + referrer);
        PreferenceStore.saveReferrer(context, referrer);
    }
}
