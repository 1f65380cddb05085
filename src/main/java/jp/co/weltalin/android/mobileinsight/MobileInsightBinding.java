package jp.co.weltalin.android.mobileinsight;

import android.content.Context;

import jp.co.weltalin.android.mobileinsight.deferredlink.UserDataStore;
import jp.co.weltalin.android.mobileinsight.event.AddCartEvent;
import jp.co.weltalin.android.mobileinsight.event.AddFavoriteEvent;
import jp.co.weltalin.android.mobileinsight.event.CheckOutEvent;
import jp.co.weltalin.android.mobileinsight.event.CustomEvent1;
import jp.co.weltalin.android.mobileinsight.event.CustomEvent2;
import jp.co.weltalin.android.mobileinsight.event.CustomEvent3;
import jp.co.weltalin.android.mobileinsight.event.DeepLinkEvent;
import jp.co.weltalin.android.mobileinsight.event.EndLevelEvent;
import jp.co.weltalin.android.mobileinsight.event.EventItem;
import jp.co.weltalin.android.mobileinsight.event.BaseEvent;
import jp.co.weltalin.android.mobileinsight.event.InviteEvent;
import jp.co.weltalin.android.mobileinsight.event.LoginEvent;
import jp.co.weltalin.android.mobileinsight.event.PaymentInfoEvent;
import jp.co.weltalin.android.mobileinsight.event.PurchaseEvent;
import jp.co.weltalin.android.mobileinsight.event.ReviewEvent;
import jp.co.weltalin.android.mobileinsight.event.SearchEvent;
import jp.co.weltalin.android.mobileinsight.event.ShareEvent;
import jp.co.weltalin.android.mobileinsight.event.SignUpEvent;
import jp.co.weltalin.android.mobileinsight.event.StartLevelEvent;
import jp.co.weltalin.android.mobileinsight.event.StartSessionEvent;
import jp.co.weltalin.android.mobileinsight.event.TutorialEvent;
import jp.co.weltalin.android.mobileinsight.event.ViewBasketEvent;
import jp.co.weltalin.android.mobileinsight.event.ViewListingEvent;
import jp.co.weltalin.android.mobileinsight.event.ViewProductEvent;

/**
 * MobileInsightBinding class
 *
 * This is deprecated class.
 * You should use {@code MobileInsight} class instead.
 */
@Deprecated
public class MobileInsightBinding {

    /**
     * Adds a start session event.
     * This is deprecated.
     *
     * @param context Context
     */
    public static void addStartSessionEvent(Context context) {
        // Every method in this class sends through MobileInsight.addEvent(context, event), the
        // deprecated context-taking path, never through addEvent(event).
        BaseEvent event = new StartSessionEvent();
        MobileInsight.addEvent(context, event);
    }

    /**
     * Adds a view listing event.
     *
     * @deprecated This has been deprecated.
     * You should use {@code addEvent(event)} method which does not include Context as an argument.
     */
    public static void addViewListingEvent(
            Context context,
            boolean newCustomer,
            String currencyName,
            boolean isHardCurrency,
            String products,
            String finds,
            String itemName,
            double price,
            int quantity
    ) {
        // These helpers send exactly one item, built from itemName, price and quantity. Use the
        // event builder directly to send more than one.
        ViewListingEvent event = new ViewListingEvent();
        // products becomes the input value and finds the output value.
        event.setNewCustomer(newCustomer)
                .setCurrency(createCurrency(currencyName, isHardCurrency))
                .setInput(products)
                .setOutput(finds)
                .addItem(createEventItem(itemName, price, quantity));
        MobileInsight.addEvent(context, event);
    }

