/*
 * normal styles the platform makeText toast instead of Toasty's own layout. Only the typeface and
 * text size apply, and only when the toast has a view holding android.R.id.message.
 */
package es.dmoral.toasty;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Stand-in for the Toasty library (es.dmoral.toasty, not served by any registry): the members the
 * app calls, showing a real android.widget.Toast styled with the applied Config.
 */
public class Toasty
{
    private static boolean tintIcon = true;
    private static Typeface currentTypeface;
    private static int textSize = 16;
    private static boolean allowQueue = true;
    private static Toast lastToast;

    public static Toast normal(Context context, CharSequence message)
    {
        if (!allowQueue && lastToast != null)
            lastToast.cancel();
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        View view = toast.getView();
        TextView text = view != null ? (TextView) view.findViewById(android.R.id.message) : null;
        if (text != null)
        {
            if (currentTypeface != null)
                text.setTypeface(currentTypeface);
            text.setTextSize(textSize);
        }
        lastToast = toast;
        return toast;
    }

    public static class Config
    {
        private boolean tintIcon = Toasty.tintIcon;
        private Typeface typeface = Toasty.currentTypeface;
        private int textSize = Toasty.textSize;
        private boolean allowQueue = Toasty.allowQueue;

        private Config()
        {
        }

        public static Config getInstance()
        {
            return new Config();
        }

        public Config tintIcon(boolean tintIcon)
        {
            this.tintIcon = tintIcon;
            return this;
        }

        public Config setToastTypeface(Typeface typeface)
        {
            this.typeface = typeface;
            return this;
        }

        public Config setTextSize(int sizeInSp)
        {
            this.textSize = sizeInSp;
            return this;
        }

        public Config allowQueue(boolean allowQueue)
        {
            this.allowQueue = allowQueue;
            return this;
        }

        public void apply()
        {
            Toasty.tintIcon = tintIcon;
            Toasty.currentTypeface = typeface;
            Toasty.textSize = textSize;
            Toasty.allowQueue = allowQueue;
        }
    }
}
