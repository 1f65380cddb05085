/*
 * Checks the rules inside the SDK directly instead of through network flows: validator limits,
 * event validity, JSON shape, the recent-event list, user-data limits, the send decision and
 * ConfigLoader's results. setUp resets the process-wide singletons through
 * MobileInsightTest.resetProcessState and replaces the EventLogDb listener, so tests don't see
 * each other's state. Tests that change static settings such as RecentEventLog's limit or the
 * Entrypoint put them back in finally blocks.
 */
package jp.co.weltalin.android.mobileinsight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jp.co.weltalin.android.mobileinsight.controller.ConfigLoader;
import jp.co.weltalin.android.mobileinsight.controller.ConfigLoader.LoadCallback.LoadResult;
import jp.co.weltalin.android.mobileinsight.controller.EventSendController;
import jp.co.weltalin.android.mobileinsight.controller.MobileInsightImpl;
import jp.co.weltalin.android.mobileinsight.deferredlink.EventJsonBuilder;
import jp.co.weltalin.android.mobileinsight.deferredlink.EventLogDb;
import jp.co.weltalin.android.mobileinsight.deferredlink.EventValidator;
import jp.co.weltalin.android.mobileinsight.deferredlink.RecentEventLog;
import jp.co.weltalin.android.mobileinsight.event.AddCartEvent;
import jp.co.weltalin.android.mobileinsight.event.CustomEvent1;
import jp.co.weltalin.android.mobileinsight.event.EventItem;
import jp.co.weltalin.android.mobileinsight.event.EventUtils;
import jp.co.weltalin.android.mobileinsight.event.PurchaseEvent;
import jp.co.weltalin.android.mobileinsight.settings.SdkSettings;
import jp.co.weltalin.android.mobileinsight.settings.config.AppConfig;
import jp.co.weltalin.android.mobileinsight.settings.config.ConfigCache;
import jp.co.weltalin.android.mobileinsight.settings.config.ConfigParser;
import jp.co.weltalin.android.mobileinsight.settings.endpoint.Entrypoint;
import jp.co.weltalin.android.mobileinsight.util.TaskExecutor;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StubServer;

