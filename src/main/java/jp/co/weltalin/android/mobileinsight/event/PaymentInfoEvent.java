/*
 * Builds the payment_info event, id 8. It carries in and out strings, an nc flag, an optional
 * currency and a growing list of items. Setters and addItem fill the pairs. buildJson then writes
 * each set value through the BaseEvent helpers, so an unset currency or an empty item list adds no
 * keys. Any validation or JSON failure is logged and rethrown.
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

public class PaymentInfoEvent extends BaseEvent {

    private NamedValue<BoolFlag> ncFlag = new NamedValue<>("nc", new BoolFlag());
    /**
     * Both start as null. putCurrency and putItems skip null, so an event with neither set still
     * builds.
     */
    private NamedValue<MICurrency> currency = new NamedValue<>("currency", null);
    private NamedValue<String> paymentIn = new NamedValue<>("in", Constants.EMPTY);
    private NamedValue<String> paymentOut = new NamedValue<>("out", Constants.EMPTY);
    private NamedValue<List<EventItem>> items = new NamedValue<>("items", null);

    public PaymentInfoEvent() {
        this.setEventName("payment_info");
        this.setEventId(8);
    }

    public PaymentInfoEvent setNcFlag(boolean value) {
        this.ncFlag.setValue(new BoolFlag(value));
        return this;
    }

    public PaymentInfoEvent setCurrency(MICurrency currency) {
        this.currency.setValue(currency);
        return this;
    }

    public PaymentInfoEvent setPaymentIn(String paymentIn) {
        this.paymentIn.setValue(paymentIn);
        return this;
    }

    public PaymentInfoEvent setPaymentOut(String paymentOut) {
        this.paymentOut.setValue(paymentOut);
        return this;
    }

    /**
     * Reassigns the pair returned by appendToList, which is the same object. A null item is
     * ignored, and repeated calls append entries in call order, duplicates included.
     */
    public PaymentInfoEvent addItem(EventItem item) {
        items = this.appendToList(items, item);
        return this;
    }

    /**
     * Currency and items are optional for this event, so it always reports valid.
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
            putString(json, paymentIn.getName(), paymentIn.getValue());
            putString(json, paymentOut.getName(), paymentOut.getValue());
            putFlag(json, ncFlag.getName(), ncFlag.getValue());
            // The currency writes its own two keys from MICurrency instead of the currency pair's
            // key.
            putCurrency(json, currency.getValue());
            // Each item becomes an object in a JSON array under items. Items whose conversion
            // fails are dropped.
            putItems(json, items.getName(), items.getValue());
        } catch (JSONException e) {
            Logger.error("Failed to add PaymentInfo event data because of parse error");
            throw e;
        } catch (MobileInsightException e) {
            Logger.error("Failed to add PaymentInfo event data because of validation error");
            throw e;
        }
        return json;
    }
}
