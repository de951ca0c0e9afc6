/*
 * Attaches one throwable to another as suppressed by calling Throwable's addSuppressed through
 * reflection. A nested holder class scans Throwable's public methods once and caches the
 * addSuppressed and getSuppressed Method objects. addSuppressed reads that cache and does nothing
 * when no method was found. Any failure, including the null-argument checks, is rethrown
 * unwrapped.
 */
package app.errors;

import java.lang.reflect.Method;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;

public class ThrowableSuppressor {
    public ThrowableSuppressor() {
    }

    public void addSuppressed(Throwable cause, Throwable exception) {
        try {
            Intrinsics.checkNotNullParameter(cause, "cause");
            Intrinsics.checkNotNullParameter(exception, "exception");
            // First access here runs ThrowableMethods' static initializer, so the reflective scan
            // happens lazily and only once.
            Method addSuppressedMethod = ThrowableSuppressor.ThrowableMethods.addSuppressedMethod;
            if (addSuppressedMethod != null) {
                addSuppressedMethod.invoke(cause, exception);
            }
        } catch (Throwable thrown) {
            // sneakyRethrow itself throws, so the outer throw only satisfies the compiler;
            // reflective exceptions such as InvocationTargetException propagate unchanged.
            throw sneakyRethrow(thrown);
        }
    }

    // Rethrows any throwable, checked or not, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so nothing is checked, and the compiler accepts the
        // throw for whatever T the caller infers.
        throw (T) thrown;
    }

    // Looks up Throwable's suppression methods by reflection; each is null when not present.
    private static final class ThrowableMethods {
        public static final ThrowableSuppressor.ThrowableMethods INSTANCE;
        public static final Method addSuppressedMethod;
        public static final Method getSuppressedMethod;

        static {
            ThrowableSuppressor.ThrowableMethods instance = new ThrowableSuppressor.ThrowableMethods();
            INSTANCE = instance;
            Method[] throwableMethods = Throwable.class.getMethods();
            Intrinsics.checkNotNullExpressionValue(throwableMethods, "throwableMethods");
            int length = throwableMethods.length;

            Method method = null;
            boolean isGetSuppressed;
            // Stops at the first method named addSuppressed whose single parameter type is
            // Throwable. method is reset to null after each miss, so a scan with no match leaves
            // null.
            for(int index = 0; index < length; ++index) {
                method = throwableMethods[index];
                Intrinsics.checkNotNullExpressionValue(method, "it");
                boolean isAddSuppressed = false;
                if (Intrinsics.areEqual(method.getName(), "addSuppressed")) {
                    Class[] parameterTypes = method.getParameterTypes();
                    Intrinsics.checkNotNullExpressionValue(parameterTypes, "it.parameterTypes");
                    isAddSuppressed = Intrinsics.areEqual(ArraysKt.single(parameterTypes), Throwable.class);
                }

                if (isAddSuppressed) {
                    break;
                }

                method = null;
            }

            addSuppressedMethod = method;
            length = throwableMethods.length;
            method = null;

            // Matches on name alone and keeps the first getSuppressed found, with the same
            // reset-to-null rule when nothing matches.
            for(int index = 0; index < length; ++index) {
                method = throwableMethods[index];
                Intrinsics.checkNotNullExpressionValue(method, "it");
                isGetSuppressed = false;
                if (Intrinsics.areEqual(method.getName(), "getSuppressed")) {
                    isGetSuppressed = true;
                }

                if (isGetSuppressed) {
                    break;
                }

                method = null;
            }

            getSuppressedMethod = method;
        }
    }
}
