/*
 * Holds the display-only views of one order inside a cart, looked up once, and resets the image on
 * recycle.
 */
package app.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chapSohrabi.R;
import com.squareup.picasso.Picasso;

/**
 * Read-only row of an order in a cart (CartItemAdapter).
 */
public class CartItemHolder extends BaseViewHolder {
    public final ImageView imageView;
    public final TextView statusNameText;
    public final TextView amountText;
    public final TextView countText;
    public final TextView titleText;
    public final TextView detailsText;

    /**
     * All six ids must be in the row layout, because a missing one leaves its field null.
     */
    public CartItemHolder(View itemView) {
        super(itemView);
        imageView = itemView.findViewById(R.id.imageView);
        statusNameText = itemView.findViewById(R.id.statusNameText);
        amountText = itemView.findViewById(R.id.amountText);
        countText = itemView.findViewById(R.id.countText);
        titleText = itemView.findViewById(R.id.titleText);
        detailsText = itemView.findViewById(R.id.detailsText);
    }

    /**
     * Cancel before clearing, so an earlier item's pending image cannot land in this row.
     */
    @Override
    public void clear() {
        Picasso.get().cancelRequest(imageView);
        imageView.setImageDrawable(null);
    }
}
