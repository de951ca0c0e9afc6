/*
 * Shows a button in the shared Persian font, set in each constructor after the button itself is
 * built, so any style from attributes is kept.
 */
package com.chapiroos.app.chapiroos.core.component.persian;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * A Button in the app's Persian font.
 */
public class PersianButton extends AppCompatButton {

    public PersianButton(Context context) {
        super(context);
        PersianTextView.applyFont(this, context);
    }

    public PersianButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        PersianTextView.applyFont(this, context);
    }
}
