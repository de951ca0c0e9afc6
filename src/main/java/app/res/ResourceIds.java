/*
 * Holds one integer resource id, assigned once in a static initializer.
 */
package app.res;

public final class ResourceIds {
    static {
        // raw resource id
        resourceId = 2131689543;
    }

    public static final int resourceId;
}
