/*
 * Tints the check box button, when useMaterialThemeColors is set in XML or through
 * setUseMaterialThemeColors, with a four-state color list built from the theme's colorPrimary,
 * colorSurface and colorControlActivated. The constructor wraps the context in a theme overlay,
 * reads the styled attributes from it and applies any explicit buttonTint. onAttachedToWindow then
 * applies the theme colors only if no tint is set.
 */
package ui.checkbox;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.internal.ThemeEnforcement;

import com.google.android.material.color.MaterialColors;
import com.google.android.material.resources.MaterialResources;

import com.google.android.material.theme.overlay.MaterialThemeOverlay;

import com.google.android.material.R;

/**
 * A check box that can tint its button with colors taken from the current theme.
 */
public class MaterialCheckBox extends AppCompatCheckBox {
  private static final int defStyleRes = R.style.Widget_MaterialComponents_CompoundButton_CheckBox;

  /**
   * The order matters because getMaterialThemeColorsTintList fills colorArray by the same index,
   * so row 0 (enabled and checked) gets entry 0, and so on. ColorStateList also picks the first
   * row that matches.
   */
  private static final int[][] stateList =
      new int[][] {
        new int[] {android.R.attr.state_enabled, android.R.attr.state_checked},
        new int[] {android.R.attr.state_enabled, -android.R.attr.state_checked},
        new int[] {-android.R.attr.state_enabled, android.R.attr.state_checked},
        new int[] {-android.R.attr.state_enabled, -android.R.attr.state_checked}
      };

  private ColorStateList materialTintList;
  private boolean useMaterialTheme;

  public MaterialCheckBox(Context context, AttributeSet attrs) {
    this(context, attrs, R.attr.checkboxStyle);
  }

  public MaterialCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
    super(MaterialThemeOverlay.wrap(context, attrs, defStyleAttr, defStyleRes), attrs, defStyleAttr);

    // Switches to the overlay-wrapped context from super, so attributes and colors resolve against
    // the overlay theme and not the caller's.
    context = getContext();

    TypedArray a =
        ThemeEnforcement.obtainStyledAttributes(
            context,
            attrs,
            R.styleable.MaterialCheckBox,
            defStyleAttr,
            defStyleRes);
    if (a.hasValue(R.styleable.MaterialCheckBox_buttonTint)) {
      CompoundButtonCompat.setButtonTintList(this, MaterialResources.getColorStateList(context, a, R.styleable.MaterialCheckBox_buttonTint));
    }
    useMaterialTheme = a.getBoolean(R.styleable.MaterialCheckBox_useMaterialThemeColors, false);
    // The TypedArray must be recycled once it has been read.
    a.recycle();
  }

  private ColorStateList getMaterialThemeColorsTintList() {
    // The list is computed once from the theme on first use, and later theme changes do not
    // rebuild it.
    if (materialTintList == null) {
      int checkboxColorPrimary = MaterialColors.getColor(this, R.attr.colorPrimary);
      int checkboxColorSurface = MaterialColors.getColor(this, R.attr.colorSurface);
      int checkboxColorControlActivated = MaterialColors.getColor(this, R.attr.colorControlActivated);
      int[] colorArray =
          new int[stateList.length];
      // Alpha 1 layers colorPrimary fully over colorControlActivated, so the enabled and checked
      // state shows plain primary. The other entries mix colorSurface over colorControlActivated
      // at 0.54 or 0.38 alpha.
      colorArray[0] =
          MaterialColors.layer(
              checkboxColorControlActivated, checkboxColorPrimary, 1f);
      colorArray[1] =
          MaterialColors.layer(
              checkboxColorControlActivated, checkboxColorSurface, 0.54f);
      colorArray[2] =
          MaterialColors.layer(
              checkboxColorControlActivated, checkboxColorSurface, 0.38f);
      colorArray[3] =
          MaterialColors.layer(
              checkboxColorControlActivated, checkboxColorSurface, 0.38f);
      materialTintList = new ColorStateList(stateList, colorArray);
    }
    return materialTintList;
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // An explicit button tint, whether from the buttonTint attribute or from code, takes priority,
    // because the theme list is applied only when no tint list is set.
    if (useMaterialTheme && CompoundButtonCompat.getButtonTintList(this) == null) {
      setUseMaterialThemeColors(true);
    }
  }

  public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
    this.useMaterialTheme = useMaterialThemeColors;
    // Passing false hands null to CompoundButtonCompat.setButtonTintList; the cached list is kept for a later true.
    CompoundButtonCompat.setButtonTintList(
        this, useMaterialThemeColors ? getMaterialThemeColorsTintList() : null);
  }

}
