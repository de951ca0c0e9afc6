/*
 * Binds each cart order to a row showing its price, an optional deposit, the chosen options and a
 * quantity control, and reports user edits through CartActionListener instead of saving them
 * itself. Special orders show only a title and a price. Other orders choose their quantity control
 * from the product's count groups via findOrder: count type 2 gives a spinner of price tiers, and
 * any other type gives plus and minus buttons with an editable count. Handlers look their row up
 * again by adapter position when they fire, and they keep the first factor item's count in step
 * with what was sent, so the same count is not reported twice. updateItem lets the caller push
 * server totals back into a row by order id.
 */
package app.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.recyclerview.widget.RecyclerView;

import com.chapSohrabi.R;

import app.holder.CartHolder;
import app.model.Company;
import app.model.CartItem;
import app.model.OptionGroup;
import app.model.OrderItem;
import app.model.PriceTier;
import app.model.FactorItemOption;
import app.model.ProductOptionPrice;
import app.model.SpinnerItem;
import app.model.UserSession;
import app.model.UserOrder;
import app.util.AppUtils;
import app.util.JsonReader;

import java.util.ArrayList;
import java.util.List;

public class CartAdapter extends RecyclerView.Adapter<CartHolder> {

    /**
     * Callbacks for user edits, where orderId is the factor's orderId2. onQuantityChanged receives
     * either a new count or, from the spinner, a price tier id. onOptionChanged receives the row's
     * adapter position as its second argument.
     */
    public interface CartActionListener {
        void onQuantityChanged(int orderId, int quantity);
        void onOptionChanged(int orderId, int optionId, String title);
        void onOrderSelected(int orderId);
    }

    private Context context;
    private List<CartItem> items;
    private CartActionListener listener;
    private UserSession user;
    private Company company;

    private View currentView;

    public CartAdapter(Context context, UserSession user, List<CartItem> items, CartActionListener listener){
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.user = user;
        this.company = Company.loadCompanyInfo(context);
    }

    /**
     * Linear search on factor.orderId2 that returns -1 when no row matches. For duplicate ids, the
     * first row wins.
     */
    private int indexOfOrder(int orderId){
        for (int i = 0; i < items.size(); i++){
            CartItem item = items.get(i);
            if (item.factor.orderId2 == orderId){
                return i;
            }
        }

        return -1;
    }

