package jp.co.weltalin.android.mobileinsight;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jp.co.weltalin.android.mobileinsight.util.Logger;
import jp.co.weltalin.android.mobileinsight.util.StringUtils;

/**
 * Holds user ID, gender, birth and user defined values.
 */
public class MIUserData {
    /**
     * Gender codes. setGender does not check the range, so any other int is stored as given and
     * logged as ERROR.
     */
    public static final int GENDER_MALE = 0;
    public static final int GENDER_FEMALE = 1;
    public static final int GENDER_UNKNOWN = 2;
    private String mUserId;
    private int mGender;
    private int mBirth;
    private String mAttribute;
    /**
     * ConcurrentHashMap rejects null keys and values, which is why setAttributes returns early on
     * null.
     */
    private ConcurrentHashMap<String, String> mAttributes;

    public MIUserData() {
        init();
    }

    /**
     * Resets every field to its unset value. A new map replaces the old one, so a map returned
     * earlier by getAttributes() keeps its old entries.
     */
    public void init() {
        mUserId = "";
        mGender = GENDER_UNKNOWN;
        mBirth = 0;
        mAttribute = "";
        mAttributes = new ConcurrentHashMap<String, String>();
    }

    public String getId() {
        return mUserId;
    }

    /**
     * User ID
     *
     * @param id user ID
     */
    public void setId(String id) {
        mUserId = id;
        Logger.debug("Add customerId: [" + mUserId + "]");
    }

    /**
     * User gender
     *
     * @return the gender value as set, where
     * 0 = male,
     * 1 = female
     * 2 = unknown
     */
    public int getGender() {
        return mGender;
    }

    /**
     * User gender
     *
     * @param gender one of GENDER_MALE, GENDER_FEMALE or GENDER_UNKNOWN.
     */
    public void setGender(int gender) {
        mGender = gender;
        Logger.debug("Add gender: [" + convertGenderToString(mGender) + "]");
    }

    /**
     * User birth
     *
     * @return the birth year formatted as "yyyy", or an empty String if it is not set.
     */
    public String getBirth() {
        return formatBirth(mBirth);
    }

    /**
     * User birth
     *
     * @param birth birth year. Values below 1 are stored as 0 (not set).
     */
    public void setBirth(int birth) {
        // Example: 0 or -5 is stored as 0, which getBirth() renders as an empty string.
        mBirth = birth < 1 ? 0 : birth;
        Logger.debug("Add birth: [" + mBirth + "]");
    }

    /**
     * All of user defined parameters
     *
     * @return A ConcurrentHashMap including all of user defined parameters
     */
    public Map<String, String> getAttributes() {
        // Returns the live map, not a copy. Writes made through it skip the capacity check and
        // sanitizing in setAttributes.
        return mAttributes;
    }

    /**
     * User defined parameter
     * Nothing is set when the attributes are full or the key or value is null.
     *
     * @param key   user defined key
     * @param value user defined value
     */
    public void setAttributes(String key, String value) {
        // Capacity is checked before anything else, so once the map is full even an update to an
        // existing key is refused.
        if (StringUtils.isAttributesFull(mAttributes.size())) {
            Logger.warn("User attributes is full.");
            return;
        }

        if (key == null || value == null) {
            Logger.warn("key or value is null on User attributes.");
            return;
        }

        // The entry is stored under the sanitized key. deleteAttributes removes by the key exactly
        // as given.
        String safeKey = StringUtils.sanitizeKey(key);
        String safeValue = StringUtils.sanitizeValue(value);
        mAttributes.put(safeKey, safeValue);
        Logger.debug("Add mAttributes: [" + mAttributes + "]");
    }

    public void deleteAttributes(String key) {
        // A null key throws NullPointerException from ConcurrentHashMap.
        mAttributes.remove(key);
    }

    /**
     * @deprecated Use setAttributes(key, value).
     * @return user Attribute
     */
    @Deprecated
    public String getAttribute() {
        return mAttribute;
    }

    /**
     * @param attrib user Attribute
     * @deprecated Use setAttributes(key, value).
     */
    @Deprecated
    public void setAttribute(String attrib) {
        mAttribute = attrib;
        Logger.debug("Add attribute: [" + mAttribute + "]");
    }

    private String convertGenderToString(int value) {
        // Used only for the debug log. Any code outside 0 to 2 gives ERROR.
        String genderString = "ERROR";
        switch (value) {
            case GENDER_MALE:
                genderString = "MALE";
                break;
            case GENDER_FEMALE:
                genderString = "FEMALE";
                break;
            case GENDER_UNKNOWN:
                genderString = "UNKNOWN";
                break;
            default:
                genderString = "ERROR";
                break;
        }
        return genderString;
    }

    private String formatBirth(int birth) {
        if (birth < 1) {
            return "";
        }

        Calendar calendar = Calendar.getInstance();

        // clear() drops the current time, so only the year set below shapes the result.
        calendar.clear();
        // Calendar months are zero-based, so 1 is February. Only the year is formatted, so month
        // and day have no effect. Example: 1985 gives "1985" and 987 gives "0987".
        calendar.set(birth, 1, 1);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy");

        return sdf.format(calendar.getTime());
    }
}
