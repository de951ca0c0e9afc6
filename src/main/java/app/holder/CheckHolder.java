/*
 * Caches the four text views of one cheque or receipt row, so the adapter can fill them on bind
 * without repeated lookups; there is no image to reset.
 */
package app.holder;

import android.view.View;
import android.widget.TextView;

import com.chapSohrabi.R;

/**
 * Row of a cheque or bank receipt (CheckAdapter).
 */
public class CheckHolder extends BaseViewHolder {
    public final TextView amountText;
    public final TextView dateText;
    public final TextView statusText;
    public final TextView typeText;

    public CheckHolder(View itemView) {
        super(itemView);
        amountText = itemView.findViewById(R.id.amountText);
        dateText = itemView.findViewById(R.id.dateText);
        statusText = itemView.findViewById(R.id.statusText);
        typeText = itemView.findViewById(R.id.typeText);
    }
}
