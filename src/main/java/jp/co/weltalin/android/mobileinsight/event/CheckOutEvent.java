/*
 * Models the "check_out" event (id 6) with the same fields and JSON layout as the add-cart event:
 * chained setters fill named values, and buildJson writes in, out, nc, currency and items through
 * BaseEvent's helpers. in and out default to Constants.DEFAULT_VALUE, newCustomer to a default
 * BoolFlag, and currency and items stay null until set.
 */
package jp.co.weltalin.android.mobileinsight.event;

import java.util.List;

import jp.co.weltalin.android.mobileinsight.MICurrency;
import jp.co.weltalin.android.mobileinsight.MobileInsightException;
import jp.co.weltalin.android.mobileinsight.util.BoolFlag;
import jp.co.weltalin.android.mobileinsight.util.Constants;
import jp.co.weltalin.android.mobileinsight.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Check out event model class.
 */
public class CheckOutEvent extends BaseEvent {

    /**
     * Starts as a default BoolFlag, so putFlag receives a value even when setNewCustomer is never
     * called.
     */
    private NamedValue<BoolFlag> newCustomer = new NamedValue<>("nc", new BoolFlag());
    private NamedValue<MICurrency> currency = new NamedValue<>("currency", null);
    private NamedValue<String> in = new NamedValue<>("in", Constants.DEFAULT_VALUE);
    private NamedValue<String> out = new NamedValue<>("out", Constants.DEFAULT_VALUE);
    /**
     * Null until the first addItem; appendToList returns the holder to keep.
     */
    private NamedValue<List<EventItem>> items = new NamedValue<>("items", null);

    public CheckOutEvent() {
        setEventName("check_out");
        setEventId(6);
    }

    /**
     * Flag denote `new customer` or `existing customer`.
     */
    public CheckOutEvent setNewCustomer(boolean flag) {
        this.newCustomer.setValue(new BoolFlag(flag));
        return this;
    }

    public CheckOutEvent setCurrency(MICurrency value) {
        this.currency.setValue(value);
        return this;
    }

    /**
     * Entrance code.
     */
    public CheckOutEvent setIn(String value) {
        this.in.setValue(value);
        return this;
    }

    /**
     * Exit code.
     */
    public CheckOutEvent setOut(String value) {
        this.out.setValue(value);
        return this;
    }

    /**
     * Event item.
     *
     * @see EventItem
     */
    public CheckOutEvent addItem(EventItem value) {
        // The result is reassigned because appendToList returns the holder rather than changing
        // this.items in place.
        this.items = appendToList(this.items, value);
        return this;
    }

    @Override
    JSONObject buildJson() throws JSONException, MobileInsightException {
        JSONObject json = new JSONObject();
        try {
            putString(json, this.in.getName(), this.in.getValue());
            putString(json, this.out.getName(), this.out.getValue());
            putFlag(json, this.newCustomer.getName(), this.newCustomer.getValue());
            // putCurrency receives only the value, which may be null, and no key name.
            putCurrency(json, this.currency.getValue());
            putItems(json, this.items.getName(), this.items.getValue());
        } catch (JSONException e) {
            Logger.error("Failed to add CheckOut event data because of parse error");
            throw e;
        } catch (MobileInsightException e) {
            Logger.error("Failed to add CheckOut event data because of validation error");
            throw e;
        }
        return json;
    }

    @Override
    boolean isValid() {
        // Always true: no field is required for this event.
        return true;
    }
}
