package unity;

import android.content.Context;

import logging.Logger;

import common.CommonUtils;

/** A {@link VersionProvider} that reads the Unity Editor version from the app's string resources. */
public class UnityVersionProvider implements VersionProvider{

  private final Context context;

  public UnityVersionProvider(Context context) {

    this.context = context;
  }

  /**
   * @return the Unity Editor version, or null if none is set.
   */
  @Override
  public String getVersion() {

    return loadUnityVersion(context);
  }

  /**
   * Static cache shared by every instance and every context; it is guarded by the class lock on
   * loadUnityVersion.
   */
  private static boolean unityVersionLoaded = false;
  private static String unityVersion = null;

  public static synchronized String loadUnityVersion(Context context) {
    if (unityVersionLoaded) {
      return unityVersion;
    }

    int stringId =
        CommonUtils.getResourcesIdentifier(
            context, "com.google.firebase.crashlytics.unity_version", "string");
    // Only a found resource marks the cache loaded; with id 0 the method returns null and repeats
    // the lookup on the next call.
    if (stringId != 0) {
      unityVersion = context.getResources().getString(stringId);
      unityVersionLoaded = true;
      Logger.getLogger().i("Unity Editor version is: " + unityVersion);
    }
    return unityVersion;
  }


}