    /**
     * Adds a view product event.
     *
     * @deprecated This has been deprecated.
     * You should use {@code addEvent(event)} method which does not include Context as an argument.
     */
    public static void addViewProductEvent(
            Context context,
            boolean newCustomer,
            String currencyName,
            boolean isHardCurrency,
            String products,
            String finds,
            String itemName,
            double price,
            int quantity
    ) {
        ViewProductEvent event = new ViewProductEvent();
        // Same mapping as the view listing event: products is the input and finds is the output.
        event.setNewCustomer(newCustomer)
                .setCurrency(createCurrency(currencyName, isHardCurrency))
                .setInput(products)
                .setOutput(finds)
                .addItem(createEventItem(itemName, price, quantity));
        MobileInsight.addEvent(context, event);
    }

    /**
     * Adds an add cart event.
     *
     * @deprecated This has been deprecated.
     * You should use {@code addEvent(event)} method which does not include Context as an argument.
     */
    public static void addAddCartEvent(
            Context context,
            boolean newCustomer,
            String currencyName,
            boolean isHardCurrency,
            String products,
            String finds,
            String itemName,
            double price,
            int quantity
    ) {
        AddCartEvent event = new AddCartEvent();
        // Same mapping, but this builder names the setters setIn and setOut.
        event.setNewCustomer(newCustomer)
                .setCurrency(createCurrency(currencyName, isHardCurrency))
                .setIn(products)
                .setOut(finds)
                .addItem(createEventItem(itemName, price, quantity));
        MobileInsight.addEvent(context, event);
    }

    /**
     * Adds a view basket event.
     *
     * @deprecated This has been deprecated.
     * You should use {@code addEvent(event)} method which does not include Context as an argument.
     */
    public static void addViewBasketEvent(
            Context context,
            boolean newCustomer,
            String currencyName,
            boolean isHardCurrency,
            String products,
            String finds,
            String itemName,
            double price,
            int quantity
    ) {
        ViewBasketEvent event = new ViewBasketEvent();
        // This builder takes the new-customer flag through setNcFlag, and products and finds
        // through its basket-specific setters.
        event.setNcFlag(newCustomer)
                .setCurrency(createCurrency(currencyName, isHardCurrency))
                .setBasketIn(products)
                .setBasketOut(finds)
                .addItem(createEventItem(itemName, price, quantity));
        MobileInsight.addEvent(context, event);
    }

    /**
     * Adds a check out event.
     *
     * @deprecated This has been deprecated.
     * You should use {@code addEvent(event)} method which does not include Context as an argument.
     */
    public static void addCheckOutEvent(
            Context context,
            boolean newCustomer,
            String currencyName,
            boolean isHardCurrency,
            String products,
            String finds,
            String itemName,
            double price,
            int quantity
    ) {
        CheckOutEvent event = new CheckOutEvent();
        // products goes to setIn and finds to setOut, as in the add cart event.
        event.setNewCustomer(newCustomer)
                .setCurrency(createCurrency(currencyName, isHardCurrency))
                .setIn(products)
                .setOut(finds)
                .addItem(createEventItem(itemName, price, quantity));
        MobileInsight.addEvent(context, event);
    }

    /**
     * Adds a purchase event.
     *
     * @deprecated This has been deprecated.
     * You should use {@code addEvent(event)} method which does not include Context as an argument.
     */
    public static void addPurchaseEvent(
            Context context,
            boolean newCustomer,
            String currencyName,
            boolean isHardCurrency,
            String basket_id,
            String products,
            String finds,
            String itemName,
            double price,
            int quantity
    ) {
        // The purchase builder takes the currency and its single item in the constructor rather
        // than through setters.
        PurchaseEvent event = new PurchaseEvent(
                createCurrency(currencyName, isHardCurrency),
                createEventItem(itemName, price, quantity)
        );
        // basket_id is sent as the purchase ID; products and finds go to the purchase in and out
        // setters.
        event.setNcFlag(newCustomer)
                .setPurchaseId(basket_id)
                .setPurchaseIn(products)
                .setPurchaseOut(finds);
        MobileInsight.addEvent(context, event);
    }

