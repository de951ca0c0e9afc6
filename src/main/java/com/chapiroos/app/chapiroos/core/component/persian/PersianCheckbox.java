/*
 * Shows a check box whose label uses the shared Persian font, for check boxes declared in layouts.
 */
package com.chapiroos.app.chapiroos.core.component.persian;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

/**
 * A CheckBox whose label is in the app's Persian font.
 */
public class PersianCheckbox extends AppCompatCheckBox {

    public PersianCheckbox(Context context, AttributeSet attrs) {
        super(context, attrs);
        PersianTextView.applyFont(this, context);
    }
}
