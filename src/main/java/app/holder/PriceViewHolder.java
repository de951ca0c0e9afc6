/*
 * Looks up the eight child views of one price row once, when the holder is built, and keeps them
 * in public final fields that the adapter fills on each bind.
 */
package app.holder;

import android.view.View;
import android.widget.TextView;

import com.chapSohrabi.R;

/**
 * Row of a price list (PriceAdapter).
 */
public class PriceViewHolder extends BaseViewHolder {
    public final TextView unitText;
    public final TextView nameText;
    public final TextView priceText;
    public final TextView countText;
    public final TextView sizeText;
    public final TextView deliveryText;
    public final View selectButton;
    public final View sampleButton;

    /**
     * findViewById returns null when the inflated layout lacks an id, so any field whose view is
     * missing from the row layout stays null.
     */
    public PriceViewHolder(View itemView) {
        super(itemView);
        unitText = itemView.findViewById(R.id.unitText);
        nameText = itemView.findViewById(R.id.nameText);
        priceText = itemView.findViewById(R.id.priceText);
        countText = itemView.findViewById(R.id.countText);
        sizeText = itemView.findViewById(R.id.sizeText);
        deliveryText = itemView.findViewById(R.id.deliveryText);
        selectButton = itemView.findViewById(R.id.selectButton);
        sampleButton = itemView.findViewById(R.id.sampleButton);
    }
}
