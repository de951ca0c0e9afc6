/*
 * Holds the one Persian Typeface of the app and puts it on text views, this class and the other
 * Persian widgets alike. Each constructor calls applyFont after the view is built, so the style
 * from attributes is kept.
 */
package com.chapiroos.app.chapiroos.core.component.persian;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView in the app's Persian font. The style of the text (bold, italic) is kept.
 */
public class PersianTextView extends AppCompatTextView {

    /**
     * Filled the first time font is called and kept for the life of the process.
     */
    private static Typeface font;

    public PersianTextView(Context context) {
        super(context);
        applyFont(this, context);
    }

    public PersianTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(this, context);
    }

    public PersianTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont(this, context);
    }

    /**
     * The font is read from the assets once and shared by every Persian widget.
     */
    static Typeface font(Context context) {
        if (font == null)
            font = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "IRANSansMobile.ttf");
        return font;
    }

    /**
     * Puts the Persian font on any text view (also used for views made in code), keeping its style.
     */
    public static void applyFont(android.widget.TextView view, Context context) {
        Typeface current = view.getTypeface();
        // A view with no typeface yet gets the normal style; a bold one stays bold in the new
        // font.
        view.setTypeface(font(context), current != null ? current.getStyle() : Typeface.NORMAL);
    }
}
