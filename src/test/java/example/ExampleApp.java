/*
 * Drives both SDKs end to end the way a host app would, under Robolectric. It starts a StubServer
 * with tracking and mediation handlers, and grants permissions and a connected Wi-Fi network
 * through the shadows. It then gives MobileInsight a session, events, a deep link and two browser
 * opens, and finally loads and shows a VAMP ad. Each step waits through runUntil, which advances
 * the main looper while background threads work. The run fails only if no onClosed line was
 * printed.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import jp.co.weltalin.android.mobileinsight.MICurrency;
import jp.co.weltalin.android.mobileinsight.MobileInsight;
import jp.co.weltalin.android.mobileinsight.event.AddCartEvent;
import jp.co.weltalin.android.mobileinsight.event.EventItem;
import jp.co.weltalin.android.mobileinsight.event.PurchaseEvent;
import jp.co.weltalin.android.mobileinsight.event.SearchEvent;
import jp.obnotia.vamp.VAMP;
import jp.obnotia.vamp.VAMPError;
import jp.obnotia.vamp.VAMPListener;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.MediationServerStub;
import stubs.StubServer;
import stubs.TrackingServerStub;

/**
 * Example host app using both SDKs, run under Robolectric against the stand-in servers:
 * mvn -q test -Dtest=ExampleApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp {
    /**
     * Holds every printed line so the final check can look for the onClosed callback.
     */
    private final List<String> results = new ArrayList<String>();

    private void print(String line) {
        System.out.println(line);
        results.add(line);
    }

    /** Lets the background work and the main looper run until the condition holds (30 s at most). */
    private static void runUntil(BooleanSupplier condition) throws InterruptedException {
        // Reaching the 30 s limit is not a failure: the loop just returns, and the later steps run
        // with whatever state exists.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // idleFor advances the paused main looper by 100 ms so that posted and delayed
            // messages run, and the real sleep gives background threads time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    @Test
    public void run() throws Exception {
        StubServer server = new StubServer();
        TrackingServerStub tracking = new TrackingServerStub(server);
        // Only the construction matters here, since no reference is kept.
        new MediationServerStub(server);
        server.start();

        // The device's part: the app holds both permissions and the network is connected.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Application application = activity.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        // NetworkUtils.isConnected reads getActiveNetworkInfo, which this setup makes non-null and
        // connected.
        shadowOf((ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        // MobileInsight
        MobileInsight.init(application, "demo-app", "user-1", "sandbox");
        MobileInsight.setDeeplinkListener(uri -> print("deferred deep link: " + uri));
        MobileInsight.onResume();
        MobileInsight.addEvent(new SearchEvent().setQuery("red shoes"));
        MobileInsight.addEvent(new AddCartEvent().setCurrency(MICurrency.JPY).addItem(new EventItem("shoe-42", 5800, 1)));
        MobileInsight.addEvent(new PurchaseEvent(MICurrency.JPY, new EventItem("shoe-42", 5800, 1)).setPurchaseId("order-1"));
        MobileInsight.setOpenURL(Uri.parse("demoapp://campaign?gclid=example-gclid"));
        // openBrowser is called twice because, as MobileInsightTest shows, the first call only
        // counts a launch and the second one starts the browser activity.
        MobileInsight.openBrowser(application, "https://shop.example/shoes");
        MobileInsight.openBrowser(application, "https://shop.example/shoes");
        // Five is a lower bound on the tracking records, and the wait also needs the browser
        // intent to have been started.
        runUntil(() -> tracking.events().size() >= 5 && shadowOf(application).peekNextStartedActivity() != null);
        MobileInsight.onPause();

        for (JSONObject record : tracking.events()) {
            print("tracking server received: " + record.optString("event") + " " + record.optJSONObject("default_event_params"));
        }
        // getNextStartedActivity takes the intent that peek only looked at. It is null if the wait
        // above timed out.
        Intent browser = shadowOf(application).getNextStartedActivity();
        print("browser opened: " + (browser == null ? "nothing" : browser.getData()));

        // VAMP
        final boolean[] loaded = {false};
        final boolean[] closed = {false};
        VAMP vamp = new VAMP(activity, "stub_placement");
        vamp.setVAMPListener(new VAMPListener() {
            @Override
            public void onStartLoading(String placementId, String adnwName) {
                print("VAMP onStartLoading " + adnwName);
            }

            @Override
            public void onLoaded(String placementId, String adnwName, boolean success) {
                print("VAMP onLoaded " + adnwName + " success=" + success);
                // A failed load leaves this false, so the first wait then ends only through
                // closed.
                loaded[0] = success;
            }

            @Override
            public void onCompleted(String placementId, String adnwName) {
                print("VAMP onCompleted " + adnwName);
            }

            @Override
            public void onFailed(String placementId, VAMPError error) {
                print("VAMP onFailed " + error);
                // A failure counts as closed, so both waits end instead of running to the 30 s
                // limit.
                closed[0] = true;
            }

            @Override
            public void onClosed(String placementId, String adnwName) {
                print("VAMP onClosed " + adnwName);
                closed[0] = true;
            }

            @Override
            public void onExpired(String placementId) {
                print("VAMP onExpired");
            }
        });
        vamp.load();
        runUntil(() -> loaded[0] || closed[0]);
        // show is called even if loading failed or timed out; the final check catches a run that
        // never reached onClosed.
        vamp.show();
        runUntil(() -> closed[0]);
        // The server is stopped before the check, so the AssertionError does not leave it running.
        server.stop();
        // An onFailed line alone does not pass this check, so a failed load fails the example.
        if (results.stream().noneMatch(line -> line.startsWith("VAMP onClosed"))) {
            throw new AssertionError("the example did not run through");
        }
    }
}
