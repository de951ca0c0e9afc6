/*
 * Holds a helper that resolves a resource id from its name and type at run time.
 */
package common;

import android.content.Context;

public class CommonUtils {
  /** The id of the named resource in the app's own package, or 0 when there is none. */
  public static int getResourcesIdentifier(Context context, String name, String type) {
    return context.getResources().getIdentifier(name, type, context.getPackageName());
  }
}
