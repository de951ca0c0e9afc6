/*
 * Shows the current cart and lets the user change item counts, remove items and go on to
 * finalizing. loadCart fetches the current invoice, and handleCartLoaded fills the adapter and the
 * price bar, or leaves the page when the cart is empty. Count changes from the adapter are
 * debounced through quantityTimer: after 600 ms QuantityUpdateTask posts QuantityUpdateRunnable to
 * the main looper, which calls updateQuantity, and handleQuantityUpdated then patches that one
 * item. Removal goes through ConfirmDialog: onOptionChanged stores the chosen item id and
 * position, and onRemoveConfirmed and handleItemRemoved read them back.
 */
package app.ui.cart;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chapSohrabi.R;
import com.chapiroos.app.chapiroos.core.component.persian.PersianTextView;

import app.adapter.CartAdapter;
import app.dialog.ConfirmDialog;
import app.fragment.BaseFragment;
import app.model.ApiResult;
import app.model.CartItem;
import app.model.FactorPayment;
import app.model.Invoice;
import app.model.UserSession;

import app.callback.ResponseCallback;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class CartFragment extends BaseFragment implements ConfirmDialog.Listener {
    private RecyclerView cartItemsView;
    private LinearLayout orderButtonContainer;
    private PersianTextView orderPriceText;
    private PersianTextView depositPriceText;
    private CartAdapter cartAdapter;
    /**
     * Server id of the item offered in the remove dialog; onRemoveConfirmed sends it.
     */
    private int selectedItemId;
    /**
     * Holds at most one pending quantity update. A cancelled Timer cannot schedule again, so each
     * new update gets a fresh Timer.
     */
    private Timer quantityTimer = new Timer();
    /**
     * Adapter position of that same item, removed locally once the server confirms.
     */
    private int selectedPosition;

    private void updatePrices(List<CartItem> items) {
        if (items == null) {
            return;
        }

        // Each addition is truncated to int, so fractions are dropped item by item; for example,
        // totalPaid values 10.6 and 10.6 give 10 and then 20, not 21.
        int deposit = 0;
        int orderPrice = 0;

        for (CartItem factorItem : items) {
            orderPrice = (int)(orderPrice + factorItem.factor.totalPaid);
            deposit = (int)(deposit + factorItem.factor.orderId);
        }

        // When the two totals match, only the order price is shown and the deposit line is hidden.
        // When they differ, both lines are shown, each as "label : price".
        if (orderPrice != deposit) {
            depositPriceText.setVisibility(View.VISIBLE);

            orderPriceText.setText(String.format("%s : %s", this.getString(R.string.order_price), AppUtils.formatPrice(getContext(), orderPrice, true)));
            depositPriceText.setText(String.format("%s : %s", this.getString(R.string.deposit_price), AppUtils.formatPrice(getContext(), deposit, true)));
        } else {
            depositPriceText.setVisibility(View.GONE);
            orderPriceText.setText(String.format("%s : %s", this.getString(R.string.order_price), AppUtils.formatPrice(getContext(), orderPrice, true)));
        }
    }

    private void scheduleQuantityUpdate(int orderId, int quantity) {
        // Cancelling first drops any pending update, so of several quick changes only the last
        // within 600 ms is sent. A count below 1 still drops the pending update, shows a message
        // and schedules nothing.
        quantityTimer.cancel();

        if (quantity < 1) {
            AppUtils.showMessage(getContext(), getString(R.string.countCannotBeLessThenOne));
            return;
        }
        quantityTimer = new Timer();
        // The task fires on the Timer's background thread and posts back to the main looper before
        // updateQuantity touches any views.
        quantityTimer.schedule(new QuantityUpdateTask(this, orderId, quantity), 600);
    }

    /**
     * update cart item quantity
     *
     * @param orderId
     * order of the cart item
     *
     * @param quantity
     * new count
     */
    void updateQuantity(int orderId, int quantity) {
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {
                handleQuantityUpdated(result);
            }

            @Override
            public void onResponse(String error) {

            }
        };

        // The loader stays up until handleQuantityUpdated hides it.
        AppUtils.showLoader(rootView, R.id.component_loader_container);

        Invoice.updateCount(context, orderId, quantity, responseCallback);
    }

    /**
     * update count of cart items
     * @param result
     * response of server
     */
    private void handleQuantityUpdated(ApiResult result) {
        // The reply may arrive after the user has left the cart, so a detached fragment ignores
        // it.
        if (!isAdded()) {
            return;
        }

        if (result.success) {
            if (result.result != null) {
                FactorPayment factorPayment = (FactorPayment) result.result;
                // Only the changed item is patched with the totals the server returned. Prices are
                // then recomputed from the adapter's full list so the price bar matches the rows
                // on screen.
                cartAdapter.updateItem(
                        factorPayment.getFactorId(),
                        factorPayment.getTotalPaid(),
                        factorPayment.getUserPaymentAmount(),
                        factorPayment.getItemCount()
                );
                updatePrices(cartAdapter.getItems());
            }
        } else {
            if (result.errors != null && result.errors.size() > 0) {
                for (String errorMessage : result.errors) {
                    AppUtils.showMessage(getContext(), errorMessage);
                }
            }
        }

        // Hidden after both branches, so a failed update also clears the loader.
        AppUtils.hideLoader(rootView, R.id.component_loader_container);
    }


    private void loadCart() {
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {
                handleCartLoaded(result);
            }

            @Override
            public void onResponse(String error) {

            }
        };

        Invoice.loadCurrentInvoice(context, responseCallback);
    }

    /**
     * get cart item from server
     * @param result
     * {@link ApiResult}
     */
    private void handleCartLoaded(ApiResult result) {
        if (!isAdded()) {
            return;
        }

        AppUtils.hideLoader(rootView, R.id.component_loader_container);

        if (result.success) {
            Invoice invoice = (Invoice) result.result;
            // A null invoice, a null item list and an empty list are all treated as an empty cart.
            if (invoice != null && invoice.items != null && invoice.items.size() != 0) {
                cartAdapter.setItems(invoice.items);
                animateCartItems(cartItemsView);

                orderButtonContainer.setVisibility(View.VISIBLE);
                updatePrices(invoice.items);
            } else {
                // if don't have any items.
                AppUtils.showMessage(getContext(), getString(R.string.cartNotFoundedString));
                // An empty cart shows a message and sends the host activity to page 1 instead of
                // leaving an empty list on screen.
                activity.navigateToPage(1);
            }
        } else {
            if (result.errors != null && result.errors.size() > 0) {
                for (String errorMessage : result.errors) {
                    AppUtils.showMessage(getContext(), errorMessage);
                }
            }
        }
    }

    private void handleItemRemoved(ApiResult result) {
        if (!isAdded()) {
            return;
        }

        AppUtils.hideLoader(rootView, R.id.component_loader_container);

        if (result.success) {
            // Removes the row by the position stored when the dialog opened, then recomputes
            // prices and lowers the cart badge by one. When no rows remain, the host shows its
            // empty-cart view.
            cartAdapter.removeItem(selectedPosition);
            updatePrices(cartAdapter.getItems());
            activity.decrementCartBadge();

            if (cartAdapter.getItemCount() == 0) {
                activity.showEmptyCart();
            }
        } else {
            if (result.errors != null && result.errors.size() > 0) {
                for (String errorMessage : result.errors) {
                    AppUtils.showMessage(getContext(), errorMessage);
                }
            }
        }
    }

    private void animateCartItems(RecyclerView recyclerView) {
        // Reattaches the fall-down layout animation and refreshes all rows, so the animation
        // replays over the newly set items; scheduleLayoutAnimation runs it on the next layout
        // pass.
        Context context = recyclerView.getContext();
        LayoutAnimationController animationController = AnimationUtils
                .loadLayoutAnimation(context, R.anim.layout_animation_fall_down);

        recyclerView.setLayoutAnimation(animationController);
        if (recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
        recyclerView.scheduleLayoutAnimation();
    }

    private void initViews(View view) {
        cartItemsView = view.findViewById(R.id.cartItemRecyclerView);
        orderButtonContainer = view.findViewById(R.id.frg_product_order_ll_btn_container);
        orderPriceText = view.findViewById(R.id.frg_product_order_txt_price);
        depositPriceText = view.findViewById(R.id.frg_product_deposit_txt_price);
        Button confirmButton = view.findViewById(R.id.frg_product_order_btn_submit);
        UserSession user = UserSession.loadCurrentUser(getContext());

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm first switches the host to page 1 and then opens the finalize screen, in
                // that order.
                activity.navigateToPage(1);
                activity.showFinalizeCart();
            }
        });

        cartAdapter = new CartAdapter(getContext(), user, new ArrayList<CartItem>(), new CartAdapter.CartActionListener() {
            @Override
            public void onOrderSelected(int orderId) {
                activity.showOrderDetail(orderId);
            }

            @Override
            public void onQuantityChanged(int orderId, int newQuantity) {
                scheduleQuantityUpdate(orderId, newQuantity);
            }

            @Override
            public void onOptionChanged(int itemId, int position, String title) {
                // The dialog answers through onRemoveConfirmed only after the user acts, so the id
                // and position stored right after show are set before they are read.
                ConfirmDialog.newInstance(title).show(getParentFragmentManager(), "dialog_remove_item");
                selectedPosition = position;
                selectedItemId = itemId;
            }
        });

        LayoutAnimationController animationController = AnimationUtils
                .loadLayoutAnimation(getContext(), R.anim.layout_animation_fall_down);

        cartItemsView.setLayoutAnimation(animationController);
        cartItemsView.setAdapter(cartAdapter);
        cartItemsView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_frg_cart, container, false);
        activity.setPageTitle(getString(R.string.page_title_cart));
        initViews(rootView);
        // Sent after initViews, because the reply fills the adapter and price views it binds.
        loadCart();
        return rootView;
    }

    @Override
    public void onRemoveConfirmed() {
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {
                handleItemRemoved(result);
            }

            @Override
            public void onResponse(String error) {

            }
        };

        // Deletes the item chosen in the most recent dialog; the loader shown next is hidden in
        // handleItemRemoved.
        Invoice.deleteOrder(context, selectedItemId, responseCallback);

        AppUtils.showLoader(rootView, R.id.component_loader_container);
    }
}
