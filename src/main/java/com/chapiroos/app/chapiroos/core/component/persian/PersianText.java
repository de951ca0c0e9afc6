/*
 * Shows an editable field in the shared Persian font; OptionGroup builds its text and number
 * fields from it.
 */
package com.chapiroos.app.chapiroos.core.component.persian;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An editable field in the app's Persian font.
 */
public class PersianText extends AppCompatEditText {

    public PersianText(Context context) {
        super(context);
        PersianTextView.applyFont(this, context);
    }

    public PersianText(Context context, AttributeSet attrs) {
        super(context, attrs);
        PersianTextView.applyFont(this, context);
    }
}
