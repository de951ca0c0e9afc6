/*
 * Checks the theme-derived button tint of MaterialCheckBox under Robolectric. It covers the colors
 * assigned per enabled and checked state once the box is attached, that attaching leaves a tint
 * the caller set, and that setUseMaterialThemeColors caches the built list across off and on.
 */
package ui.checkbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.ContextThemeWrapper;
import androidx.core.widget.CompoundButtonCompat;
import com.google.android.material.R;
import com.google.android.material.color.MaterialColors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MaterialCheckBoxTest {
  /**
   * A negative id is absent from the queried state set, so -ENABLED reads as disabled and -CHECKED
   * as unchecked.
   */
  private static final int ENABLED = android.R.attr.state_enabled;
  private static final int CHECKED = android.R.attr.state_checked;

  private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
  /**
   * The Material Components theme is needed so that colorPrimary and the other attributes the tint
   * reads can resolve.
   */
  private final Context themed = new ContextThemeWrapper(activity, R.style.Theme_MaterialComponents_Light);

  private static int color(ColorStateList list, int... state) {
    // MAGENTA is returned only when no entry of the list matches the given states.
    return list.getColorForState(state, Color.MAGENTA);
  }

  @Test
  public void attachedCheckBoxTakesTheThemeTint() {
    MaterialCheckBox cb = new MaterialCheckBox(themed, null);
    activity.setContentView(cb);
    ColorStateList tint = CompoundButtonCompat.getButtonTintList(cb);
    assertEquals(MaterialColors.getColor(cb, R.attr.colorPrimary), color(tint, ENABLED, CHECKED));
    // Disabled boxes share one color whether checked or not. Enabled boxes differ by checked
    // state, and the enabled unchecked color also differs from the disabled one.
    assertEquals(color(tint, -ENABLED, CHECKED), color(tint, -ENABLED, -CHECKED));
    assertNotEquals(color(tint, ENABLED, CHECKED), color(tint, ENABLED, -CHECKED));
    assertNotEquals(color(tint, ENABLED, -CHECKED), color(tint, -ENABLED, -CHECKED));
  }

  @Test
  public void attachKeepsATintTheCallerSet() {
    MaterialCheckBox cb = new MaterialCheckBox(themed, null);
    ColorStateList own = ColorStateList.valueOf(Color.RED);
    CompoundButtonCompat.setButtonTintList(cb, own);
    activity.setContentView(cb);
    // assertSame requires that attaching keeps the very same list object, not a replacement.
    assertSame(own, CompoundButtonCompat.getButtonTintList(cb));
  }

  @Test
  public void themeTintIsBuiltOnceAndCanBeTurnedOff() {
    MaterialCheckBox cb = new MaterialCheckBox(themed, null);
    cb.setUseMaterialThemeColors(true);
    ColorStateList first = CompoundButtonCompat.getButtonTintList(cb);
    cb.setUseMaterialThemeColors(false);
    assertNull(CompoundButtonCompat.getButtonTintList(cb));
    cb.setUseMaterialThemeColors(true);
    // The same instance comes back, so turning theme colors off clears the tint without dropping
    // the list built the first time.
    assertSame(first, CompoundButtonCompat.getButtonTintList(cb));
  }
}