    /**
     * Adds a payment info event.
     *
     * @deprecated This has been deprecated.
     * You should use {@code addEvent(event)} method which does not include Context as an argument.
     */
    public static void addPaymentInfoEvent(
            Context context,
            boolean newCustomer,
            String currencyName,
            boolean isHardCurrency,
            String products,
            String finds,
            String itemName,
            double price,
            int quantity
    ) {
        PaymentInfoEvent event = new PaymentInfoEvent();
        // Like the basket and purchase events, this builder uses setNcFlag and its own in/out
        // setter names.
        event.setNcFlag(newCustomer)
                .setCurrency(createCurrency(currencyName, isHardCurrency))
                .setPaymentIn(products)
                .setPaymentOut(finds)
                .addItem(createEventItem(itemName, price, quantity));
        MobileInsight.addEvent(context, event);
    }

    /**
     * Adds a add favorites event.
     *
     * @deprecated This has been deprecated.
     * You should use {@code addEvent(event)} method which does not include Context as an argument.
     */
    public static void addAddFavoriteEvent(
            Context context,
            boolean newCustomer,
            String currencyName,
            boolean isHardCurrency,
            String products,
            String finds,
            String itemName,
            double price,
            int quantity
    ) {
        AddFavoriteEvent event = new AddFavoriteEvent();
        // products goes to setIn and finds to setOut, as in the add cart and check out events.
        event.setNewCustomer(newCustomer)
                .setCurrency(createCurrency(currencyName, isHardCurrency))
                .setIn(products)
                .setOut(finds)
                .addItem(createEventItem(itemName, price, quantity));
        MobileInsight.addEvent(context, event);
    }

    /**
     * Adds a search event.
     *
     * @deprecated This has been deprecated.
     * You should use {@code addEvent(event)} method which does not include Context as an argument.
     */
    public static void addSearchEvent(Context context, String query) {
        SearchEvent event = new SearchEvent();
        // The query is passed on as given, with no check here.
        event.setQuery(query);
        MobileInsight.addEvent(context, event);
    }

    /**
     * Adds a share event.
     *
     * @deprecated This has been deprecated.
     * You should use {@code addEvent(event)} method which does not include Context as an argument.
     */
    public static void addShareEvent(Context context, String contentType, String methodName, String productName, int productNum) {
        ShareEvent event = new ShareEvent();
        // productNum is passed as an int content ID, whereas the review event passes its content
        // ID as a String.
        event.setContentType(contentType)
                .setShareMethod(methodName)
                .setContentName(productName)
                .setContentId(productNum);
        MobileInsight.addEvent(context, event);
    }

    /**
     * Adds a review event.
     *
     * @deprecated This has been deprecated.
     * You should use {@code addEvent(event)} method which does not include Context as an argument.
     */
    public static void addReviewEvent(Context context, int rate, String reviewSource, String reviewTarget, String targetCategory) {
        ReviewEvent event = new ReviewEvent();
        // Parameter names differ from the setters: reviewSource becomes the content name,
        // reviewTarget the content type, and targetCategory the content ID.
        event.setRate(rate)
                .setContentName(reviewSource)
                .setContentType(reviewTarget)
                .setContentId(targetCategory);
        MobileInsight.addEvent(context, event);
    }

    /**
     * Adds a sign up event.
     *
     * @deprecated This has been deprecated.
     * You should use {@code addEvent(event)} method which does not include Context as an argument.
     */
    public static void addSignUpEvent(Context context, String methodName, String result, boolean success) {
        SignUpEvent event = new SignUpEvent();
        // result is sent as a status string, separate from the boolean success flag.
        event.setSignUpMethod(methodName)
                .setSignUpStatus(result)
                .setSignUpSuccess(success);
        MobileInsight.addEvent(context, event);
    }

    /**
     * Adds a login event.
     *
     * @deprecated This has been deprecated.
     * You should use {@code addEvent(event)} method which does not include Context as an argument.
     */
    public static void addLoginEvent(Context context, String methodName, String result, boolean success) {
        LoginEvent event = new LoginEvent();
        // Same shape as sign-up: the method, a result string and a separate success flag.
        event.setLoginMethod(methodName)
                .setLoginStatus(result)
                .setLoginSuccess(success);
        MobileInsight.addEvent(context, event);
    }

