/*
 * Tests the public MobileInsight API end to end under Robolectric. Each test gets a fresh
 * StubServer with a TrackingServerStub and checks the records the tracking server collected.
 * Because the SDK keeps process-wide singletons, resetProcessState replaces the delegate and
 * clears the cached config and TrackingFlags by reflection before each test. Background sends are
 * awaited by idling the main looper in a polling loop. The static helpers are shared with
 * MobileInsightRulesTest.
 */
package jp.co.weltalin.android.mobileinsight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import jp.co.weltalin.android.mobileinsight.controller.MobileInsightImpl;
import jp.co.weltalin.android.mobileinsight.controller.NoOpMobileInsightApi;
import jp.co.weltalin.android.mobileinsight.deferredlink.EventLogDb;
import jp.co.weltalin.android.mobileinsight.deferredlink.EventUtils;
import jp.co.weltalin.android.mobileinsight.event.AddCartEvent;
import jp.co.weltalin.android.mobileinsight.event.CustomEvent1;
import jp.co.weltalin.android.mobileinsight.event.EventItem;
import jp.co.weltalin.android.mobileinsight.event.PurchaseEvent;
import jp.co.weltalin.android.mobileinsight.event.ViewListingEvent;
import jp.co.weltalin.android.mobileinsight.settings.config.ConfigCache;
import jp.co.weltalin.android.mobileinsight.settings.preference.PreferenceStore;
import jp.co.weltalin.android.mobileinsight.util.DeviceInfo;
import jp.co.weltalin.android.mobileinsight.util.TrackingFlags;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StubServer;
import stubs.TrackingServerStub;

