/*
 * Builds the view_basket event, id 5. It carries in and out strings, an nc flag, an optional
 * currency and a list of items. Setters and addItem fill the pairs. buildJson then hands each one
 * to the BaseEvent helpers, which skip unset values, validate the rest and throw on failure. Here
 * the failure is logged and rethrown.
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

public class ViewBasketEvent extends BaseEvent {

    private NamedValue<BoolFlag> ncFlag = new NamedValue<>("nc", new BoolFlag());
    /**
     * Both start as null, and putCurrency and putItems skip null, so an event with neither set
     * still builds.
     */
    private NamedValue<MICurrency> currency = new NamedValue<>("currency", null);
    private NamedValue<String> basketIn = new NamedValue<>("in", Constants.EMPTY);
    private NamedValue<String> basketOut = new NamedValue<>("out", Constants.EMPTY);
    private NamedValue<List<EventItem>> items = new NamedValue<>("items", null);

    public ViewBasketEvent() {
        this.setEventName("view_basket");
        this.setEventId(5);
    }

    public ViewBasketEvent setNcFlag(boolean value) {
        this.ncFlag.setValue(new BoolFlag(value));
        return this;
    }

    public ViewBasketEvent setCurrency(MICurrency currency) {
        this.currency.setValue(currency);
        return this;
    }

    public ViewBasketEvent setBasketIn(String basketIn) {
        this.basketIn.setValue(basketIn);
        return this;
    }

    public ViewBasketEvent setBasketOut(String basketOut) {
        this.basketOut.setValue(basketOut);
        return this;
    }

    /**
     * Keeps the pair returned by appendToList. A null item is ignored, and each call adds one more
     * entry, duplicates included.
     */
    public ViewBasketEvent addItem(EventItem item) {
        items = this.appendToList(items, item);
        return this;
    }

    /**
     * Currency and items are optional here, unlike in the purchase event, so it always reports
     * valid.
     */
    @Override
    boolean isValid() {
        return true;
    }

    @Override
    /*package-scope*/ JSONObject buildJson() throws JSONException, MobileInsightException {
        JSONObject json = new JSONObject();
        try {
            // Put values
            putString(json, basketIn.getName(), basketIn.getValue());
            putString(json, basketOut.getName(), basketOut.getValue());
            putFlag(json, ncFlag.getName(), ncFlag.getValue());
            // The currency fills MICurrency's two keys itself, not the currency pair's key.
            putCurrency(json, currency.getValue());
            // Items become a JSON array under items. An empty or null list adds nothing, and items
            // whose conversion fails are dropped.
            putItems(json, items.getName(), items.getValue());
        } catch (JSONException e) {
            Logger.error("Failed to add ViewBasket event data because of parse error");
            throw e;
        } catch (MobileInsightException e) {
            Logger.error("Failed to add ViewBasket event data because of validation error");
            throw e;
        }
        return json;
    }
}
