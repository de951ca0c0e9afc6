/*
 * Shows cart orders read-only: the price with an optional deposit, the count, a title, and either
 * the options or a status name, plus the first file's image. showDetails switches rows between
 * status mode (status name shown, factor title used, options hidden) and option mode (product name
 * and visible options). Taps on non-special orders report the factor's orderId2 to
 * CartItemListener.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.chapSohrabi.R;
import com.squareup.picasso.Picasso;

import app.holder.CartItemHolder;
import app.model.CartItem;
import app.model.OptionGroup;
import app.model.FactorItemOption;
import app.model.ProductOptionPrice;
import app.model.UserOrder;
import app.util.AppUtils;

import java.util.List;

public class CartItemAdapter extends RecyclerView.Adapter<CartItemHolder> {

    public interface CartItemListener {
        void onItemClick(int orderId);
    }

    private Context context;
    private List<CartItem> items;
    private CartItemListener listener;
    private boolean showDetails;

    public CartItemAdapter(Context context, List<CartItem> items, CartItemListener listener, boolean showDetails){
        this.context =  context;
        this.items = items;

        this.listener = listener;
        this.showDetails = showDetails;
    }

    @Override
    public CartItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View listItem = LayoutInflater.from(context).inflate(R.layout.holder_display_cart_item, parent, false);
        return new CartItemHolder(listItem);
    }

    /**
     * The first option with a matching id decides. A null group list or an unknown id counts as
     * visible.
     */
    private boolean isHidden(int id, List<OptionGroup> optionGroups){
        if (optionGroups == null){
            return false;
        }
        for (int i = 0; i < optionGroups.size(); i++){
            OptionGroup group = optionGroups.get(i);
            for (int j = 0; j < group.options.size(); j++){
                ProductOptionPrice option = group.options.get(j);
                if (id == option.id){
                    return option.optionGroupHidden;
                }
            }
        }

        return false;
    }

    @Override
    public void onBindViewHolder(CartItemHolder holder, int position) {
        CartItem item = items.get(position);
        UserOrder factor = item.factor;
        // Narrowed to float. Equal values print one price, and different values add the deposit in
        // parentheses, for example an amount of 200000 with a deposit of 80000.
        float amount = (float) factor.totalPaid;
        float depositAmount = (float) factor.orderId;

        // The image shows only for non-special orders that have at least one file, using the first
        // file. Otherwise the view is hidden, so a reused row shows no image from another order.
        if (factor.files.size() > 0 && !factor.isSpecial){
            holder.imageView.setVisibility(View.VISIBLE);
            String path = "https://client.example/" + factor.files.get(0).fileName;
            Picasso.get()
                    .load(path)
                    .into(holder.imageView);
        } else {
            holder.imageView.setVisibility(View.GONE);
        }

        if (showDetails){
            // show status
            holder.statusNameText.setVisibility(View.VISIBLE);
            holder.statusNameText.setText(factor.statusName);
        } else {
            holder.statusNameText.setVisibility(View.GONE);
        }

        if (amount != depositAmount){
            holder.amountText.setText(String.format("%s:%s (%s %s)", context.getString(R.string.amountString), AppUtils.formatPrice(context, amount, true), context.getString(R.string.depositString), AppUtils.formatPrice(context, depositAmount, true)));
        } else {
            holder.amountText.setText(String.format("%s:%s", context.getString(R.string.amountString), AppUtils.formatPrice(context, amount, true)));
        }

        // Special orders get no click listener (a reused row's one is cleared), so tapping them
        // never calls the listener.
        if (!factor.isSpecial){
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null){
                        listener.onItemClick(factor.orderId2);
                    }
                }
            });
        } else {
            holder.itemView.setOnClickListener(null);
        }

        // Read for every order, special ones included, so each factor needs at least one item.
        int count = factor.items.get(0).count;
        holder.countText.setText(String.format("%s: %s", context.getString(R.string.countString), String.valueOf(count)));

        // The product name and options appear only in option mode for non-special orders. Every
        // other case falls back to the factor title with the details hidden.
        if (!item.factor.isSpecial && !showDetails){
            holder.titleText.setText(item.product.name);

            List<FactorItemOption> options = factor.items.get(0).options;
            StringBuilder builder = new StringBuilder();
            // Hidden options are skipped, and a newline follows each option except the last one in
            // the full list.
            for (int i = 0; i < options.size(); i++){
                FactorItemOption option = options.get(i);
                if (!isHidden(option.productOptionPriceId, item.product.options)){
                    builder.append(String.format("%s: %s", option.optionGroupName, option.optionName));
                    if (i < options.size() - 1){
                        builder.append("\n");
                    }
                }
            }
            // When no options are visible, the details view is hidden.
            if (!builder.toString().equals("")){
                holder.detailsText.setVisibility(View.VISIBLE);
                holder.detailsText.setText(builder.toString());
            } else {
                holder.detailsText.setVisibility(View.GONE);
            }
        } else {
            holder.titleText.setText(item.factor.title);
            holder.detailsText.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the list reference and rebinds every row.
     */
    public void updateItems(List<CartItem> items){
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if (items != null){
            return items.size();
        }
        return 0;
    }
}
