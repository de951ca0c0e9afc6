/*
 * Holds the views of one bill line of an order, looked up once when the row is created, and resets
 * its image on recycle.
 */
package app.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chapSohrabi.R;
import com.squareup.picasso.Picasso;

/**
 * Bill row of one order (OrderBillAdapter).
 */
public class BillItemHolder extends BaseViewHolder {
    public final ImageView image;
    public final TextView optionsText;
    public final TextView priceText;
    public final TextView titleText;
    public final TextView countText;
    /**
     * sizeView is a TextView despite its name, so the size is written to it as text.
     */
    public final TextView sizeView;
    public final TextView orderDateText;
    public final TextView codeText;

    public BillItemHolder(View itemView) {
        super(itemView);
        image = itemView.findViewById(R.id.image);
        optionsText = itemView.findViewById(R.id.optionsText);
        priceText = itemView.findViewById(R.id.priceText);
        titleText = itemView.findViewById(R.id.titleText);
        countText = itemView.findViewById(R.id.countText);
        sizeView = itemView.findViewById(R.id.sizeView);
        orderDateText = itemView.findViewById(R.id.orderDateText);
        codeText = itemView.findViewById(R.id.codeText);
    }

    /**
     * Cancelling the Picasso request before clearing matters, because otherwise a slow load for
     * the previous item could finish after the new bind and show the wrong picture.
     */
    @Override
    public void clear() {
        Picasso.get().cancelRequest(image);
        image.setImageDrawable(null);
    }
}
