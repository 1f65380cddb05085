/*
 * Builds the "view_listing" event (id 2) through chained setters that each return this, then turns
 * the stored fields into a JSONObject in buildJson. Each field is a NamedValue whose name is the
 * JSON key, so the key travels with its value into BaseEvent's put helpers.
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

public class ViewListingEvent extends BaseEvent {

    /**
     * The customer flag starts as a default BoolFlag and the currency as null; if their setters
     * are never called, buildJson passes these defaults to putFlag and putCurrency unchanged.
     */
    private NamedValue<BoolFlag> newCustomer = new NamedValue<BoolFlag>("nc", new BoolFlag());
    private NamedValue<MICurrency> currency = new NamedValue<MICurrency>("currency", null);
    private NamedValue<String> input = new NamedValue<String>("in", Constants.DEFAULT_VALUE);
    private NamedValue<String> output = new NamedValue<String>("out", Constants.DEFAULT_VALUE);
    /**
     * Starts as null and is replaced by the return value of appendToList on each addItem call, so
     * with no items putItems receives null.
     */
    private NamedValue<List<EventItem>> items =
            new NamedValue<List<EventItem>>("items", null);

    public ViewListingEvent()
    {
        setEventName("view_listing");
        setEventId(2);
    }

    public ViewListingEvent setNewCustomer(boolean isNew)
    {
        newCustomer.setValue(new BoolFlag(isNew));
        return this;
    }

    public ViewListingEvent setCurrency(MICurrency currency)
    {
        this.currency.setValue(currency);
        return this;
    }

    public ViewListingEvent setInput(String input)
    {
        this.input.setValue(input);
        return this;
    }

    public ViewListingEvent setOutput(String output)
    {
        this.output.setValue(output);
        return this;
    }

    public ViewListingEvent addItem(EventItem item)
    {
        this.items = appendToList(items, item);
        return this;
    }

    @Override
    JSONObject buildJson() throws JSONException, MobileInsightException {

        JSONObject eventObj = new JSONObject();
        try {
            putString(eventObj, input.getName(), input.getValue());
            putString(eventObj, output.getName(), output.getValue());
            putFlag(eventObj, newCustomer.getName(), newCustomer.getValue());
            // Currency is passed without its NamedValue name, so the key it is written under is
            // chosen by putCurrency.
            putCurrency(eventObj, currency.getValue());
            putItems(eventObj, items.getName(), items.getValue());
        } catch (JSONException e) {
            Logger.error("Failed to View Listening event data because of parse error");
            // Each failure is logged and rethrown unchanged, so callers of EventUtils.toJson still
            // receive the original exception.
            throw e;
        } catch (MobileInsightException e) {
            Logger.error("Failed to add View Listening event data because of validation error");
            throw e;
        }
        return  eventObj;
    }

    @Override
    boolean isValid() {
        return true;
    }
}
