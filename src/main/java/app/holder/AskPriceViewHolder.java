/*
 * Caches the views of one price-request row; it loads no image, so it keeps the base class's empty
 * clear().
 */
package app.holder;

import android.view.View;
import android.widget.TextView;

import com.chapSohrabi.R;

/**
 * One price request in the list (AskPriceAdapter).
 */
public class AskPriceViewHolder extends BaseViewHolder {
    public final TextView titleText;
    public final TextView idText;
    public final TextView statusText;
    public final TextView dateText;
    /**
     * container is typed as a plain View, suited to visibility or click handling rather than text.
     */
    public final View container;

    public AskPriceViewHolder(View itemView) {
        super(itemView);
        titleText = itemView.findViewById(R.id.titleText);
        idText = itemView.findViewById(R.id.idText);
        statusText = itemView.findViewById(R.id.statusText);
        dateText = itemView.findViewById(R.id.dateText);
        container = itemView.findViewById(R.id.container);
    }
}
