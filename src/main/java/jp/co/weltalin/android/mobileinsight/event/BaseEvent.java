/*
 * Base class for the tracked events. Each subclass keeps its fields as key/value pairs that start
 * at unset sentinel defaults. Its buildJson passes each pair to the put helpers here. Those
 * helpers skip unset values, ask EventValidator about set ones, and throw MobileInsightException
 * when validation fails. appendToList grows the item list held in a pair, and putItems turns that
 * list into a JSON array of item objects. Each subclass constructor sets eventId and eventName;
 * isValid is a separate check from buildJson and is not called by it.
 */
package jp.co.weltalin.android.mobileinsight.event;

import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.mobileinsight.MICurrency;
import jp.co.weltalin.android.mobileinsight.MobileInsightException;
import jp.co.weltalin.android.mobileinsight.deferredlink.EventValidator;
import jp.co.weltalin.android.mobileinsight.util.BoolFlag;
import jp.co.weltalin.android.mobileinsight.util.Constants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class of tracked events. Subclasses put their set values into a JSON object.
 */
public abstract class BaseEvent {

    /**
     * Zero and an empty name until a subclass constructor replaces them with its own id and name.
     */
    protected int eventId = 0;
    protected String eventName = "";

    public int getEventId() {
        return this.eventId;
    }

    public String getEventName() {
        return this.eventName;
    }

    protected void setEventId(int id) {
        this.eventId = id;
    }

    protected void setEventName(String name) {
        this.eventName = name;
    }

    abstract boolean isValid();

    abstract JSONObject buildJson() throws JSONException, MobileInsightException;

    /**
     * Adds item to the list held in namedItems, creating the list on first use, and returns the
     * same pair so callers can reassign their field. A null pair or a null item leaves everything
     * unchanged, and adding the same item twice stores it twice.
     */
    protected NamedValue appendToList(NamedValue namedItems, EventItem item) {
        if (namedItems == null || item == null) {
            return namedItems;
        }

        // The pair is untyped here, so its value is cast to a list of items.
        List<EventItem> items = (List<EventItem>) namedItems.getValue();
        if (items == null) {
            items = new ArrayList<EventItem>();
        }
        items.add(item);
        namedItems.setValue(items);
        return namedItems;
    }

    protected void putString(JSONObject builder, String key, String value) throws JSONException, MobileInsightException {
        // Null and the Constants.EMPTY placeholder both mean unset, so nothing is written for the
        // key and no validation runs.
        if (value == null || value == Constants.EMPTY) {
            return; // Ignore placeholder and null
        }
        if (EventValidator.isKeyValueInvalid(key, value)) {
            throw new MobileInsightException();
        }
        builder.put(key, value);
    }

    protected void putInt(JSONObject builder, String key, int value) throws JSONException, MobileInsightException {
        // -1 is the unset sentinel of the int fields, so -1 itself can never be sent; any other
        // value, 0 included, goes through validation.
        if (value == -1) {
            return; // Ignore undefined
        }
        if (EventValidator.isIntValueInvalid(key, value)) {
            throw new MobileInsightException();
        }
        builder.put(key, value);
    }

    protected void putFlag(JSONObject builder, String key, BoolFlag value) throws JSONException, MobileInsightException {
        // A null flag, or a flag whose toInt is -1, counts as unset.
        if (value == null || value.toInt() == -1) {
            return; // Ignore undefined
        }
        if (EventValidator.isBooleanValueInvalid(key, value)) {
            throw new MobileInsightException();
        }
        // The flag is stored as its int form, not as a JSON boolean.
        builder.put(key, value.toInt());
    }

    /**
     * One currency fills two fixed keys, its name and its soft-currency flag as an int, whatever
     * key the caller's pair holds.
     */
    protected void putCurrency(JSONObject builder, MICurrency currency) throws JSONException, MobileInsightException {
        if (currency == null || currency.getName() == Constants.EMPTY) {
            return; // Ignore undefined
        }
        if (EventValidator.isCurrencyInvalid(currency)) {
            throw new MobileInsightException();
        }
        builder.put(MICurrency.CURRENCY, currency.getName());
        builder.put(MICurrency.IS_SOFT_CURRENCY, new BoolFlag(currency.isSoftCurrency()).toInt());
    }

    protected void putItems(JSONObject builder, String key, List<EventItem> items) throws JSONException, MobileInsightException {
        // An empty list is treated like no list, so no empty array is ever written.
        if (items == null || items.isEmpty()) {
            return; // Ignore undefined
        }
        if (EventValidator.isItemsInvalid(key, items)) {
            throw new MobileInsightException();
        }
        JSONArray array = new JSONArray();
        // An item whose toJson returns null is left out, so the array can be shorter than the
        // list.
        for (EventItem item : items) {
            JSONObject json = item.toJson();
            if (json != null) {
                array.put(json);
            }
        }
        builder.put(key, array);
    }

}
