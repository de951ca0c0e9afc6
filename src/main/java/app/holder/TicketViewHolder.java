/*
 * Caches the title, id, status and date views of a ticket row, plus a container view, all looked
 * up once when the holder is built.
 */
package app.holder;

import android.view.View;
import android.widget.TextView;

import com.chapSohrabi.R;

/**
 * One ticket in the list (TicketAdapter).
 */
public class TicketViewHolder extends BaseViewHolder {
    public final TextView titleText;
    public final TextView idText;
    public final TextView statusText;
    public final TextView dateText;
    public final View container;

    public TicketViewHolder(View itemView) {
        super(itemView);
        titleText = itemView.findViewById(R.id.titleText);
        idText = itemView.findViewById(R.id.idText);
        statusText = itemView.findViewById(R.id.statusText);
        dateText = itemView.findViewById(R.id.dateText);
        // container is typed as a plain View, so callers can attach clicks or change its
        // background, but cannot set text on it through this field.
        container = itemView.findViewById(R.id.container);
    }
}