    /**
     * Adds an invite event.
     *
     * @deprecated This has been deprecated.
     * You should use {@code addEvent(event)} method which does not include Context as an argument.
     */
    public static void addInviteEvent(Context context, String methodName) {
        InviteEvent event = new InviteEvent();
        // Only the invite method is set on the event.
        event.setInviteMethod(methodName);
        MobileInsight.addEvent(context, event);
    }

    /**
     * Adds a start level event.
     *
     * @deprecated This has been deprecated.
     * You should use {@code addEvent(event)} method which does not include Context as an argument.
     */
    public static void addStartLevelEvent(Context context, String levelName, int level) {
        StartLevelEvent event = new StartLevelEvent();
        // levelName is set through setLevelEvent and the int level through setUiLevel.
        event.setLevelEvent(levelName)
                .setUiLevel(level);
        MobileInsight.addEvent(context, event);
    }

    /**
     * Adds an end level event.
     *
     * @deprecated This has been deprecated.
     * You should use {@code addEvent(event)} method which does not include Context as an argument.
     */
    public static void addEndLevelEvent(Context context, String levelName, int level, boolean success) {
        EndLevelEvent event = new EndLevelEvent();
        // Here level is sent as the achievement value through setUiAchievement, not as a level
        // number.
        event.setLevelEvent(levelName)
                .setUiAchievement(level)
                .setAchievementSuccess(success);
        MobileInsight.addEvent(context, event);
    }

    /**
     * Adds a tutorial event.
     *
     * @deprecated This has been deprecated.
     * You should use {@code addEvent(event)} method which does not include Context as an argument.
     */
    public static void addTutorialEvent(Context context, String contentId, boolean success) {
        TutorialEvent event = new TutorialEvent();
        // contentId is a String here, and success sets the tutorial flag.
        event.setContentId(contentId)
                .setTutorialSuccess(success);
        MobileInsight.addEvent(context, event);
    }

    /**
     * Adds a deep link event.
     *
     * @deprecated This has been deprecated.
     * You should use {@code addEvent(event)} method which does not include Context as an argument.
     */
    public static void addDeepLinkEvent(Context context, String data) {
        DeepLinkEvent event = new DeepLinkEvent();
        // data is set as the deep link URI string as given.
        event.setDeepLinkUri(data);
        MobileInsight.addEvent(context, event);
    }

    /**
     * Adds a custom event 1.
     * You can set any character strings for the custom events.
     *
     * @deprecated This has been deprecated.
     * You should use {@code addEvent(event)} method which does not include Context as an argument.
     */
    public static void addCustomEvent1(Context context, String name, String str_1, String str_2, String str_3) {
        CustomEvent1 event = new CustomEvent1();
        // name fills key1, and str_1 to str_3 fill key2 to key4. The three custom events differ
        // only in the builder class.
        event.setKey1(name).setKey2(str_1).setKey3(str_2).setKey4(str_3);
        MobileInsight.addEvent(context, event);
    }

    /**
     * Adds a custom event 2.
     * You can set any character strings for the custom events.
     *
     * @deprecated This has been deprecated.
     * You should use {@code addEvent(event)} method which does not include Context as an argument.
     */
    public static void addCustomEvent2(Context context, String name, String str_1, String str_2, String str_3) {
        CustomEvent2 event = new CustomEvent2();
        event.setKey1(name).setKey2(str_1).setKey3(str_2).setKey4(str_3);
        MobileInsight.addEvent(context, event);
    }

    /**
     * Adds a custom event 3.
     * You can set any character strings for the custom events.
     *
     * @deprecated This has been deprecated.
     * You should use {@code addEvent(event)} method which does not include Context as an argument.
     */
    public static void addCustomEvent3(Context context, String name, String str_1, String str_2, String str_3) {
        CustomEvent3 event = new CustomEvent3();
        event.setKey1(name).setKey2(str_1).setKey3(str_2).setKey4(str_3);
        MobileInsight.addEvent(context, event);
    }

