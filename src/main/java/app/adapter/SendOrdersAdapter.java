/*
 * Lists orders that can be picked for sending, each with a checkbox, code, first product name,
 * price and title. Check state lives in a SparseBooleanArray keyed by orderId2 that the caller
 * passes in and shares, so selections survive rebinding and scrolling. Tapping a row flips its
 * checkbox, tells the OnOrderCheckListener and stores the new state; tapping the header or code
 * reports the whole order through onOrderClicked instead. setOrders swaps the list but leaves the
 * shared check state as it is.
 */
package app.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.chapSohrabi.R;

import app.holder.SendOrderHolder;
import app.model.UserOrder;
import app.util.AppUtils;

import java.util.List;

public class SendOrdersAdapter extends RecyclerView.Adapter<SendOrderHolder> {

    public interface OnOrderCheckListener {

        void onCheckedChanged(int orderId , boolean isChecked);

        void onOrderClicked(UserOrder userOrder);
    }

    private List<UserOrder> orders;
    private Context context;
    private OnOrderCheckListener listener;
    /**
     * Owned by the caller; the adapter reads and writes it but never clears it, so ids missing
     * from the current list keep their stored state.
     */
    private SparseBooleanArray checkedStates;

    public SendOrdersAdapter(Context context, SparseBooleanArray checkedStates, List<UserOrder> orders, OnOrderCheckListener listener) {
        this.context=context;
        this.orders=orders;
        this.listener=listener;
        this.checkedStates = checkedStates;
    }

    @Override
    public void onBindViewHolder(SendOrderHolder holder, int position) {
        final UserOrder order= orders.get(position);

        // An id that was never stored defaults to unchecked.
        holder.checkBox.setChecked(checkedStates.get(order.orderId2 , false));
        // An empty code falls back to orderId2, e.g. "" and 812 show "812".
        holder.codeText.setText((order.code.equals("") ? String.valueOf(order.orderId2) : order.code));
        // Rows whose first item has no usable product name get a fixed placeholder label.
        holder.productNameText.setText((hasItemName(order)) ? order.items.get(0).productName : "(تنظیم نشده)");
        holder.priceText.setText(AppUtils.formatPrice(context, order.orderId, true));
        holder.titleText.setText(order.title);


        // Set on click listeners
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox is toggled first, so both the listener and the stored state see the
                // new value; the position is read at click time.
                holder.checkBox.setChecked(!holder.checkBox.isChecked());
                listener.onCheckedChanged(orders.get(holder.getAdapterPosition()).orderId2, holder.checkBox.isChecked());
                checkedStates.put(orders.get(holder.getAdapterPosition()).orderId2 , holder.checkBox.isChecked());
            }
        });

        // These listeners are rebuilt on every bind and capture the order at the holder's adapter
        // position at that moment.
        holder.headerText.setOnClickListener(createClickListener(orders.get(holder.getAdapterPosition())));
        holder.codeText.setOnClickListener(createClickListener(orders.get(holder.getAdapterPosition())));
    }

    /**
     * Returns a listener that reports this order to onOrderClicked.
     */
    private View.OnClickListener createClickListener(final UserOrder order) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onOrderClicked(order);
            }
        };
    }

    /**
     * True only when the first item has a non-null, non-empty productName; an empty items list
     * returns false before get(0) is reached.
     */
    private boolean hasItemName(UserOrder order) {
        return order.items.size() > 0 && order.items.get(0).productName != null && !order.items.get(0).productName.equals("");
    }

    @Override
    public SendOrderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.send_orders_item, parent,false);
        return new SendOrderHolder(view);
    }

    @Override
    public int getItemCount() {
        // orders must not be null here.
        return orders.size();
    }

    public void setOrders(List<UserOrder> orders) {
        this.orders = orders;
        // No diff is computed, so every row is rebound against the unchanged check state.
        notifyDataSetChanged();
    }
}
