/*
 * Looks up the checkbox and five text views of one checkable order row once, at construction, and
 * exposes them as public final fields for the adapter to read and fill.
 */
package app.holder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.chapSohrabi.R;

/**
 * Checkable order row used when picking orders to send (SendOrdersAdapter).
 */
public class SendOrderHolder extends BaseViewHolder {
    public final CheckBox checkBox;
    public final TextView codeText;
    public final TextView productNameText;
    public final TextView priceText;
    public final TextView titleText;
    public final TextView headerText;

    /**
     * Each view is found by its own id in itemView, and any id missing from the inflated layout
     * leaves its field null.
     */
    public SendOrderHolder(View itemView) {
        super(itemView);
        checkBox = itemView.findViewById(R.id.checkBox);
        codeText = itemView.findViewById(R.id.codeText);
        productNameText = itemView.findViewById(R.id.productNameText);
        priceText = itemView.findViewById(R.id.priceText);
        titleText = itemView.findViewById(R.id.titleText);
        headerText = itemView.findViewById(R.id.headerText);
    }
}
