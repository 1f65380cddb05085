/*
 * Builds a comma-separated detail string in fluent style. Each put appends one entry, and toString
 * returns the text gathered so far.
 */
package jp.obnotia.vamp.util;

/**
 * Details for a log line, e.g. "placementId=abc, testmode=false".
 */
public class Params {
  private final StringBuilder text = new StringBuilder();

  public Params put(String key, String value) {
    return put(key + "=" + value);
  }

  public Params put(String message) {
    // The separator goes only between entries, so after a single put there is no leading comma.
    if (text.length() > 0) {
      text.append(", ");
    }
    text.append(message);
    return this;
  }

  @Override
  public String toString() {
    return text.toString();
  }
}