    /**
     * Returns the optionGroupHidden flag of the first option whose id matches, searching the
     * groups in order. A null group list or an unknown id counts as visible.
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

    // Looks for the user's own group first, then the role's group, then the general one.
    private OrderItem findOrder(List<OrderItem> list, int userId, int roleId){
        // Each pass scans the whole list, so a higher-ranked match anywhere beats a lower-ranked
        // one that appears earlier. Returns null when no group matches.
        for (OrderItem orderItem:
                list) {
            if (JsonReader.parseInt(orderItem.sourceId) == userId && orderItem.groupTypeId == 3)
                return orderItem;
        }

        for (OrderItem orderItem:
                list) {
            if (JsonReader.parseInt(orderItem.sourceId) == roleId && orderItem.groupTypeId == 2)
                return orderItem;
        }

        for (OrderItem orderItem:
                list) {
            if (orderItem.groupTypeId == 1)
                return orderItem;
        }

        return null;
    }
    @Override
    public CartHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        currentView = LayoutInflater.from(context).inflate(R.layout.holder_cart_item, parent, false);
        return new CartHolder(currentView);
    }

    @Override
    public void onBindViewHolder(CartHolder holder, int position) {
        CartItem item = items.get(position);
        UserOrder factor = item.factor;
        // The deposit is read from factor.orderId. Both values are narrowed to float for
        // formatting and for the comparison below.
        float amount = (float) factor.totalPaid;
        float depositAmount = (float) factor.orderId;

        holder.amountText.setText(String.format("%s:%s", context.getString(R.string.amountString), AppUtils.formatPrice(context, amount, true)));

        // Passes the row's current adapter position and a display name: the factor title for
        // special orders, otherwise the product name.
        holder.optionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // find index
                CartItem factorItem = items.get(holder.getAdapterPosition());
                listener.onOptionChanged(factorItem.factor.orderId2, holder.getAdapterPosition(),
                        factorItem.factor.isSpecial ? factorItem.factor.title: factorItem.product.name);
            }
        });

        // Floats compare exactly. For example, an amount of 120000 with a deposit of 120000 hides
        // the deposit text, while a deposit of 50000 shows it in parentheses.
        if (amount != depositAmount){
            holder.depositText.setVisibility(View.VISIBLE);
            holder.depositText.setText(String.format("(%s %s)", context.getString(R.string.depositString), AppUtils.formatPrice(context, depositAmount, true)));
        } else {
            holder.depositText.setVisibility(View.GONE);
        }

        // Special orders hide all quantity controls and details and get no row click listener (a
        // reused row's one is cleared).
        if (item.factor.isSpecial){
            holder.itemView.setOnClickListener(null);
            holder.titleText.setText(item.factor.title);
            holder.detailsText.setVisibility(View.GONE);
            holder.quantityLayout.setVisibility(View.GONE);
            holder.priceSpinner.setVisibility(View.GONE);
        } else {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null){
                        // find index
                        CartItem factorItem = items.get(holder.getAdapterPosition());
                        listener.onOrderSelected(factorItem.factor.orderId2);
                    }
                }
            });

            // Only the first factor item is read, so a non-special order must hold at least one
            // item.
            int count = factor.items.get(0).count;
            holder.titleText.setText(item.product.name);

            List<FactorItemOption> options = factor.items.get(0).options;
            StringBuilder builder = new StringBuilder();
            // Hidden options are left out. For example, visible options Size A4 and Paper Gloss
            // give two lines joined by a newline.
            for (int i = 0; i < options.size(); i++){
                FactorItemOption option = options.get(i);
                if (!isHidden(option.productOptionPriceId, item.product.options)){
                    builder.append(String.format("%s: %s", option.optionGroupName, option.optionName));
                    if (i < options.size() - 1){
                        builder.append("\n");
                    }
                }
            }
            // An empty option list, or one where every option is hidden, leaves the builder empty
            // and hides the details view.
            if (builder.toString().equals("")){
                holder.detailsText.setVisibility(View.GONE);
            } else {
                holder.detailsText.setVisibility(View.VISIBLE);
                holder.detailsText.setText(builder.toString());
            }

            List<OrderItem> orders = item.product.counts;

            // Picks the count group for this user's id and role using findOrder's priority.
            OrderItem order = findOrder(orders, this.user.userId, this.user.roleId);
            if (order.countType == 2){
                // show spinner and hide layout
                holder.quantityLayout.setVisibility(View.GONE);
                holder.priceSpinner.setVisibility(View.VISIBLE);

                List<SpinnerItem> spinnerItemList = new ArrayList<>();

                // Preselects the tier whose count or countId equals the current count. The last
                // matching tier wins, and with no match the first tier stays selected. For
                // example, tiers with counts 100, 250 and 500 and a count of 250 select index 1.
                int index = 0;

                for (int i = 0; i < order.prices.size(); i++){
                    PriceTier priceTier = order.prices.get(i);
                    if (count == priceTier.count || count == priceTier.countId) {
                        index = i;
                    }
                    SpinnerItem spinnerItem = new SpinnerItem();
                    spinnerItem.id = priceTier.id;
                    // Each spinner item carries the tier id as its value and the tier count as its
                    // displayed count.
                    spinnerItem.value = String.valueOf(spinnerItem.id);
                    spinnerItem.count = String.valueOf(priceTier.count);
                    spinnerItemList.add(spinnerItem);
                }

                // Captured so the listener can tell the preset position from a choice made by the
                // user.
                final int selected = index;
                SpinnerItemAdapter spinnerItemAdapter = new SpinnerItemAdapter(context, spinnerItemList);
                holder.priceSpinner.setAdapter(spinnerItemAdapter);
                // Passing animate false sets the starting item before the listener is attached.
                holder.priceSpinner.setSelection(index, false);
                holder.priceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        CartItem orderCart = items.get(holder.getAdapterPosition());
                        // The row and its count group are looked up again at event time because
                        // the bound position may have moved. The value sent as the quantity is the
                        // chosen tier's id, not its count.
                        OrderItem currentOrder = findOrder(orderCart.product.counts, user.userId, user.roleId);
                        // The spinner can also report its preset selection. Comparing against the
                        // preset position keeps that from being sent as a change.
                        if (position != selected){
                            // send for change
                            listener.onQuantityChanged(orderCart.factor.orderId2, currentOrder.prices.get(position).id);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

            } else {
                // show layout and hide spinner
                holder.quantityLayout.setVisibility(View.VISIBLE);
                holder.priceSpinner.setVisibility(View.GONE);

                holder.quantityText.setText(String.valueOf(count));
                holder.increaseButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int newCount;
                        // find index
                        CartItem factorItem = items.get(holder.getAdapterPosition());
                        int oldCount = factorItem.factor.items.get(0).count;
                        // The listener is told first, then the stored count and the text follow, so
                        // the text watcher sees no change to send again. There is no upper limit.
                        listener.onQuantityChanged(factorItem.factor.orderId2, oldCount + 1);

                        newCount = oldCount + 1;

                        factorItem.factor.items.get(0).count = newCount;
                        holder.quantityText.setText(String.valueOf(newCount));
                    }
                });
                holder.decreaseButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int newCount;
                        // find index
                        CartItem factorItem = items.get(holder.getAdapterPosition());
                        int oldCount = factorItem.factor.items.get(0).count;
                        // Decrease stops at 1: from a count of 1 the new count is 0, which fails
                        // the check, so nothing is sent or changed.
                        newCount = oldCount - 1;
                        if (newCount > 0){
                            listener.onQuantityChanged(factorItem.factor.orderId2, newCount);

                            factorItem.factor.items.get(0).count = newCount;
                            holder.quantityText.setText(String.valueOf(newCount));
                        }
                    }
                });

                holder.quantityText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        String text = charSequence.toString();
                        int newCount;
                        CartItem factorItem = items.get(holder.getAdapterPosition());
                        // An empty field maps to 0, which the check below ignores.
                        if (text.equals("")){
                            newCount = 0;
                        } else {
                            newCount = Integer.parseInt(text);
                        }
                        // Only a positive count that differs from the stored one is sent. Storing
                        // it right away means a later identical text change, such as a button's
                        // setText, sends nothing.
                        if (newCount > 0 && newCount != factorItem.factor.items.get(0).count) {
                            listener.onQuantityChanged(factorItem.factor.orderId2, newCount);
                            factorItem.factor.items.get(0).count = newCount;
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });
            }
        }
    }

    @Override
    public void onViewRecycled(CartHolder holder) {
        super.onViewRecycled(holder);
    }

    /**
     * Removes by position and notifies only that position, so the other rows animate instead of
     * fully rebinding. pos must be in range.
     */
    public void removeItem(int pos){
        items.remove(pos);
        notifyItemRemoved(pos);
    }

    /**
     * Replaces the list reference and rebinds every row.
     */
    public void setItems(List<CartItem> items){
        this.items =  items;
        notifyDataSetChanged();
    }

    /**
     * Writes server totals and the count into the row matching orderId2, and ignores an unknown
     * id. The deposit goes into factor.orderId, the same field the bind reads it from.
     */
    public void updateItem(int orderId, double amount, double depositAmount, int count){
        int index =  indexOfOrder(orderId);
        if (index != -1){
            items.get(index).factor.totalPaid = amount;
            items.get(index).factor.orderId = depositAmount;
            items.get(index).factor.items.get(0).count = count;

            notifyItemChanged(index);

            notifyDataSetChanged();
        }
    }

    /**
     * Returns the live list, not a copy, so a caller's changes affect the adapter directly.
     */
    public List<CartItem> getItems(){
        return items;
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
