package ui.checkbox;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.u_2;
import androidx.core.widget.d_2;

import com.google.android.material.internal.j_2;

import color.ThemeColors;
import resources.ColorResources;

import theme.ThemeWrapper;

import res.AttrRes;
import res.StyleRes;
import res.StyleableRes;

/**
 * A check box that can tint its button with colors taken from the current theme.
 */
public class MaterialCheckBox extends u_2 {
  private static final int defStyleRes = StyleRes.Widget_CheckBox;

  /**
   * Order matters: the first matching row wins, and each row's index is its slot in colorArray
   * below (0 enabled checked, 1 enabled unchecked, 2 disabled checked, 3 disabled unchecked).
   */
  private static final int[][] stateList =
      new int[][] {
        new int[] {android.R.attr.state_enabled, android.R.attr.state_checked},
        new int[] {android.R.attr.state_enabled, -android.R.attr.state_checked},
        new int[] {-android.R.attr.state_enabled, android.R.attr.state_checked},
        new int[] {-android.R.attr.state_enabled, -android.R.attr.state_checked}
      };

  /**
   * Built lazily by getMaterialThemeColorsTintList and then kept for the life of the view, so
   * theme colors are resolved at most once per instance.
   */
  private ColorStateList materialTintList;
  private boolean useMaterialTheme;

  public MaterialCheckBox(Context context, AttributeSet attrs) {
    this(context, attrs, AttrRes.checkboxStyle);
  }

  public MaterialCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
    super(ThemeWrapper.wrap(context, attrs, defStyleAttr, defStyleRes), attrs, defStyleAttr);

    // From here on, attributes are read through getContext(), the context handed to the
    // superclass, not the caller's.
    context = getContext();

    TypedArray a =
        j_2.h(
            context,
            attrs,
            StyleableRes.MaterialCheckBox,
            defStyleAttr,
            defStyleRes);
    if (a.hasValue(StyleableRes.MaterialCheckBox_buttonTint)) {
      d_2.c(this, ColorResources.getColorStateList(context, a, StyleableRes.MaterialCheckBox_buttonTint));
    }
    // Only the flag is stored here; the theme tint list is built on first attach or on
    // setUseMaterialThemeColors(true).
    useMaterialTheme = a.getBoolean(StyleableRes.MaterialCheckBox_useMaterialThemeColors, false);
    a.recycle();
  }

  private ColorStateList getMaterialThemeColorsTintList() {
    if (materialTintList == null) {
      int checkboxColorPrimary = ThemeColors.resolveColor(this, AttrRes.colorPrimary);
      int checkboxColorSurface = ThemeColors.resolveColor(this, AttrRes.colorSurface);
      int checkboxColorControlActivated = ThemeColors.resolveColor(this, AttrRes.colorControlActivated);
      int[] colorArray =
          new int[stateList.length];
      // The third argument is 1 for enabled checked, 0.54 for enabled unchecked and 0.38 for both
      // disabled states; slots follow the order of stateList.
      colorArray[0] =
          ThemeColors.layer(
              checkboxColorControlActivated, checkboxColorPrimary, 1f);
      colorArray[1] =
          ThemeColors.layer(
              checkboxColorControlActivated, checkboxColorSurface, 0.54f);
      colorArray[2] =
          ThemeColors.layer(
              checkboxColorControlActivated, checkboxColorSurface, 0.38f);
      colorArray[3] =
          ThemeColors.layer(
              checkboxColorControlActivated, checkboxColorSurface, 0.38f);
      materialTintList = new ColorStateList(stateList, colorArray);
    }
    return materialTintList;
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    if (useMaterialTheme && d_2.b(this) == null) {
      setUseMaterialThemeColors(true);
    }
  }

  public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
    this.useMaterialTheme = useMaterialThemeColors;
    // Passing false hands null to d_2.c; the cached list is kept for a later true.
    d_2.c(
        this, useMaterialThemeColors ? getMaterialThemeColorsTintList() : null);
  }

}
