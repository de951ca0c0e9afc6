/*
 * Holds the views of one order row, looked up once, and resets its image when the row is reused.
 */
package app.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chapSohrabi.R;
import com.squareup.picasso.Picasso;

/**
 * Order list row (OrderAdapter).
 */
public class OrderHolder extends BaseViewHolder {
    public final TextView titleText;
    public final TextView codeText;
    public final TextView statusText;
    public final TextView dateText;
    public final ImageView image;
    /**
     * Typed as a plain View, so any clickable view with this id in the layout works.
     */
    public final View detailButton;

    public OrderHolder(View itemView) {
        super(itemView);
        titleText = itemView.findViewById(R.id.titleText);
        codeText = itemView.findViewById(R.id.codeText);
        statusText = itemView.findViewById(R.id.statusText);
        dateText = itemView.findViewById(R.id.dateText);
        image = itemView.findViewById(R.id.image);
        detailButton = itemView.findViewById(R.id.detailButton);
    }

    /**
     * Cancel before clearing, so a slow load for another order cannot finish on this row.
     */
    @Override
    public void clear() {
        Picasso.get().cancelRequest(image);
        image.setImageDrawable(null);
    }
}
