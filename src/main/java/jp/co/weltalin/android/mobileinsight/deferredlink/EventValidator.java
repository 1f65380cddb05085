package jp.co.weltalin.android.mobileinsight.deferredlink;

import java.util.Iterator;
import java.util.List;

import jp.co.weltalin.android.mobileinsight.MICurrency;
import jp.co.weltalin.android.mobileinsight.event.EventItem;
import jp.co.weltalin.android.mobileinsight.util.BoolFlag;
import jp.co.weltalin.android.mobileinsight.util.Constants;
import jp.co.weltalin.android.mobileinsight.util.Logger;

/**
 * validation for event data
 */
public class EventValidator {

    /**
     * validation for an event name
     * @param name - event name
     * @return name's validation result
     */
    public static boolean isNameTooLong(String name) {
        // The limit is inclusive: 255 characters pass and 256 fail.
        if (isLongerThan(name, 255)) {
            Logger.error("Failed to add EventData. Name [" + name + "] is too long.");
            return true;
        }
        return false;
    }

    /**
     * validation for a string eventData
     * @param key - eventData's key
     * @param value - eventData's value
     * @return eventData's validation result
     */
    public static boolean isKeyValueInvalid(String key, String value) {
        // The key is checked first (null, or over 63 characters), then the value (over 255
        // characters). The first failure wins.
        if (isKeyInvalid(key)) {
            return true;
        }
        if (isLongerThan(value, 255)) {
            Logger.error("Key [" + key + "]'s Value [" + value + "] is too long.");
            return true;
        }
        return false;
    }

    /**
     * validation for an int eventData
     * @param key - eventData's key
     * @param value - eventData's value
     * @return eventData's validation result
     */
    public static boolean isIntValueInvalid(String key, int value) {
        if (isKeyInvalid(key)) {
            return true;
        }
        // Zero is allowed. Only values below 0 fail.
        if (isNegative(value)) {
            Logger.error("Key [" + key + "]'s Value [" + Integer.toString(value) + "] is a negative number.");
            return true;
        }
        return false;
    }

    /**
     * validation for a boolean eventData
     * @param key - eventData's key
     * @param value - eventData's value
     * @return eventData's validation result
     */
    public static boolean isBooleanValueInvalid(String key, BoolFlag value) {
        if (isKeyInvalid(key)) {
            return true;
        }
        if (!isBinary(value.toInt())) {
            Logger.error("Key [" + key + "]'s Value [" + Integer.toString(value.toInt()) + "] is not 0 or 1.");
            return true;
        }
        return false;
    }

    /**
     * validation for a currency
     * @param currency - monetization's currency
     * @return currency's validation result
     */
    public static boolean isCurrencyInvalid(MICurrency currency) {
        // A flag that is not 0 or 1 falls through to return true without a log. Otherwise the name
        // must be at most 255 characters.
        if (!isBinary(new BoolFlag(currency.isHardCurrency()).toInt())) {
        } else if (!isLongerThan(currency.getName(), 255)) {
            return false;
        } else {
            Logger.error("Currency [" + currency.getName() + "] is too long.");
        }
        return true;
    }

