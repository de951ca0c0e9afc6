/*
 * A single shared instance, reached through getLogger, writes info text to the Android log.
 */
package logging;

import android.util.Log;

/** Writes the library's messages to the Android log. */
public class Logger {
  /**
   * Built eagerly when the class loads, so getLogger never returns null.
   */
  private static final Logger LOGGER = new Logger();

  public static Logger getLogger() {
    return LOGGER;
  }

  public void i(String text) {
    Log.i("Logger", text);
  }
}
