/*
 * Builds the JSON body of an event send in two steps. build gathers the app, device and SDK
 * identity, the attribution values saved in PreferenceStore and the user data saved in
 * UserDataStore. putEventLogs then adds the stored records under "events". Any JSON error is
 * rethrown as MobileInsightException.
 */
package jp.co.weltalin.android.mobileinsight.deferredlink;

import android.content.Context;
import android.os.Build;

import jp.co.weltalin.android.mobileinsight.MIUserData;
import jp.co.weltalin.android.mobileinsight.MobileInsightException;
import jp.co.weltalin.android.mobileinsight.settings.preference.PreferenceStore;
import jp.co.weltalin.android.mobileinsight.util.DeviceInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the body of an event send: who sends (app, user, device), what the SDK stored for sending,
 * and the event records.
 */
public class EventPayloadBuilder {

    public static JSONObject build(Context context, String appId, String userId) throws MobileInsightException {
        try {
            JSONObject payload = new JSONObject();
            payload.put("app_id", appId);
            payload.put("user_id", userId);
            // The device and package IDs come from SessionManager and are null when it has no
            // instance. org.json removes a key whose value is null, so such keys, and preference
            // values never saved, are absent from the payload rather than null.
            payload.put("device_id", DeviceInfo.getDeviceId());
            payload.put("package", DeviceInfo.getAppId());
            payload.put("app_version", DeviceInfo.getAppVersion(context));
            payload.put("os", "android");
            payload.put("os_version", Build.VERSION.RELEASE);
            payload.put("sdk_version", "3.7.5");
            payload.put("temporary_uuid", PreferenceStore.getTemporaryUuid(context));
            payload.put("track_id", PreferenceStore.getTrackId(context));
            payload.put("gclid", PreferenceStore.getGclId(context));
            payload.put("referrer", PreferenceStore.getReferrer(context));

            // User data is read again from its preferences on every build, so a change saved with
            // setUserData shows up in the next payload.
            MIUserData userData = UserDataStore.getInstance(context).getUserData();
            JSONObject user = new JSONObject();
            user.put("id", userData.getId());
            user.put("gender", userData.getGender());
            user.put("birth", userData.getBirth());
            user.put("attribute", userData.getAttribute());
            // The attributes are copied into their own JSONObject nested under
            // user_data.attributes.
            user.put("attributes", new JSONObject(userData.getAttributes()));
            payload.put("user_data", user);
            return payload;
        } catch (JSONException e) {
            throw new MobileInsightException("Failed to build payload", e);
        }
    }

    public static void putEventLogs(JSONObject payload, String eventLogJson) throws MobileInsightException {
        try {
            // The text must parse as a JSON array; anything else throws. An existing "events" key
            // is replaced.
            payload.put("events", new JSONArray(eventLogJson));
        } catch (JSONException e) {
            throw new MobileInsightException("Failed to put event logs", e);
        }
    }
}
