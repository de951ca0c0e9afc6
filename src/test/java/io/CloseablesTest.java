/*
 * Pins down Closeables.closeWithSuppressed. Given a cause, a failure from close is attached to
 * that cause as a suppressed exception instead of being thrown. With a null cause, the close
 * failure itself is thrown. A null closeable does nothing either way. The shared closeable always
 * throws the same IOException instance, so assertSame can identify it.
 */
package io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.Closeable;
import java.io.IOException;
import org.junit.Test;

public class CloseablesTest {
  private final IOException closeFailure = new IOException("close failed");
  private final Closeable failing = () -> { throw closeFailure; };

  @Test
  public void withCauseTheCloseFailureIsSuppressed() {
    Throwable cause = new IllegalStateException("body failed");
    Closeables.closeWithSuppressed(failing, cause);
    assertArrayEquals(new Throwable[] {closeFailure}, cause.getSuppressed());
  }

  @Test
  public void withoutCauseTheCloseFailurePropagates() {
    try {
      Closeables.closeWithSuppressed(failing, null);
      fail();
    } catch (Throwable thrown) {
      assertSame(closeFailure, thrown);
    }
  }

  @Test
  public void nullCloseableDoesNothing() {
    Throwable cause = new IllegalStateException();
    Closeables.closeWithSuppressed(null, cause);
    Closeables.closeWithSuppressed(null, null);
    assertArrayEquals(new Throwable[0], cause.getSuppressed());
  }
}
