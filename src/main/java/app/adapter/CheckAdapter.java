/*
 * Lists receipts with a formatted amount, date, status label and type label, and hands the tapped
 * receipt to CheckListener.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.chapSohrabi.R;

import app.holder.CheckHolder;
import app.model.Receipt;
import app.util.AppUtils;

import java.util.List;

public class CheckAdapter extends RecyclerView.Adapter<CheckHolder> {
    private Context context;
    private List<Receipt> items;
    private CheckListener listener;

    public CheckAdapter(Context context, List<Receipt> items, CheckListener listener){
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public CheckHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.check_and_receipt_item, parent,false);
        return new CheckHolder(view);
    }

    @Override
    public void onBindViewHolder(CheckHolder holder, int position) {
        Receipt receipt = items.get(position);
        holder.amountText.setText(AppUtils.formatPrice(context,receipt.getAmount(),true));
        holder.dateText.setText(receipt.getDate());
        holder.statusText.setText(receipt.getStatusLabel());
        holder.typeText.setText(receipt.getTypeLabel());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The receipt is read by adapter position at click time, so it is the row's
                // current one even after inserts or removals. listener must not be null.
                listener.onCheckSelected(items.get(holder.getAdapterPosition()));
            }
        });
    }

    @Override
    public int getItemCount() {
        // items must not be null, since it has no null check.
        return items.size();
    }

    /**
     * Replaces the list reference and rebinds every row.
     */
    public void updateItems(List<Receipt> receipts){
        items = receipts;
        notifyDataSetChanged();
    }

    /**
     * Called once per row tap with that row's receipt.
     */
    public interface CheckListener {
        void onCheckSelected(Receipt check);
    }
}
