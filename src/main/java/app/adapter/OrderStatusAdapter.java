/*
 * Shows an order's shipments as rows with city, send type, price, tracking code and tracking date,
 * and reports a tapped shipment's id to OnStatusSelectedListener. A null city or send type shows
 * "-", and a missing or empty tracking value shows a fixed placeholder label. setStatuses swaps
 * the list and redraws all rows.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.chapSohrabi.R;

import app.holder.OrderStatusHolder;
import app.model.Shipment;
import app.util.AppUtils;

import java.util.List;

public class OrderStatusAdapter extends RecyclerView.Adapter<OrderStatusHolder> {

    private Context context;
    /**
     * Must be non-null; getItemCount reads its size directly.
     */
    private List<Shipment> statuses;
    private OnStatusSelectedListener listener;

    public OrderStatusAdapter(Context context , List<Shipment> statuses , OnStatusSelectedListener listener) {
        this.context=context;
        this.statuses=statuses;
        this.listener=listener;
    }

    @Override
    public void onBindViewHolder(OrderStatusHolder holder, int position) {
        final Shipment status= statuses.get(position);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional; when it is null, taps are ignored.
                if (listener != null) {
                    // The position is read at click time, so the id matches the shipment now in
                    // that row after list changes.
                    listener.onStatusSelected(statuses.get(holder.getAdapterPosition()).shipmentId);
                }
            }
        });


        // Only null is replaced; an empty cityName shows as a blank field.
        holder.cityText.setText((status.cityName == null)? "-" :  status.cityName);
        holder.sendTypeText.setText((status.sendTypeName == null)? "-" :  status.sendTypeName);
        holder.priceText.setText(AppUtils.formatPrice(context, status.price, true));
        // Null and empty strings both get the placeholder.
        holder.trackingCodeText.setText((status.trackingCode == null || status.trackingCode.equals(""))?
                "(تنظیم نشده)" : status.trackingCode);

        // Same rule as the tracking code: null or empty shows the placeholder.
        holder.trackingDateText.setText((status.trackingCodeDate == null || status.trackingCodeDate.equals(""))?
                "(تنظیم نشده)" : status.trackingCodeDate);
    }

    @Override
    public OrderStatusHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.send_order_status_item, parent,false);
        return new OrderStatusHolder(view);
    }

    @Override
    public int getItemCount() {
        return statuses.size();
    }

    public void setStatuses(List<Shipment> statuses) {
        this.statuses = statuses;
        // No diff is computed, so every row is rebound.
        notifyDataSetChanged();
    }

    public interface OnStatusSelectedListener {

        void onStatusSelected(int shipmentId);

    }
}
