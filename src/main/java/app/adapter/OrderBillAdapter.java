/*
 * Shows order bills as cards: each row summarizes one UserOrder from its first FactorItem (product
 * name, count, size), plus total paid, code, date, a thumbnail and an options line built from the
 * zink entries of all items. Company info, loaded once, supplies the image host, and rows without
 * files or company info hide the image. A tap reports the order at the holder's current adapter
 * position to the OnBillSelectedListener. setBills swaps the list and redraws every row.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.chapSohrabi.R;
import com.squareup.picasso.Picasso;

import app.holder.BillItemHolder;
import app.model.Company;
import app.model.FactorItem;
import app.model.FactorItemFile;
import app.model.UserOrder;
import app.util.AppUtils;

import java.util.List;

public class OrderBillAdapter extends RecyclerView.Adapter<BillItemHolder> {

    public interface OnBillSelectedListener {
        void onBillSelected(UserOrder order);
    }

    /**
     * Loaded once in the constructor; when it is null, every thumbnail is hidden.
     */
    private final Company company;
    private List<UserOrder> bills;
    private OnBillSelectedListener listener;
    private Context context;

    public OrderBillAdapter(List<UserOrder> bills, Context context, OnBillSelectedListener listener) {
        this.bills = bills;
        this.context = context;
        company = Company.loadCompanyInfo(context);
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(BillItemHolder holder, int position) {
        UserOrder userOrder = this.bills.get(position);
        // Count and size come from the first item only, so items must be non-empty or get(0)
        // throws.
        FactorItem item = userOrder.items.get(0);
        // A special order shows its own title in place of the product name, so the title then
        // appears twice, e.g. "Card (Card)".
        String title = (userOrder.isSpecial) ? userOrder.title : item.productName;
        String orderTitle = userOrder.title;
        int count = item.count;
        double height = item.height;
        double width = item.width;
        StringBuilder optionsBuilder = new StringBuilder();

        List<FactorItemFile> files = userOrder.files;
        // Visibility is set in both branches so a reused row never keeps the previous order's
        // image state.
        if (files != null && files.size() > 0 && company != null) {
            holder.image.setVisibility(View.VISIBLE);
            FactorItemFile file = files.get(0);
            String imageUrl = "http://" + company.masterDomain + AppUtils.normalizePath(file.fileName);
            Picasso.get().load(imageUrl).into(holder.image);
        } else {
            holder.image.setVisibility(View.GONE);
        }

        if (userOrder.isSpecial) {
            // A special order starts the options line with a fixed label, before any zink entries.
            optionsBuilder.append("سفارش خاص");
        }

        // Build options
        for (FactorItem factorItem : userOrder.items) {
            int zinkId = factorItem.activeZinkId;
            String zinkName = factorItem.zinkName;
            if (zinkId != 0) {
                // Each item with a non-zero activeZinkId appends name(id) with no separator, e.g.
                // zinks A/3 and B/5 give "A(3)B(5)".
                optionsBuilder.append(String.format("%s(%s)", zinkName, String.valueOf(zinkId)));
            }
        }

        // An empty builder (not special, no zinks) shows "-".
        holder.optionsText.setText(optionsBuilder.toString().equals("") ? "-" : optionsBuilder.toString());
        holder.priceText.setText(AppUtils.formatPrice(context, userOrder.totalPaid, true));
        holder.titleText.setText(String.format("%s (%s)", title, orderTitle));
        holder.countText.setText(String.valueOf(count));
        // Height comes first: height 10.5 and width 20 show formatNumber(10.5)*formatNumber(20); a
        // zero in either shows "-".
        holder.sizeView.setText((width == 0 || height == 0) ? "-" : String.format("%s*%s", AppUtils.formatNumber(height), AppUtils.formatNumber(width)));
        holder.orderDateText.setText(userOrder.orderDatePersian);
        holder.codeText.setText(userOrder.code.equals("") ? String.valueOf(userOrder.orderId2) : userOrder.code);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, not captured at bind, so later inserts or
                // removals still select the bill now in that row.
                listener.onBillSelected(bills.get(holder.getAdapterPosition()));
            }
        });
    }

    @Override
    public BillItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_order_bill_item, parent, false);
        return new BillItemHolder(itemView);
    }

    @Override
    public int getItemCount() {
        // bills must not be null here.
        return bills.size();
    }

    public void setBills(List<UserOrder> userOrders) {
        this.bills = userOrders;
        // No diff is computed, so every row is rebound.
        notifyDataSetChanged();
    }
}