    /**
     * Sets an user data such as user ID, gender.
     *
     * @deprecated This has been deprecated.
     * You should use {@code setUserData(miUserData)} or {@code setUserId(id)} method instead.
     */
    public static void setUserData(Context context, String userId, int gender, int birth) {
        // Read, edit, write back: only the passed fields change, and the others keep their stored
        // values. The result is written back explicitly, so the store sees the change.
        MIUserData myUserData = UserDataStore.getInstance(context).getUserData();
        myUserData.setId(userId);
        myUserData.setGender(gender);
        myUserData.setBirth(birth);
        UserDataStore.getInstance(context).setUserData(myUserData);
    }

    /**
     * Sets an user data such as user ID, gender and user defined attribute.
     *
     * @deprecated This has been deprecated.
     * Use {@code setUserData(miUserData)} or {@code setUserId(id)} method instead.
     */
    public static void setUserData(Context context, String userId, int gender, int age, String userAttribute) {
        MIUserData myUserData = UserDataStore.getInstance(context).getUserData();
        myUserData.setId(userId);
        myUserData.setGender(gender);
        // age goes to setBirth unchanged, so it is stored as a birth year. Values below 1 become
        // 0.
        myUserData.setBirth(age);
        // This sets the single deprecated attribute string, not the key/value attribute map.
        myUserData.setAttribute(userAttribute);
        UserDataStore.getInstance(context).setUserData(myUserData);
    }

    /**
     * Sets an user id.
     *
     * @deprecated This has been deprecated.
     * You should use {@code setUserData(miUserData)} method instead.
     */
    public static void setUserId(Context context, String userId) {
        // The other fields keep their stored values; only the ID is replaced.
        MIUserData myUserData = UserDataStore.getInstance(context).getUserData();
        myUserData.setId(userId);
        UserDataStore.getInstance(context).setUserData(myUserData);
    }

    /**
     * Sets an user gender.
     *
     * @deprecated This has been deprecated.
     * You should use {@code setUserData(miUserData)} method instead.
     */
    public static void setUserGender(Context context, int gender) {
        MIUserData myUserData = UserDataStore.getInstance(context).getUserData();
        myUserData.setGender(gender);
        UserDataStore.getInstance(context).setUserData(myUserData);
    }

    /**
     * Sets an user birth.
     *
     * @deprecated This has been deprecated.
     * You should use {@code setUserData(miUserData)} method instead.
     */
    public static void setUserBirth(Context context, int birth) {
        MIUserData myUserData = UserDataStore.getInstance(context).getUserData();
        // Values below 1 are stored as 0, which means not set.
        myUserData.setBirth(birth);
        UserDataStore.getInstance(context).setUserData(myUserData);
    }

    /**
     * Sets an user defined attribute.
     *
     * @deprecated This has been deprecated.
     * You should use {@code setUserData(miUserData)} method instead.
     */
    public static void setUserAttribute(Context context, String userAttribute) {
        MIUserData myUserData = UserDataStore.getInstance(context).getUserData();
        // Only the deprecated single attribute changes; the attribute map is left alone.
        myUserData.setAttribute(userAttribute);
        UserDataStore.getInstance(context).setUserData(myUserData);
    }

    //Create a MICurrency instance
    private static MICurrency createCurrency(String currencyName, boolean isHardCurrency) {
        // Always builds a new instance, never one of the MICurrency constants, even for a name
        // such as "JPY".
        return isHardCurrency ? MICurrency.hard(currencyName) : MICurrency.soft(currencyName);
    }

    //Create an EventItem instance
    private static EventItem createEventItem(String itemName, double price, int quantity) {
        // Name, price and quantity pass straight through, with no checks here.
        return new EventItem(itemName, price, quantity);
    }
}
