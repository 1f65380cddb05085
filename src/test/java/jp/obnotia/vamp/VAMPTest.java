/*
 * Runs VAMP's load and show flows under Robolectric against a local stub mediation server and the
 * stub ad adapter, checking the listener's callbacks in order along with the manager's state, ads
 * and adIndex. Each test starts through load, which clears the recorded events. waitFor then polls
 * the main looper in real time until the server's answer has led to a callback. idleFor moves the
 * looper's clock ahead to fire delayed adapter results and timeouts.
 */
package jp.obnotia.vamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimerTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.obnotia.vamp.VAMPManager.VAMPState;
import stubs.MediationServerStub;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class VAMPTest {
  private static final String START = "start StubNetwork";
  private static final String LOADED = "loaded StubNetwork true";

  private final List<String> events = new ArrayList<>();
  private StubServer server;
  private Activity activity;

  private final VAMPListener listener = new VAMPListener() {
    public void onStartLoading(String placementId, String adnwName) {
      record(placementId, "start " + adnwName);
    }

    public void onLoaded(String placementId, String adnwName, boolean success) {
      record(placementId, "loaded " + adnwName + " " + success);
    }

    public void onCompleted(String placementId, String adnwName) {
      record(placementId, "completed " + adnwName);
    }

    public void onFailed(String placementId, VAMPError error) {
      record(placementId, "failed " + error);
    }

    public void onClosed(String placementId, String adnwName) {
      record(placementId, "closed " + adnwName);
    }

    public void onExpired(String placementId) {
      record(placementId, "expired");
    }
  };

  private String placementId;

  private void record(String placementId, String event) {
    // Fails the test when a callback names a placement other than the one that load last set.
    assertEquals(this.placementId, placementId);
    events.add(event);
  }

  @Before
  public void setUp() throws Exception {
    server = new StubServer();
    new MediationServerStub(server);
    // The mediation handler is registered before start, and start points the JVM's HTTP proxy at
    // the server, so VAMP's requests reach the stub.
    server.start();
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
  }

  @After
  public void tearDown() {
    server.stop();
    // The timeout is static, so a value set by one test would otherwise carry over into the tests
    // after it.
    VAMP.setMediationTimeout(15);
  }

  private VAMP load(String placementId) {
    this.placementId = placementId;
    events.clear();
    VAMP vamp = new VAMP(activity, placementId);
    // The listener is set before load because some failures are reported during load itself:
    // loadFailsWithoutAdConnectionOrPermission checks them right after load, with no idling.
    vamp.setVAMPListener(listener);
    vamp.load();
    return vamp;
  }

  /** Idles the main looper until the event has arrived, for at most 10 s. */
  private void waitFor(String event) throws InterruptedException {
    // Runs up to 500 rounds of 20 ms. The real sleep gives the server's threads time to answer,
    // and idle then runs whatever has been posted meanwhile.
    for (int i = 0; i < 500 && !events.contains(event); i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(20);
    }
    assertTrue(events + " lacks " + event, events.contains(event));
  }

  private void idleFor(int sec) {
    // Moves the looper's fake clock ahead, which runs delayed posts such as the adapter's delay_ms
    // result and the mediation timeout without waiting in real time.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(sec));
  }

  private VAMP loadStubPlacement() throws InterruptedException {
    VAMP vamp = load("stub_placement");
    waitFor(START);
    idleFor(1);
    assertEquals(Arrays.asList(START, LOADED), events);
    assertEquals(VAMPState.LOADED, vamp.manager.state);
    return vamp;
  }

  @Test
  public void loadSkipsEntryWithoutAdapterThenShows() throws Exception {
    VAMP vamp = loadStubPlacement();
    // The first entry (Unlinked) has no adapter and is left out.
    assertEquals(1, vamp.manager.ads.size());

    vamp.show();
    // The stub adapter reports completion and close straight from show, so one idle is enough
    // before the state is back to IDLE with no ads left.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(Arrays.asList(START, LOADED, "completed StubNetwork", "closed StubNetwork"), events);
    assertEquals(VAMPState.IDLE, vamp.manager.state);
    assertTrue(vamp.manager.ads.isEmpty());
  }

  @Test
  public void loadFailsWithoutAdConnectionOrPermission() throws Exception {
    load("unknown_placement");
    // The stub server answers with an empty entry list for a placement that its data does not
    // list.
    waitFor("failed NO_ADNETWORK");

    ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
    // With no active network the failure arrives during load, so no waitFor is needed.
    shadowOf(connectivity).setActiveNetworkInfo(null);
    load("stub_placement");
    assertEquals(Arrays.asList("failed NEED_CONNECTION"), events);

    // The network is still gone here, yet SETTING_ERROR is expected, so the permission check must
    // come before the connectivity check.
    shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.INTERNET);
    load("stub_placement");
    assertEquals(Arrays.asList("failed SETTING_ERROR"), events);
  }

  @Test
  public void timedOutEntryGivesWayToNextReadyOne() throws Exception {
    VAMP.setMediationTimeout(5);
    VAMP vamp = load("stub_timeout");
    waitFor(START);
    idleFor(4);
    // The second entry is ready by now but waits for the first one's timeout.
    assertEquals(Arrays.asList(START), events);
    idleFor(1);
    // At 5 s the first entry's timeout reports it as not loaded, and only then does the second
    // entry start; adIndex 1 is that second entry.
    assertEquals(Arrays.asList(START, "loaded StubNetwork false", START, LOADED), events);
    assertEquals(1, vamp.manager.adIndex);
    assertEquals(VAMPState.LOADED, vamp.manager.state);
  }

  @Test
  public void entryWithoutAdGivesWayToNextBeforeTimeout() throws Exception {
    VAMP vamp = load("stub_no_ad");
    waitFor(START);
    idleFor(1);
    assertEquals(Arrays.asList(START, "loaded StubNetwork false", START, LOADED), events);
    assertEquals(1, vamp.manager.adIndex);
    assertEquals(VAMPState.LOADED, vamp.manager.state);
  }

  @Test
  public void failedLoadPassesOverEntriesThatHaveAlreadyFailed() throws Exception {
    VAMP vamp = load("stub_all_no_ad");
    waitFor(START);
    idleFor(2);
    // Only one entry is started before the whole load fails with NO_ADSTOCK and the state returns
    // to IDLE.
    assertEquals(Arrays.asList(START, "loaded StubNetwork false", "failed NO_ADSTOCK"), events);
    assertEquals(VAMPState.IDLE, vamp.manager.state);

    vamp = load("stub_skip_failed");
    waitFor(START);
    idleFor(2);
    assertEquals(Arrays.asList(START, "loaded StubNetwork false", START, LOADED), events);
    // There are only two STARTs, yet adIndex is 2, so the entry at index 1 was passed over without
    // being started.
    assertEquals(2, vamp.manager.adIndex);
    assertEquals(VAMPState.LOADED, vamp.manager.state);
  }

  @Test
  public void cancelledShowFailsThenLoadWorksAgain() throws Exception {
    VAMP vamp = load("stub_cancel");
    waitFor(START);
    idleFor(1);
    vamp.show();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(Arrays.asList(START, LOADED, "failed USER_CANCEL"), events);
    assertEquals(VAMPState.IDLE, vamp.manager.state);

    // Cleared by hand because vamp.load is called directly, not through the load helper;
    // placementId still holds stub_cancel.
    events.clear();
    vamp.load();
    waitFor(START);
    idleFor(1);
    assertEquals(Arrays.asList(START, LOADED), events);
  }

  @Test
  public void expiryTellsListenerAndResets() throws Exception {
    VAMP vamp = loadStubPlacement();
    // Runs the expiry task at once instead of waiting for its timer; the idle after it lets any
    // work it posts to the main looper run before the checks.
    new VAMPManager.ExpirationTimerTask(vamp.manager).run();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(Arrays.asList(START, LOADED, "expired"), events);
    assertEquals(VAMPState.IDLE, vamp.manager.state);
    assertTrue(vamp.manager.ads.isEmpty());

    // Loading again stops the pending expiry of the ad loaded before.
    vamp = loadStubPlacement();
    Field expirationTask = VAMPManager.class.getDeclaredField("expirationTask");
    expirationTask.setAccessible(true);
    TimerTask pending = (TimerTask) expirationTask.get(vamp.manager);
    vamp.load();
    // TimerTask.cancel returns true only when it stops a pending run, so false shows that the old
    // expiry can no longer fire.
    assertFalse("the old expiry can still fire", pending.cancel());
  }

  @Test
  public void stateStepsOnlyForwardOrToIdle() {
    VAMP vamp = new VAMP(activity, "stub_placement");
    VAMPManager manager = vamp.manager;
    vamp.show(); // nothing is loaded
    assertEquals(VAMPState.IDLE, manager.state);
    // Per these assertions, IDLE to LOADED and LOADING to SHOWING are ignored, LOADING to LOADED
    // to SHOWING goes through, and IDLE can be set from SHOWING.
    manager.setState(VAMPState.LOADED);
    assertEquals(VAMPState.IDLE, manager.state);
    manager.setState(VAMPState.LOADING);
    manager.setState(VAMPState.SHOWING);
    assertEquals(VAMPState.LOADING, manager.state);
    manager.setState(VAMPState.LOADED);
    manager.setState(VAMPState.SHOWING);
    assertEquals(VAMPState.SHOWING, manager.state);
    manager.setState(VAMPState.IDLE);
    assertEquals(VAMPState.IDLE, manager.state);
  }

  @Test
  public void mediationTimeoutIsClampedTo5To60() {
    VAMP.setMediationTimeout(1);
    assertEquals(5, VAMPManager.mediationTimeoutSec);
    VAMP.setMediationTimeout(30);
    assertEquals(30, VAMPManager.mediationTimeoutSec);
    VAMP.setMediationTimeout(61);
    assertEquals(60, VAMPManager.mediationTimeoutSec);
  }
}
