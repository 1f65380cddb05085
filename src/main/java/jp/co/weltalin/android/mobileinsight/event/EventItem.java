/*
 * Holds one line item for the item-bearing events: an id, a price and a quantity. It turns that
 * item into a JSON object with only the fields that differ from their unset sentinels.
 */
package jp.co.weltalin.android.mobileinsight.event;

import jp.co.weltalin.android.mobileinsight.util.Constants;
import jp.co.weltalin.android.mobileinsight.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class EventItem {

    /**
     * Constants.EMPTY, -1.0 and -1 are the unset sentinels that toJson checks.
     */
    private String itemId = Constants.EMPTY;
    private double price = -1.0;
    private int quantity = -1;

    public EventItem() {
    }

    /**
     * Goes through the setters, so passing a sentinel leaves that field unset.
     */
    public EventItem(String itemId, double price, int quantity) {
        this.setItemId(itemId);
        this.setPrice(price);
        this.setQuantity(quantity);
    }

    public String getItemId() {
        return itemId;
    }

    public double getPrice() {
        return price;
    }

    public int getQuantity() {
        return quantity;
    }

    public EventItem setItemId(String itemId) {
        this.itemId = itemId;
        return this;
    }

    public EventItem setPrice(double price) {
        this.price = price;
        return this;
    }

    public EventItem setQuantity(int quantity) {
        this.quantity = quantity;
        return this;
    }

    /*package-scope*/ JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            if (getItemId() != Constants.EMPTY) {
                json.put("id", getItemId());
            }
            // Double.compare treats exactly -1.0 as unset; a price of 0.0 or -1.5 is still
            // written.
            if (Double.compare(getPrice(), -1.0) != 0) {
                json.put("price", getPrice());
            }
            if (getQuantity() != -1) {
                json.put("quantity", getQuantity());
            }
        } catch (JSONException e) {
            Logger.error("Failed to parse item data.");
            return null;
        }
        return json;
    }

}
