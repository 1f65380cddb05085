/*
 * Builds the purchase event, id 7. It is the only shown event that requires data: the constructor
 * takes a currency and a first item, and isValid checks both with EventValidator. Optional id, in
 * and out strings, an nc flag and further items can be chained on. buildJson writes only the set
 * values. The currency fills two keys of its own, and the items become a JSON array. A validation
 * or JSON failure during building is logged and rethrown.
 */
package jp.co.weltalin.android.mobileinsight.event;

import java.util.List;

import jp.co.weltalin.android.mobileinsight.MICurrency;
import jp.co.weltalin.android.mobileinsight.MobileInsightException;
import jp.co.weltalin.android.mobileinsight.deferredlink.EventValidator;
import jp.co.weltalin.android.mobileinsight.util.BoolFlag;
import jp.co.weltalin.android.mobileinsight.util.Constants;
import jp.co.weltalin.android.mobileinsight.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseEvent extends BaseEvent {

    private NamedValue<BoolFlag> ncFlag = new NamedValue<>("nc", new BoolFlag());
    private NamedValue<MICurrency> currency = new NamedValue<>("currency", null);
    private NamedValue<String> purchaseId = new NamedValue<>("id", Constants.EMPTY);
    private NamedValue<String> purchaseIn = new NamedValue<>("in", Constants.EMPTY);
    private NamedValue<String> purchaseOut = new NamedValue<>("out", Constants.EMPTY);
    private NamedValue<List<EventItem>> items = new NamedValue<>("items", null);

    /**
     * A null item here is ignored by appendToList, which leaves the item list null.
     */
    public PurchaseEvent(MICurrency currency, EventItem item) {
        this.setEventName("purchase");
        this.setEventId(7);

        this.setCurrency(currency);
        this.addItem(item);
    }

    public PurchaseEvent setNcFlag(boolean value) {
        this.ncFlag.setValue(new BoolFlag(value));
        return this;
    }

    public PurchaseEvent setCurrency(MICurrency currency) {
        this.currency.setValue(currency);
        return this;
    }

    public PurchaseEvent setPurchaseId(String purchaseId) {
        this.purchaseId.setValue(purchaseId);
        return this;
    }

    public PurchaseEvent setPurchaseIn(String purchaseIn) {
        this.purchaseIn.setValue(purchaseIn);
        return this;
    }

    public PurchaseEvent setPurchaseOut(String purchaseOut) {
        this.purchaseOut.setValue(purchaseOut);
        return this;
    }

    /**
     * Appends to the same list the constructor started. Each call adds one entry, even for an item
     * already present.
     */
    public PurchaseEvent addItem(EventItem item) {
        items = this.appendToList(items, item);
        return this;
    }

    /**
     * Uses the strict currency check and the item-list check. Either failure is logged and gives
     * false. buildJson does not call this method, so a built object says nothing about whether
     * these checks pass.
     */
    @Override
    boolean isValid() {
        if (EventValidator.isCurrencyInvalidStrict(currency.getValue())) {
            Logger.error("Currency is required in Purchase.");
            return false;
        }
        if (EventValidator.isItemListInvalid(items.getName(), items.getValue())) {
            Logger.error("Items[price, quantity] are required in Purchase.");
            return false;
        }
        return true;
    }

    @Override
    /*package-scope*/ JSONObject buildJson() throws JSONException, MobileInsightException {
        JSONObject json = new JSONObject();
        try {
            // Put values
            putString(json, purchaseIn.getName(), purchaseIn.getValue());
            putString(json, purchaseOut.getName(), purchaseOut.getValue());
            putFlag(json, ncFlag.getName(), ncFlag.getValue());
            // The currency writes MICurrency's two keys, not the currency pair's key.
            putCurrency(json, currency.getValue());
            putItems(json, items.getName(), items.getValue());
            // The purchase id is optional and skipped while it still holds Constants.EMPTY.
            putString(json, purchaseId.getName(), purchaseId.getValue());
        } catch (JSONException e) {
            Logger.error("Failed to add purchase event data because of parse error");
            throw e;
        } catch (MobileInsightException e) {
            Logger.error("Failed to add purchase event data because of validation error");
            throw e;
        }
        return json;
    }
}