    /**
     * validation for a key and its items
     * @param id - key
     * @param itemList - items
     * @return item's validation result
     */
    public static boolean isItemsInvalid(String id, List<EventItem> itemList) {
        if (isKeyInvalid(id)) {
            return true;
        }
        // At most 10 items are allowed. An empty list passes here, unlike in isItemListInvalid.
        if (itemList.size() > 10) {
            Logger.error("item size [" + Integer.toString(itemList.size()) + "] exceeded.");
            return true;
        }
        for (EventItem item : itemList) {
            if (isItemInvalid(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * validation for an event type and its items, where each item needs price and quantity
     * @param eventType - event type
     * @param itemList - item list
     * @return validation result
     */
    public static boolean isItemListInvalid(String eventType, List<EventItem> itemList) {
        // Checks run in this order: key, null list, empty list, more than 10 items, then each item
        // under the strict rule. The first failure wins.
        if (isKeyInvalid(eventType)) {
            return true;
        }
        if (itemList == null) {
            return true;
        }
        if (itemList.isEmpty()) {
            return true;
        }
        if (itemList.size() > 10) {
            Logger.error("item size [" + Integer.toString(itemList.size()) + "] exceeded.");
            return true;
        }
        for (EventItem item : itemList) {
            if (isItemInvalidStrict(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * validation for a currency that may be null
     * @param currency - monetization's currency
     * @return currency's validation result
     */
    public static boolean isCurrencyInvalidStrict(MICurrency currency) {
        // A null currency is invalid. A name that is the Constants.NULL_VALUE instance (compared
        // by reference) is also invalid. Neither case logs anything.
        if (currency == null) {
        } else if (currency.getName() != Constants.NULL_VALUE) {
            if (!isBinary(new BoolFlag(currency.isHardCurrency()).toInt())) {
            } else if (!isLongerThan(currency.getName(), 255)) {
                return false;
            } else {
                Logger.error("Currency [" + currency.getName() + "] is too long.");
            }
        }
        return true;
    }

    /**
     * A price of -1.0 or a quantity of -1 means "not given" and passes. Any other negative value
     * fails. For example, a price of -1.0 passes and -0.5 fails. An id equal to NULL_VALUE skips
     * the length check.
     */
    private static boolean isItemInvalid(EventItem item) {
        if (item == null) {
            Logger.error("item is null.");
        } else if ((item.getItemId() != Constants.NULL_VALUE) && (isLongerThan(item.getItemId(), 255))) {
            Logger.error("item id [" + item.getItemId() + "] is too long.");
        } else if (Double.compare(item.getPrice(), -1.0) != 0 &&
                (isNegativeValue(item.getPrice()))) {
            Logger.error("item price [" + Double.toString(item.getPrice()) + "] is a negative number.");
        } else if (item.getQuantity() != -1 &&
                (isNegative(item.getQuantity()))) {
            Logger.error("item quantity [" + Integer.toString(item.getQuantity()) + "] is a negative number.");
        } else {
            return false;
        }
        return true;
    }

    /**
     * Strict form: price and quantity must both be given (not -1) and must not be negative. A
     * price of 0 or a quantity of 0 passes.
     */
    private static boolean isItemInvalidStrict(EventItem item) {
        if (item == null) {
            Logger.error("item is null.");
        } else if ((item.getItemId() != Constants.NULL_VALUE) && (isLongerThan(item.getItemId(), 255))) {
            Logger.error("item id [" + item.getItemId() + "] is too long.");
        } else if (Double.compare(item.getPrice(), -1.0) == 0) {
            Logger.error("item price is nothing.");
        } else if (isNegativeValue(item.getPrice())) {
            Logger.error("item price [" + Double.toString(item.getPrice()) + "] is a negative number.");
        } else if (item.getQuantity() == -1) {
            Logger.error("item quantity is nothing.");
        } else if (isNegative(item.getQuantity())) {
            Logger.error("item quantity [" + Integer.toString(item.getQuantity()) + "] is a negative number.");
        } else {
            return false;
        }
        return true;
    }

    /**
     * validation for the key
     * @param key - eventData's key
     * @return key's validation result
     */
    private static boolean isKeyInvalid(String key) {
        // Keys of up to 63 characters pass. 64 characters fail.
        if (key == Constants.NULL_VALUE) {
            Logger.error("Failed to add eventData to EventData. Key [" + key + "] is null.");
        } else if (!isLongerThan(key, 63)) {
            return false;
        } else {
            Logger.error("Failed to add eventData to EventData. Key [" + key + "] is too long.");
        }
        return true;
    }

    /**
     * helper method to validate string length
     * @param value - string value
     * @param maxNum - threshold
     * @return string's validation result
     */
    private static boolean isLongerThan(String value, int maxNum) {
        return (value.length() > maxNum);
    }

    /**
     * helper method to validate negative value
     * @param value - value as int
     * @return value's validation result
     */
    private static boolean isNegative(int value) {
        return value < 0;
    }

    /**
     * helper method to validate negative value
     * @param value - value as double
     * @return value's validation result
     */
    private static boolean isNegativeValue(double value) {
        // Double.compare orders -0.0 below 0, so -0.0 counts as negative. NaN orders above 0, so
        // NaN passes.
        return Double.compare(value, 0) < 0;
    }

    /**
     * helper method to validate 0 or 1 value
     * @param value - value as int
     * @return value's validation result
     */
    private static boolean isBinary(int value) {
        return value == 0 || value == 1;
    }


}
