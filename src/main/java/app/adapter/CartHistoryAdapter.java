/*
 * Lists past carts with their code, status text, date and an optional image, and opens a cart's
 * details on tap. The context must be a MainActivity, because the details button casts it to one.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.chapSohrabi.R;
import com.squareup.picasso.Picasso;

import app.activity.MainActivity;
import app.holder.CartHistoryHolder;
import app.model.Invoice;

import java.util.List;

public class CartHistoryAdapter extends RecyclerView.Adapter<CartHistoryHolder> {

    private List<Invoice> items;
    private Context context;

    public CartHistoryAdapter(List<Invoice> items, Context context){
        this.items =items;
        this.context =context;
    }

    @Override
    public CartHistoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_cart_history_item,parent,false);
        return new CartHistoryHolder(view);
    }

    @Override
    public void onBindViewHolder(CartHistoryHolder holder, int position) {
        // Final so the click listener below captures this row's invoice. Each bind replaces that
        // listener, so a reused row opens its new invoice.
        final Invoice invoice = items.get(position);
        holder.titleText.setText(context.getString(R.string.basketString));
        holder.codeText.setText(invoice.code);
        holder.statusText.setText(Invoice.getStatusText(invoice.status));
        holder.dateText.setText(invoice.creationDate);
        // An image is loaded only for a non-null, non-empty file. Otherwise the image view is
        // cleared, so a reused row keeps no other cart's image.
        if (invoice.file !=null && !invoice.file.equals("")){
            String path = "https://client.example/" + invoice.file;
            // Picasso loads the image asynchronously into the view. The path is the invoice's file
            // appended to a fixed base URL.
            Picasso.get()
                    .load(path)
                    .into(holder.imageView);
        } else {
            holder.clear();
        }

        holder.detailsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // show cart in details
                ((MainActivity) context).showCartDetail(invoice.id);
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
    public void updateItems(List<Invoice> items){
        this.items = items;
        notifyDataSetChanged();
    }
}
