/*
 * Binds each KeyValue to one cell, the key followed by a colon and the value beside it. The list
 * is replaced as a whole through setItems, which redraws every cell.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chapSohrabi.R;

import app.holder.BaseViewHolder;
import app.model.KeyValue;

import java.util.List;

/**
 * The banner order's summary: one "key: value" cell per detail.
 */
public class OrderDetailsAdapter extends RecyclerView.Adapter<OrderDetailsAdapter.DetailHolder> {

    /**
     * Held by reference, so changes the caller makes to the list show only after a notify call
     * such as setItems.
     */
    private List<KeyValue> items;

    public OrderDetailsAdapter(List<KeyValue> items) {
        this.items = items;
    }

    @Override
    public DetailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_order_detail_item, parent, false);
        return new DetailHolder(view);
    }

    @Override
    public void onBindViewHolder(DetailHolder holder, int position) {
        KeyValue item = items.get(position);
        // A key "Width" shows as "Width:".
        holder.keyText.setText(String.format("%s:", item.key));
        holder.valueText.setText(item.value);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Replaces the whole list and redraws all cells, without diffing.
     */
    public void setItems(List<KeyValue> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    static class DetailHolder extends BaseViewHolder {
        final TextView keyText;
        final TextView valueText;

        DetailHolder(View itemView) {
            super(itemView);
            keyText = itemView.findViewById(R.id.keyText);
            valueText = itemView.findViewById(R.id.valueText);
        }
    }
}