/**
 * The rules the MobileInsight jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class MobileInsightRulesTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The same reset as in MobileInsightTest, so both classes start from identical
        // fresh-process state.
        MobileInsightTest.resetProcessState();
        // Replaces any listener an earlier test left on EventLogDb, so none reacts to the log
        // writes made here.
        EventLogDb.registerListener(null);
    }

    /**
     * Builds a string of exactly length x characters, used to test a limit on both sides of its
     * boundary, e.g. 255 against 256.
     */
    private static String text(int length) {
        return String.join("", Collections.nCopies(length, "x"));
    }

    private static List<EventItem> items(int count) {
        // nCopies repeats one shared EventItem instance, and copying it into an ArrayList makes
        // the list mutable.
        return new ArrayList<EventItem>(Collections.nCopies(count, new EventItem("i", 1.0, 1)));
    }

    /**
     * Minimal settings with an application, an app ID and a user ID, enough to build the
     * controller and loader below.
     */
    private SdkSettings settings() {
        SdkSettings settings = new SdkSettings();
        settings.setApplication(app);
        settings.setAppId("demo-app");
        settings.setUserId("user-1");
        return settings;
    }

    @Test
    public void validatorEnforcesLengthAndItemLimits() {
        // Names may have up to 255 characters, keys up to 63 and values up to 255, and a null key
        // is invalid.
        assertFalse(EventValidator.isNameTooLong(text(255)));
        assertTrue(EventValidator.isNameTooLong(text(256)));
        assertFalse(EventValidator.isKeyValueInvalid(text(63), text(255)));
        assertTrue(EventValidator.isKeyValueInvalid(text(64), "v"));
        assertTrue(EventValidator.isKeyValueInvalid("k", text(256)));
        assertTrue(EventValidator.isKeyValueInvalid(null, "v"));
        // At most 10 items are allowed. An item with only an ID passes, while a negative price
        // fails.
        assertFalse(EventValidator.isItemsInvalid("items", items(10)));
        assertTrue(EventValidator.isItemsInvalid("items", items(11)));
        assertFalse(EventValidator.isItemsInvalid("items", List.of(new EventItem().setItemId("only-id"))));
        assertTrue(EventValidator.isItemsInvalid("items", List.of(new EventItem("i", -0.5, 1))));
        // A currency code over 255 characters fails, and the strict check refuses a null currency.
        assertTrue(EventValidator.isCurrencyInvalid(MICurrency.hard(text(256))));
        assertTrue(EventValidator.isCurrencyInvalidStrict(null));
    }

    @Test
    public void purchaseNeedsCurrencyAndPricedItems() {
        // A price and quantity of zero are accepted; only negative values fail.
        assertTrue(EventUtils.isValidEvent(new PurchaseEvent(MICurrency.JPY, new EventItem("a", 0, 0))));
        assertFalse(EventUtils.isValidEvent(new PurchaseEvent(null, new EventItem("a", 1, 1))));
        assertFalse(EventUtils.isValidEvent(new PurchaseEvent(MICurrency.JPY, null)));
        assertFalse(EventUtils.isValidEvent(new PurchaseEvent(MICurrency.JPY, new EventItem("a", -1.0, 1))));
        assertFalse(EventUtils.isValidEvent(new PurchaseEvent(MICurrency.JPY, new EventItem("a", 1, -1))));
        // One bad entry among valid items, here a null and a negative quantity, makes the whole
        // purchase invalid.
        assertFalse(EventUtils.isValidEvent(new PurchaseEvent(MICurrency.JPY, new EventItem("a", 1, 1))
                .addItem(null).addItem(new EventItem("b", 2, 2)).addItem(new EventItem("c", 1, -1))));
    }

    @Test
    public void eventJsonLeavesOutUnsetFieldsAndRejectsInvalidValues() throws Exception {
        JSONObject empty = EventUtils.toJson(new AddCartEvent());
        // An empty AddCartEvent still writes in and out as empty strings, while every other unset
        // field is left out.
        assertEquals("{\"in\":\"\",\"out\":\"\"}", empty.toString());

        JSONObject set = EventUtils.toJson(new AddCartEvent().setNewCustomer(false)
                .setCurrency(MICurrency.soft("gem")).addItem(new EventItem().setItemId("sword")));
        // Booleans are written as 0 or 1. A soft currency sets is_soft_currency to 1, and an item
        // with only an ID serializes as just its id.
        assertEquals(0, set.getInt("nc"));
        assertEquals(1, set.getInt("is_soft_currency"));
        assertEquals("{\"id\":\"sword\"}", set.getJSONArray("items").get(0).toString());

        JSONObject purchase = EventUtils.toJson(new PurchaseEvent(MICurrency.USD, new EventItem("a", 2.5, 1)));
        // A purchase leaves out id and nc when they are unset, and a hard currency gives
        // is_soft_currency 0.
        assertFalse(purchase.has("id"));
        assertFalse(purchase.has("nc"));
        assertEquals(0, purchase.getInt("is_soft_currency"));

        // With null params, the record has neither the default event ID nor its params.
        JSONObject record = EventJsonBuilder.buildEventJson(app, 1, 100, "default", "custom1", null);
        assertFalse(record.has("default_event_id") || record.has("default_event_params"));

        try {
            // toJson throws MobileInsightException for a value over 255 characters instead of
            // truncating it.
            EventUtils.toJson(new CustomEvent1().setKey2(text(256)));
            fail("a value over 255 characters is refused");
        } catch (MobileInsightException expected) {
        }
    }

    @Test
    public void recentEventLogClampsItsLimitAndKeepsTheNewest() {
        try {
            // A limit above 10 is clamped to 10. A negative limit keeps nothing, so adding 7
            // leaves an empty list.
            RecentEventLog.setMaxRecentEvents(12);
            assertEquals(10, RecentEventLog.maxRecentEvents);
            RecentEventLog.setMaxRecentEvents(-3);
            RecentEventLog.addRecentEvent(app, 7);
            assertEquals("[]", RecentEventLog.getRecentEvents(app).toString());

            RecentEventLog.setMaxRecentEvents(3);
            // Five adds under a limit of 3 keep the newest three, 3, 4 and 5, and drop the oldest
            // first.
            for (int id = 1; id <= 5; id++) {
                RecentEventLog.addRecentEvent(app, id);
            }
            assertEquals("[3,4,5]", RecentEventLog.getRecentEvents(app).toString());
        } finally {
            // maxRecentEvents is static, so it is set back to 5 even if an assertion fails.
            RecentEventLog.setMaxRecentEvents(5);
        }
    }

    @Test
    public void userDataLimitsBirthAndAttributes() {
        MIUserData data = new MIUserData();
        // A birth year of 0 reads back as empty, and 987 is zero-padded to four digits.
        data.setBirth(0);
        assertEquals("", data.getBirth());
        data.setBirth(987);
        assertEquals("0987", data.getBirth());

        // An over-long key is cut to 63 characters and its value to 255, so the stored key equals
        // text(63).
        data.setAttributes(text(100), text(300));
        assertEquals(255, data.getAttributes().get(text(63)).length());
        for (int i = 1; i < 10; i++) {
            data.setAttributes("k" + i, "v");
        }
        // The truncated key plus k1 to k9 make ten attributes, so the new key k10 is dropped and
        // no old one is evicted.
        data.setAttributes("k10", "v");
        assertEquals(10, data.getAttributes().size());
        assertNull(data.getAttributes().get("k10"));
    }

    @Test
    public void systemEventsSendAtOnceOthersWaitForTheCount() throws Exception {
        // A config with the timer off and a minimum event count of 2 makes the send decision
        // depend on the rows in the log.
        EventSendController controller = new EventSendController(settings(),
                ConfigParser.parse(new JSONObject("{\"timer\":false,\"min_event_count\":2}")));
        // session_start is sent at once, while session_end with an empty log is not.
        assertTrue(controller.shouldSend("session_start", "system", 0));
        assertFalse(controller.shouldSend("session_end", "system", 0));

        // One row in the log is below the minimum of 2, so custom1 waits. A second row reaches the
        // minimum, and custom1 is sent.
        EventLogDb.addLog(app, "session_end", "system", 100);
        assertFalse(controller.shouldSend("custom1", "default", 0));
        EventLogDb.addLog(app, "update", "system", 101);
        assertTrue(controller.shouldSend("custom1", "default", 0));
    }

    @Test
    public void configLoaderReusesSkipsAndFallsBackToTheCache() throws Exception {
        StubServer server = new StubServer();
        server.start();
        Entrypoint.setEntrypoint("sandbox");
        // Results polled without a timeout must already be delivered when checkAndReload returns.
        // A capacity of 4 covers the three loads plus the cancelled call.
        BlockingQueue<Object[]> results = new ArrayBlockingQueue<Object[]>(4);
        ConfigLoader.LoadCallback callback = (result, config) -> results.add(new Object[]{result, config});
        ConfigLoader loader = new ConfigLoader(settings());
        try {
            CountDownLatch executorBusy = new CountDownLatch(1);
            // Fills the shared TaskExecutor with a task blocked on the latch, so the first load is
            // still pending when the second call is made.
            TaskExecutor.execute(() -> {
                try {
                    executorBusy.await();
                } catch (InterruptedException ignored) {
                }
            });
            loader.checkAndReload(callback);
            loader.checkAndReload(callback);
            // The second call finds the first still loading and is cancelled at once with
            // CANCELLED_ON_OTHER_LOADING.
            assertSame(LoadResult.CANCELLED_ON_OTHER_LOADING, results.poll()[0]);
            // Releasing the latch lets the first load run, and it reports LOAD_FAILED with no
            // config within 15 s.
            executorBusy.countDown();
            Object[] failed = results.poll(15, TimeUnit.SECONDS);
            assertSame(LoadResult.LOAD_FAILED, failed[0]);
            assertNull(failed[1]);

            // With a config in the cache, checkAndReload gives back that same instance with
            // CANCELLED_ON_REUSE.
            AppConfig stored = ConfigParser.parse(new JSONObject("{\"event_log_limit\":7}"));
            ConfigCache.getInstance().store(app, stored);
            loader.checkAndReload(callback);
            Object[] reused = results.poll();
            assertSame(LoadResult.CANCELLED_ON_REUSE, reused[0]);
            assertSame(stored, reused[1]);

            // Clearing only the in-memory config lets the test check that a failed load in
            // MobileInsightImpl falls back to the stored config, whose event_log_limit of 7
            // becomes RecentEventLog's limit.
            MobileInsightTest.setField(ConfigCache.getInstance(), "config", null);
            MobileInsightImpl impl = new MobileInsightImpl(settings());
            impl.init();
            // The limit is set to 5 first, so reading 7 afterwards can only come from the
            // fallback.
            RecentEventLog.setMaxRecentEvents(5);
            impl.onLoadResult(LoadResult.LOAD_FAILED, null);
            assertEquals(7, RecentEventLog.maxRecentEvents);
        } finally {
            // The static limit and the entrypoint are restored, and the server is stopped, even
            // when an assertion fails.
            RecentEventLog.setMaxRecentEvents(5);
            Entrypoint.setEntrypoint(null);
            server.stop();
        }
    }
}
