/*
 * Saves MIUserData in its own SharedPreferences file. Each scalar field is a separate entry and
 * the attributes are one JSON object string. getUserData rebuilds a fresh MIUserData from those
 * entries. setUserData writes every field in a single edit.
 */
package jp.co.weltalin.android.mobileinsight.deferredlink;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Iterator;

import jp.co.weltalin.android.mobileinsight.MIUserData;
import jp.co.weltalin.android.mobileinsight.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the user data across restarts. getUserData returns a copy: changes are kept only once
 * they are handed back to setUserData.
 */
public class UserDataStore {
    private static final String NAME = "jp.co.weltalin.android.mobileinsight.userdata";

    private final SharedPreferences preferences;

    private UserDataStore(Context context) {
        this.preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static UserDataStore getInstance(Context context) {
        // Each call makes a new instance, but all of them use the same file, so no state lives in
        // the object.
        return new UserDataStore(context);
    }

    public MIUserData getUserData() {
        MIUserData userData = new MIUserData();
        // Missing entries give defaults: an empty id, unknown gender, birth 0, an empty attribute
        // and no attributes.
        userData.setId(preferences.getString("id", ""));
        userData.setGender(preferences.getInt("gender", MIUserData.GENDER_UNKNOWN));
        userData.setBirth(preferences.getInt("birth", 0));
        userData.setAttribute(preferences.getString("attribute", ""));
        try {
            JSONObject attributes = new JSONObject(preferences.getString("attributes", "{}"));
            for (Iterator<String> keys = attributes.keys(); keys.hasNext(); ) {
                String key = keys.next();
                userData.setAttributes(key, attributes.getString(key));
            }
        } catch (JSONException e) {
            Logger.error("Failed to read user attributes.", e);
        }
        return userData;
    }

    public void setUserData(MIUserData userData) {
        String birth = userData.getBirth();
        preferences.edit()
                .putString("id", userData.getId())
                .putInt("gender", userData.getGender())
                .putInt("birth", TextUtils.isEmpty(birth) ? 0 : Integer.parseInt(birth))
                .putString("attribute", userData.getAttribute())
                .putString("attributes", new JSONObject(userData.getAttributes()).toString())
                .apply();
    }

    public void clearUserData() {
        // Removes every entry, so the next getUserData returns only defaults.
        preferences.edit().clear().apply();
    }
}
