/*
 * Static wrappers over android.util.Log that give every message one fixed tag and map each level
 * to the matching Log call.
 */
package jp.obnotia.vamp.util;

import android.util.Log;

/**
 * Writes the SDK's log with the tag "VAMP".
 */
public class Logger {
  private static final String TAG = "VAMP";

  public static void debug(String message) {
    Log.d(TAG, message);
  }

  public static void info(String message) {
    Log.i(TAG, message);
  }

  public static void info(String message, Params params) {
    // Params is rendered through its toString and appended after a single space.
    Log.i(TAG, message + " " + params);
  }

  public static void warn(String message) {
    Log.w(TAG, message);
  }

  public static void error(String message) {
    Log.e(TAG, message);
  }
}
