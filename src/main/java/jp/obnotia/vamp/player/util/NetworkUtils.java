/*
 * Reports whether the device has a connected network by asking the system connectivity service for
 * its active network.
 */
package jp.obnotia.vamp.player.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state of the device.
 */
public class NetworkUtils {
  /** Whether the active network is connected. */
  public static boolean isConnected(Context context) {
    ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo info = manager.getActiveNetworkInfo();
    // When there is no active network, getActiveNetworkInfo gives null, and that counts as not
    // connected.
    return info != null && info.isConnected();
  }
}
