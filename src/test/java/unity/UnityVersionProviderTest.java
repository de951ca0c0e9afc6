/*
 * Tests how UnityVersionProvider reads the crashlytics unity_version string resource and keeps it
 * in a process-wide cache. The context built by withVersion answers only that name. The cache sits
 * in two static fields, so clearCache resets them before every test.
 */
package unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import org.robolectric.RuntimeEnvironment;
import java.lang.reflect.Field;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnityVersionProviderTest {
  private final Context app = RuntimeEnvironment.getApplication();

  @Before
  public void clearCache() throws Exception {
    for (String name : new String[] {"unityVersionLoaded", "unityVersion"}) {
      Field f = UnityVersionProvider.class.getDeclaredField(name);
      f.setAccessible(true);
      f.set(null, name.equals("unityVersion") ? null : false);
    }
  }

  /** A context whose resources hold the Unity version string. */
  private Context withVersion(String version) {
    Resources base = app.getResources();
    Resources res = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
      @Override
      public int getIdentifier(String name, String type, String pkg) {
        // 42 only ties getIdentifier to getString. Any other name or type gets 0, the id Resources
        // uses for not found.
        return name.equals("com.google.firebase.crashlytics.unity_version") && type.equals("string") ? 42 : 0;
      }

      @Override
      public String getString(int id) {
        return id == 42 ? version : null;
      }
    };
    return new ContextWrapper(app) {
      @Override
      public Resources getResources() {
        return res;
      }
    };
  }

  @Test
  public void readsTheVersionAndKeepsIt() {
    assertEquals("2022.3.1f1", new UnityVersionProvider(withVersion("2022.3.1f1")).getVersion());
    // The plain application context has no such string, so this result can only come from the
    // cache filled by the line above.
    assertEquals("2022.3.1f1", new UnityVersionProvider(app).getVersion());
  }

  @Test
  public void absentVersionIsNullAndLookedUpAgain() {
    assertNull(new UnityVersionProvider(app).getVersion());
    // After a null result, loadUnityVersion still reads the string from a context that has it.
    assertEquals("6000.0.1f1", UnityVersionProvider.loadUnityVersion(withVersion("6000.0.1f1")));
  }
}
