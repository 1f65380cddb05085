/*
 * Wraps one ad network's adapter in a small state machine driven on the main thread. Builder finds
 * the adapter class from the entry's name, schedules the load timeout and starts the load. The
 * adapter reports through package-private notify methods, which post to the main-thread handler,
 * so state is checked and listeners are called there. The first of ready, failure or timeout
 * decides the load. Later load results are dropped once the ad has left LOADING, and after release
 * every callback is dropped.
 */
package jp.obnotia.vamp.mediation.adnw;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import jp.obnotia.vamp.AdNetworkEntry;
import jp.obnotia.vamp.VAMPError;

/**
 * Rewarded ad of one ad network entry, loaded and shown through the network's {@link Adapter}.
 *
 * <p>It starts loading when built. Callbacks reach the {@link Listener} on the main thread.</p>
 */
public class RewardedAd {
  /**
   * The notify methods are package-private, so adapters must live in this package to call them.
   */
  private static final String ADAPTER_PACKAGE = "jp.obnotia.vamp.mediation.adnw.";

  /** Receives the callbacks of an ad. */
  public interface Listener {
    void onLoaded(RewardedAd ad);

    void onLoadFailed(RewardedAd ad, VAMPError error);

    void onCompleted(RewardedAd ad);

    void onClosed(RewardedAd ad);

    void onError(RewardedAd ad, VAMPError error);
  }

  /**
   * Adapter of an ad network: a class named {@code <network name>Adapter} in this package with a
   * public no-argument constructor. It reports back through the ad's notify methods.
   */
  public interface Adapter {
    /** Starts loading with the entry's load parameters. */
    void load(Activity activity, JSONObject params, RewardedAd ad);

    void show(Activity activity);

    void release();
  }

  /** Thrown when no adapter of the entry's network is linked. */
  public static class BuildErrorException extends Exception {
    BuildErrorException(String message) {
      super(message);
    }
  }

  public static class Builder {
    private final Activity activity;
    private final AdNetworkEntry entry;
    private Listener listener;
    /**
     * Stays 0 when setTimeout is not called; the timeout is then queued ahead of any notify post,
     * and the load fails with MEDIATION_TIMEOUT.
     */
    private long timeoutMSec;

    public Builder(Activity activity, AdNetworkEntry entry) {
      this.activity = activity;
      this.entry = entry;
    }

    public Builder setListener(Listener listener) {
      this.listener = listener;
      return this;
    }

    /** @param timeoutMSec time the ad is given to become ready, in milliseconds */
    public Builder setTimeout(long timeoutMSec) {
      this.timeoutMSec = timeoutMSec;
      return this;
    }

    /** Builds the ad and starts loading it. */
    public RewardedAd build() throws BuildErrorException {
      Adapter adapter;
      try {
        // For an entry named "StubNetwork" this loads
        // jp.obnotia.vamp.mediation.adnw.StubNetworkAdapter; a missing class or a missing
        // no-argument constructor becomes BuildErrorException.
        adapter = (Adapter) Class.forName(ADAPTER_PACKAGE + entry.getName() + "Adapter")
                .getDeclaredConstructor().newInstance();
      } catch (ReflectiveOperationException e) {
        throw new BuildErrorException("No adapter is linked for " + entry.getName() + ".");
      }
      RewardedAd ad = new RewardedAd(entry.getName(), adapter, listener);
      // The timeout is posted before load starts, so a report made inside load is queued after it;
      // with a positive delay, that report runs first and cancels the timeout.
      ad.handler.postDelayed(ad.timeout, timeoutMSec);
      adapter.load(activity, entry.getParams(), ad);
      return ad;
    }
  }

  private enum State {
    LOADING, READY, FAILED, SHOWN, RELEASED
  }

  private final String name;
  private final Adapter adapter;
  private final Listener listener;
  /**
   * Bound to the main looper, so the timeout and every notify runnable run on the main thread in
   * the order they were posted.
   */
  private final Handler handler = new Handler(Looper.getMainLooper());
  /**
   * LOADING ends in READY or FAILED, show sets SHOWN and release sets RELEASED; apart from show
   * and release, only main-thread runnables change the state.
   */
  private State state = State.LOADING;

  // A load not ready in time fails with MEDIATION_TIMEOUT.
  private final Runnable timeout = new Runnable() {
    @Override
    public void run() {
      failLoad(VAMPError.MEDIATION_TIMEOUT);
    }
  };

  private RewardedAd(String name, Adapter adapter, Listener listener) {
    this.name = name;
    this.adapter = adapter;
    this.listener = listener;
  }

  /** Name of the ad network. */
  public String getName() {
    return name;
  }

  public boolean isReady() {
    return state == State.READY;
  }

  /** Whether the ad is still loading. */
  public boolean isPending() {
    return state == State.LOADING;
  }

  /** Whether the ad has not failed, so moving on to it can still give a ready ad. */
  public boolean canRetry() {
    return state == State.LOADING || state == State.READY;
  }

  public void show(Activity activity) {
    // There is no state check here: setting SHOWN also turns a still-pending ready or failure
    // report, or the timeout, into a no-op.
    state = State.SHOWN;
    adapter.show(activity);
  }

  public void release() {
    // Cancels any pending timeout first, so a released ad never reports MEDIATION_TIMEOUT;
    // runnables that the notify methods have already posted check the state and drop themselves.
    handler.removeCallbacks(timeout);
    state = State.RELEASED;
    adapter.release();
  }

  /** Called by the adapter when the ad is ready. */
  void notifyLoaded() {
    handler.post(new Runnable() {
      @Override
      public void run() {
        // A report that arrives after a timeout, failure, show or release finds a state other than
        // LOADING and is ignored.
        if (state == State.LOADING) {
          handler.removeCallbacks(timeout);
          state = State.READY;
          listener.onLoaded(RewardedAd.this);
        }
      }
    });
  }

  /** Called by the adapter when the ad can't be loaded. */
  void notifyLoadFailed(final VAMPError error) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        failLoad(error);
      }
    });
  }

  /**
   * Shared by the timeout runnable and notifyLoadFailed, both of which run on the main thread; the
   * LOADING check keeps a load from failing twice or failing after it became ready.
   */
  private void failLoad(VAMPError error) {
    if (state == State.LOADING) {
      handler.removeCallbacks(timeout);
      state = State.FAILED;
      listener.onLoadFailed(this, error);
    }
  }

  /** Called by the adapter when an error occurs, for example while the ad is shown. */
  void notifyError(final VAMPError error) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        // Unlike load results, errors, completion and closing still pass on after show, and are
        // dropped only once the ad is released.
        if (state != State.RELEASED) {
          listener.onError(RewardedAd.this, error);
        }
      }
    });
  }

  /** Called by the adapter when the user has watched the ad to the end. */
  void notifyCompleted() {
    handler.post(new Runnable() {
      @Override
      public void run() {
        if (state != State.RELEASED) {
          listener.onCompleted(RewardedAd.this);
        }
      }
    });
  }

  /** Called by the adapter when the ad has been closed. */
  void notifyClosed() {
    handler.post(new Runnable() {
      @Override
      public void run() {
        if (state != State.RELEASED) {
          listener.onClosed(RewardedAd.this);
        }
      }
    });
  }
}
