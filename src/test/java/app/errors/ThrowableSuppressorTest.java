/*
 * Checks that ThrowableSuppressor adds the second throwable to the first one's suppressed list,
 * and that a null first argument raises a NullPointerException whose message ends with the
 * parameter name cause.
 */
package app.errors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ThrowableSuppressorTest {
  @Test
  public void addsTheExceptionAsSuppressed() {
    Throwable cause = new RuntimeException();
    Throwable extra = new IllegalArgumentException();
    new ThrowableSuppressor().addSuppressed(cause, extra);
    assertEquals(extra, cause.getSuppressed()[0]);
  }

  @Test
  public void nullCauseIsRejectedByName() {
    try {
      new ThrowableSuppressor().addSuppressed(null, new RuntimeException());
    } catch (NullPointerException e) {
      assertTrue(e.getMessage().endsWith("parameter cause"));
      return;
    }
    // Reached only if no exception was thrown at all.
    throw new AssertionError("no NullPointerException");
  }
}