/**
 * The MobileInsight jobs through the public API, against the tracking server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MobileInsightTest {
    private Application app;
    private StubServer server;
    private TrackingServerStub tracking;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // State is reset before a new server starts, so each test begins with no tracker and no
        // cached config.
        resetProcessState();
        server = new StubServer();
        tracking = new TrackingServerStub(server);
        server.start();
    }

    @After
    public void tearDown() {
        // Registering null replaces any listener a test left, which otherwise stays with the
        // static EventLogDb across tests.
        EventLogDb.registerListener(null);
        server.stop();
    }

    /** A new process: the SDK's singletons start empty, as after an app start. */
    static void resetProcessState() throws Exception {
        // A new delegate replaces the static instance, so the next init builds a new tracker;
        // without it, later inits keep the old one, as initStartsTrackerOnceAndRefusesBadArguments
        // shows.
        setStatic(MobileInsightDelegate.class, "instance", new MobileInsightDelegate());
        setField(ConfigCache.getInstance(), "config", null);
        // Both flags are static, so each must be cleared explicitly.
        TrackingFlags.setStarted(false);
        TrackingFlags.setFinished(false);
    }

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        // getDeclaredField looks only in the given class and not its superclasses, so the field
        // must be declared in type itself.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    static void setField(Object target, String name, Object value) throws Exception {
        // Uses the runtime class of target, so a field declared only in a superclass is not found.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /** Runs the main looper until the condition holds, for at most 15 seconds. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        // Unlike runUntil in ExampleApp, a timeout fails the test. idle runs only the tasks
        // already due and doesn't advance the clock.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Filters every record received so far by its event field. It is recomputed on each call, so
     * awaits see new arrivals.
     */
    private List<JSONObject> received(String event) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject record : tracking.events()) {
            if (event.equals(record.optString("event"))) {
                found.add(record);
            }
        }
        return found;
    }

    private void startApp() throws InterruptedException {
        startApp("user-1");
    }

    private void startApp(String userId) throws InterruptedException {
        MobileInsight.init(app, "demo-app", userId, "sandbox");
        MobileInsight.onResume();
        // The first session_start at the server shows that init and the session start have gone
        // through, before each test goes on.
        await(() -> !received("session_start").isEmpty());
    }

    @Test
    public void initStartsTrackerOnceAndRefusesBadArguments() throws Exception {
        // An empty app ID makes init fall back to NoOpMobileInsightApi instead of a real tracker.
        MobileInsight.init(app, "", "user-1", "sandbox");
        assertTrue(MobileInsightDelegate.getInstance().getTracker() instanceof NoOpMobileInsightApi);

        MobileInsight.init(app, "demo-app", "user-1", "sandbox");
        Object tracker = MobileInsightDelegate.getInstance().getTracker();
        assertTrue(tracker instanceof MobileInsightImpl);
        // A second init with different arguments keeps the first tracker.
        MobileInsight.init(app, "other-app", "user-2", "sandbox");
        assertSame(tracker, MobileInsightDelegate.getInstance().getTracker());
        // 36 is the length of a hyphenated UUID string.
        assertEquals(36, PreferenceStore.getTemporaryUuid(app).length());
    }

    @Test
    public void sessionsLogStartAndEndAndLoadConfig() throws Exception {
        startApp();
        // After the start, the config loaded from the server has the timer enabled, and the first
        // session's response body is stored.
        assertTrue(ConfigCache.getInstance().getConfig().isTimerEnabled());
        assertEquals("{\"status\":\"ok\"}", PreferenceStore.getFirstSessionResponse(app));

        MobileInsight.onPause();
        // Moves the stored session start back by 10. The test expects this shifted value to come
        // back as session_end's time and as the next session_start's p_session_end.
        long pausedAt = EventUtils.getSessionStartTime(app) - 10;
        EventUtils.setSessionStartTime(app, pausedAt);
        MobileInsight.onResume();
        await(() -> received("session_start").size() == 2);
        assertEquals(pausedAt, received("session_end").get(0).getLong("time"));
        assertEquals(pausedAt, received("session_start").get(1).getLong("p_session_end"));
    }

    @Test
    public void addEventSendsValidEventsAndEmptiesLog() throws Exception {
        // A user ID outside ASCII still makes a valid header.
        startApp("山田太郎");
        // A purchase with a negative price is invalid and never reaches the server, while the
        // add_cart after it does.
        MobileInsight.addEvent(new PurchaseEvent(MICurrency.JPY, new EventItem("book", -1.0, 1)));
        MobileInsight.addEvent(new AddCartEvent().setIn("shelf").addItem(new EventItem("book", 500.0, 2)));
        await(() -> !received("add_cart").isEmpty());

        JSONObject params = received("add_cart").get(0).getJSONObject("default_event_params");
        assertEquals("shelf", params.getString("in"));
        assertEquals(500.0, params.getJSONArray("items").getJSONObject(0).getDouble("price"), 0);
        // add_cart is sent with default_event_id 4.
        assertEquals(4, received("add_cart").get(0).getInt("default_event_id"));
        assertTrue(received("purchase").isEmpty());
        // The non-ASCII user ID reaches the payload unchanged.
        assertEquals("山田太郎", tracking.lastPayload().getString("user_id"));
        // Rows are removed from the local log once they are sent, so it ends empty.
        await(() -> EventLogDb.count(app) == 0);
    }

    @Test
    public void deferredLinkReachesListenerOnMainThread() throws Exception {
        final List<Uri> links = new ArrayList<Uri>();
        MobileInsight.setDeeplinkListener(uri -> {
            // The assertion runs inside the listener, so it checks that the link is delivered on
            // the main looper.
            assertSame(Looper.getMainLooper(), Looper.myLooper());
            links.add(uri);
        });
        startApp();
        await(() -> !links.isEmpty());
        assertEquals("demoapp://welcome?campaign=deferred", links.get(0).toString());
    }

    @Test
    public void openUrlStoresDeepLinkParametersAndLogsOpen() throws Exception {
        startApp();
        // A URL without gclid stores nothing.
        MobileInsight.setOpenURL(Uri.parse("demoapp://item"));
        assertNull(PreferenceStore.getGclId(app));

        MobileInsight.setOpenURL(Uri.parse("demoapp://item?gclid=g-1&ymi_trackid=t-1"));
        assertEquals("g-1", PreferenceStore.getGclId(app));
        assertEquals("t-1", PreferenceStore.getTrackId(app));
        // gclid and the track ID are stored before setOpenURL returns. Then one deeplink_open is
        // sent, and later payloads carry the gclid.
        await(() -> received("deeplink_open").size() == 1);
        await(() -> tracking.lastPayload().optString("gclid").equals("g-1"));
    }

    @Test
    public void openBrowserCountsLaunchesThenOpensSignedUrlOnce() throws Exception {
        startApp();
        MobileInsight.openBrowser(app, "https://shop.example/a?b=c");
        // The first openBrowser only raises the launch count to 1 and starts no activity.
        await(() -> PreferenceStore.getLaunchCount(app) == 1);
        assertNull(shadowOf(app).getNextStartedActivity());

        MobileInsight.openBrowser(app, "https://shop.example/a?b=c");
        // The second call starts an ACTION_VIEW intent to the tracking open URL. The target URL is
        // percent-encoded in d, and ds holds 64 hex digits.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        String url = intent.getData().toString();
        assertTrue(url, url.matches("http://sandbox\\.tracking\\.example/v2/tracking/open\\?i=[^&]+&t=[^&]+"
                + "&d=https%3A%2F%2Fshop\\.example%2Fa%3Fb%3Dc&ds=[0-9a-f]{64}"));

        // A third call opens nothing and leaves the launch count at -1.
        MobileInsight.openBrowser(app, "https://shop.example/a?b=c");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(-1, PreferenceStore.getLaunchCount(app));
    }

    @Test
    public void userDataIsKeptAndCleared() throws Exception {
        // Data set before init is also cleared, so after init the ID reads empty.
        MIUserData early = new MIUserData();
        early.setId("u-0");
        MobileInsight.setUserData(early);
        MobileInsight.clearUserData();
        MobileInsight.init(app, "demo-app", "user-1", "sandbox");
        assertEquals("", MobileInsight.getUserData().getId());
        MIUserData data = new MIUserData();
        data.setId("u-1");
        data.setGender(MIUserData.GENDER_FEMALE);
        data.setBirth(1990);
        data.setAttributes("plan", "gold");
        MobileInsight.setUserData(data);
        // The MobileInsightBinding setters write into the same user data, so u-2 replaces the ID
        // set above, and the other fields stay.
        MobileInsightBinding.setUserId(app, "u-2");
        MobileInsightBinding.setUserAttribute(app, "legacy");

        MIUserData stored = MobileInsight.getUserData();
        assertEquals("u-2", stored.getId());
        assertEquals(MIUserData.GENDER_FEMALE, stored.getGender());
        assertEquals("1990", stored.getBirth());
        assertEquals("gold", stored.getAttributes().get("plan"));
        assertEquals("legacy", stored.getAttribute());

        // clearUserData empties both the ID and the attribute map.
        MobileInsight.clearUserData();
        assertEquals("", MobileInsight.getUserData().getId());
        assertTrue(MobileInsight.getUserData().getAttributes().isEmpty());
    }

    @Test
    public void referrerBroadcastIsStoredAndLogged() throws Exception {
        startApp();
        // The referrer is stored as soon as onReceive returns, and its log record follows in the
        // background.
        MobileInsight.onReceive(app, new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=ad"));
        assertEquals("utm_source=ad", PreferenceStore.getReferrer(app));
        await(() -> received("referrer").size() == 1);
    }

    @Test
    public void appUpdateIsLoggedOnce() throws Exception {
        // A saved version that differs from the app's own version leads to exactly one update
        // record.
        DeviceInfo.saveAppVersion(app, "0.9-old");
        startApp();
        await(() -> received("update").size() == 1);

        MobileInsight.onPause();
        // The reset acts like a restart. The saved version now matches, so no second update is
        // expected.
        resetProcessState();
        startApp();
        // Waiting for a later custom1 gives any second update time to arrive before the count is
        // checked.
        MobileInsight.addEvent(new CustomEvent1().setKey1("marker"));
        await(() -> !received("custom1").isEmpty());
        assertEquals(1, received("update").size());
    }

    @Test
    public void deprecatedBindingHelpersSendWhatTheirBuildersSend() throws Exception {
        startApp();
        // Each deprecated helper is followed by the builder call that the test expects to produce
        // the same params.
        MobileInsightBinding.addViewListingEvent(app, true, "USD", false, "in-1", "out-1", "cap", 9.5, 3);
        MobileInsight.addEvent(new ViewListingEvent().setNewCustomer(true).setCurrency(MICurrency.soft("USD"))
                .setInput("in-1").setOutput("out-1").addItem(new EventItem("cap", 9.5, 3)));
        MobileInsightBinding.addPurchaseEvent(app, false, "JPY", true, "basket-1", "in-2", "out-2", "pen", 120, 1);
        MobileInsight.addEvent(new PurchaseEvent(MICurrency.hard("JPY"), new EventItem("pen", 120, 1))
                .setNcFlag(false).setPurchaseId("basket-1").setPurchaseIn("in-2").setPurchaseOut("out-2"));
        MobileInsightBinding.addCustomEvent1(app, "n", "a", "b", "c");
        MobileInsight.addEvent(new CustomEvent1().setKey1("n").setKey2("a").setKey3("b").setKey4("c"));

        for (String event : new String[]{"view_listing", "purchase", "custom1"}) {
            // Both records of each event must carry identical default_event_params JSON text.
            await(() -> received(event).size() == 2);
            assertEquals(event, received(event).get(0).getJSONObject("default_event_params").toString(),
                    received(event).get(1).getJSONObject("default_event_params").toString());
        }
    }
}
