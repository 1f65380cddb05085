package jp.co.weltalin.android.mobileinsight;

import jp.co.weltalin.android.mobileinsight.util.Constants;

/**
 * MICurrency class
 * <p/>
 * Handles a currency type.
 */
public class MICurrency {
    /**
     * The predefined currencies are all hard and each is one shared instance. Use soft(name) for a
     * soft currency.
     */
    public static final MICurrency CNY = new MICurrency("CNY", true);
    public static final MICurrency EUR = new MICurrency("EUR", true);
    public static final MICurrency GBP = new MICurrency("GBP", true);
    public static final MICurrency IDR = new MICurrency("IDR", true);
    public static final MICurrency JPY = new MICurrency("JPY", true);
    public static final MICurrency KRW = new MICurrency("KRW", true);
    public static final MICurrency SGD = new MICurrency("SGD", true);
    public static final MICurrency USD = new MICurrency("USD", true);
    public static final String CURRENCY = "currency";
    public static final String IS_SOFT_CURRENCY = "is_soft_currency";
    /**
     * These initial values are always overwritten by the constructor, so every instance holds the
     * name and hardness it was created with.
     */
    private String mCurrencyName = Constants.DEFAULT_CURRENCY_NAME;
    private boolean mIsHardCurrency = true;

    /**
     * Private, so instances come only from the constants above and from hard() or soft().
     */
    private MICurrency(String name, boolean isHard) {
        mCurrencyName = name;
        mIsHardCurrency = isHard;
    }

    /**
     * Creates a hard currency.
     *
     * @param name The currency name
     * @return Instance of MICurrency
     */
    public static MICurrency hard(String name) {
        // Each call returns a new instance. Equality is by reference, so compare currencies with
        // getName().
        return new MICurrency(name, true);
    }

    /**
     * Creates a soft currency.
     *
     * @param name The currency name
     * @return Instance of MICurrency
     */
    public static MICurrency soft(String name) {
        return new MICurrency(name, false);
    }

    /**
     * Gets a currency name.
     *
     * @return The currency name
     */
    public String getName() {
        return mCurrencyName;
    }

    /**
     * Get whether this currency is hard.
     *
     * @return true if this currency is hard; false otherwise.
     */
    public boolean isHardCurrency() {
        return mIsHardCurrency;
    }

    /**
     * Get whether this currency is soft.
     *
     * @return true if this currency is soft; false otherwise.
     */
    public boolean isSoftCurrency() {
        // Soft is exactly the negation of hard; there is no third state.
        return !mIsHardCurrency;
    }
}
