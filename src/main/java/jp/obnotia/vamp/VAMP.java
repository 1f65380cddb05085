/*
 * Public face of one placement: it creates a VAMPManager, adapts the manager's callbacks to the
 * public VAMPListener, and passes load and show on to the manager. Settings shared by every
 * placement, the test flag and the mediation timeout, are static.
 */
package jp.obnotia.vamp;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Rewarded ad of one placement: {@link #load()} it, then {@link #show()} it once loaded.
 * Results reach the {@link VAMPListener}.
 */
public class VAMP {
  /**
   * Static, so it applies to every placement at once.
   */
  private static boolean testMode = false;

  final VAMPManager manager;

  /**
   * Read at each callback, so a listener set after load still gets that load's later results; when
   * no listener is set, results are dropped.
   */
  private VAMPListener listener;

  /**
   * @param activity Activity used to load and show the ad
   * @param placementId placement ID of the ad
   */
  public VAMP(Activity activity, String placementId) {
    manager = new VAMPManager(activity, new VAMPManager.VAMPManagerListener() {
      @Override
      public void onStateChanged(VAMPManager.VAMPState from, VAMPManager.VAMPState to) {
        // The state stays inside the SDK.
      }

      @Override
      public void onStartLoading(String placementId, VAMPEvent evt) {
        // Each callback passes on only the event's network name, or in onFailed only its error, so
        // the public interface never sees a VAMPEvent.
        if (listener != null) {
          listener.onStartLoading(placementId, evt.getAdnwName());
        }
      }

      @Override
      public void onLoaded(String placementId, VAMPEvent evt, boolean success) {
        if (listener != null) {
          listener.onLoaded(placementId, evt.getAdnwName(), success);
        }
      }

      @Override
      public void onCompleted(String placementId, VAMPEvent evt) {
        if (listener != null) {
          listener.onCompleted(placementId, evt.getAdnwName());
        }
      }

      @Override
      public void onFailed(String placementId, VAMPEvent evt) {
        if (listener != null) {
          listener.onFailed(placementId, evt.getError());
        }
      }

      @Override
      public void onClosed(String placementId, VAMPEvent evt) {
        if (listener != null) {
          listener.onClosed(placementId, evt.getAdnwName());
        }
      }

      @Override
      public void onExpired(String placementId, VAMPEvent evt) {
        if (listener != null) {
          listener.onExpired(placementId);
        }
      }
    });
    // Set after the manager exists but before the constructor returns, so any load call already
    // has it.
    manager.placementId = placementId;
  }

  public void setVAMPListener(VAMPListener listener) {
    this.listener = listener;
  }

  /** Loads an ad; the outcome reaches the listener. */
  public void load() {
    manager.load();
  }

  /** Shows the loaded ad on the main thread; does nothing unless an ad is loaded. */
  public void show() {
    if (manager.state == VAMPManager.VAMPState.LOADED) {
      // The state changes on the calling thread, and then the show task is posted to the main
      // looper, where the ad is shown.
      manager.setState(VAMPManager.VAMPState.SHOWING);
      new Handler(Looper.getMainLooper()).post(new VAMPManager.ShowAdTask(manager));
    }
  }

  /** Sets the time an ad network is given to load, in seconds, kept within 5 to 60. */
  public static void setMediationTimeout(int sec) {
    VAMPManager.setMediationTimeout(sec);
  }

  /** In test mode the server answers with test ads. */
  public static void setTestMode(boolean enabled) {
    testMode = enabled;
  }

  public static boolean isTestMode() {
    return testMode;
  }

  public static String SDKVersion() {
    return "3.0.0";
  }

  /** Lowest Android API level the SDK runs on. */
  public static int SupportedOSVersion() {
    return 14;
  }
}
