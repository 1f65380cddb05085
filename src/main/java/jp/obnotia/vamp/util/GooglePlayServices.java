/*
 * Checks by reflection whether the advertising-ID client is on the classpath, and reads the
 * advertising ID on a new background thread. The result, which may be null, goes to the listener
 * through a Handler bound to the main looper. isAvailable answers without touching the client
 * class, while loadAdvertisingId refers to it directly.
 */
package jp.obnotia.vamp.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Access to Google Play services' advertising ID.
 */
public class GooglePlayServices {
  public interface AdInfoListener {
    /** @param info the advertising ID info, or null if it could not be read */
    void onLoaded(AdvertisingIdClient.Info info);
  }

  /** Whether the advertising-ID client of Google Play services is linked. */
  public static boolean isAvailable() {
    try {
      // Only a load by name is attempted, so a missing library shows up as ClassNotFoundException
      // and gives false.
      Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
      return true;
    } catch (ClassNotFoundException e) {
      return false;
    }
  }

  /** Reads the advertising ID off the main thread; the listener is called on the main thread. */
  public static void loadAdvertisingId(final Activity activity, final AdInfoListener listener) {
    new Thread(new Runnable() {
      @Override
      public void run() {
        AdvertisingIdClient.Info info = null;
        try {
          info = AdvertisingIdClient.getAdvertisingIdInfo(activity);
        } catch (Exception e) {
          Logger.warn("Advertising ID could not be read: " + e);
        }
        // A final copy is needed because info is reassigned and so can't be captured by the
        // anonymous Runnable.
        final AdvertisingIdClient.Info result = info;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
          @Override
          public void run() {
            listener.onLoaded(result);
          }
        });
      }
    }).start();
  }
}
