/*
 * Keeps the single title view of a static page row, which is looked up once when the holder is
 * built.
 */
package app.holder;

import android.view.View;
import android.widget.TextView;

import com.chapSohrabi.R;

/**
 * Row of the static page tree (StaticPageAdapter).
 */
public class StaticPageHolder extends BaseViewHolder {
    public final TextView titleText;

    public StaticPageHolder(View itemView) {
        super(itemView);
        titleText = itemView.findViewById(R.id.titleText);
    }
}
