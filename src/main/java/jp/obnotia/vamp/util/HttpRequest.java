/*
 * Runs one HTTP GET per execute call on a new thread, sending request headers taken from a flat
 * name/value array. It reports the outcome through HttpCallback on a Handler bound to the main
 * looper. A 2xx status leads to onSuccess with the body decoded as UTF-8. Any other status, or any
 * exception, leads to onError with a null body and the last status seen, or -1 if none arrived.
 */
package jp.obnotia.vamp.util;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP GET run on a background thread; the result reaches the callback on the main thread.
 */
public class HttpRequest {
  public interface HttpCallback {
    /** Not called at present: nothing cancels a request. */
    void onCancelled();

    void onSuccess(int responseCode, String response);

    /** @param responseCode the HTTP status, or -1 if none was received */
    void onError(Exception e, int responseCode, String response);
  }

  private final String url;
  private final HttpCallback callback;
  /**
   * The Handler is bound to the main looper rather than the caller's looper, so callbacks land on
   * the main thread whichever thread calls execute.
   */
  private final Handler handler = new Handler(Looper.getMainLooper());

  public HttpRequest(String url, HttpCallback callback) {
    this.url = url;
    this.callback = callback;
  }

  /**
   * Sends the request.
   * @param headers request headers as name/value pairs
   */
  public void execute(final String... headers) {
    new Thread(new Runnable() {
      @Override
      public void run() {
        int code = -1;
        try {
          HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
          try {
            // Headers are read two entries at a time, and an odd trailing name is ignored, e.g.
            // {"A","1","B"} sets only A.
            for (int i = 0; i + 1 < headers.length; i += 2) {
              connection.setRequestProperty(headers[i], headers[i + 1]);
            }
            code = connection.getResponseCode();
            // Integer division keeps only the hundreds digit, so 200 to 299 pass, while e.g. 304
            // or 404 throw and send the code to onError.
            if (code / 100 != 2) {
              throw new IOException("HTTP status " + code);
            }
            final int responseCode = code;
            // The body is read fully on this thread, so the posted Runnable only carries the
            // finished string.
            final String response = read(connection.getInputStream());
            handler.post(new Runnable() {
              @Override
              public void run() {
                callback.onSuccess(responseCode, response);
              }
            });
          } finally {
            connection.disconnect();
          }
        } catch (final Exception e) {
          // code is still -1 if the failure came before a status arrived, e.g. from openConnection
          // or getResponseCode.
          final int responseCode = code;
          handler.post(new Runnable() {
            @Override
            public void run() {
              callback.onError(e, responseCode, null);
            }
          });
        }
      }
    }).start();
  }

  private static String read(InputStream in) throws IOException {
    try {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[4096];
      // The loop ends when read returns -1 at end of stream. A blocking read into a non-empty
      // buffer returns at least one byte until then.
      for (int n; (n = in.read(buffer)) > 0; ) {
        out.write(buffer, 0, n);
      }
      return out.toString("UTF-8");
    } finally {
      in.close();
    }
  }
}
