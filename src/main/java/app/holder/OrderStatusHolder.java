/*
 * Caches the five text views of one shipment row (city, send type, price, tracking code and
 * tracking date), each looked up once; nothing needs resetting on recycle.
 */
package app.holder;

import android.view.View;
import android.widget.TextView;

import com.chapSohrabi.R;

/**
 * Shipment row (OrderStatusAdapter).
 */
public class OrderStatusHolder extends BaseViewHolder {
    public final TextView cityText;
    public final TextView sendTypeText;
    public final TextView priceText;
    public final TextView trackingCodeText;
    public final TextView trackingDateText;

    /**
     * Each id must be in the row layout, because a missing one leaves that field null.
     */
    public OrderStatusHolder(View itemView) {
        super(itemView);
        cityText = itemView.findViewById(R.id.cityText);
        sendTypeText = itemView.findViewById(R.id.sendTypeText);
        priceText = itemView.findViewById(R.id.priceText);
        trackingCodeText = itemView.findViewById(R.id.trackingCodeText);
        trackingDateText = itemView.findViewById(R.id.trackingDateText);
    }
}
