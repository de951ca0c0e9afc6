/*
 * Closes a Closeable without letting a close failure hide an earlier exception. When there is no
 * cause, any close error is rethrown unchecked. When there is a cause, the close error is attached
 * to it through ThrowableSuppressor and swallowed. A null closeable does nothing.
 */
package io;

import java.io.Closeable;

import app.errors.ThrowableSuppressor;

public final class Closeables {
    public static final void closeWithSuppressed(Closeable closeable, Throwable cause) {
        try {
            if (closeable != null) {
                if (cause == null) {
                    closeable.close();
                    return;
                }
                try {
                    closeable.close();
                } catch (Throwable closeException) {
                    new ThrowableSuppressor().addSuppressed(cause, closeException);
                }
            }
        } catch (Throwable thrown) {
            // This also rethrows anything that ThrowableSuppressor itself throws.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows the exception from close() without declaring it as checked.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
