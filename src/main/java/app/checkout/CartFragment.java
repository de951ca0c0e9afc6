/*
 * Shows the current invoice's items in a list and reports the cart id and totals to the host
 * through CartListener. onCreateView binds the RecyclerView and then starts the invoice request;
 * the host's progress indicator is shown before the request and hidden when the result arrives. A
 * failed load, or an invoice with no items, shows a message and sends the host activity to page 1.
 * Tapping an item passes its order id to the host.
 */
package app.checkout;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chapSohrabi.R;

import app.adapter.CartItemAdapter;
import app.callback.ResponseCallback;
import app.fragment.BaseFragment;
import app.model.ApiResult;
import app.model.CartItem;
import app.model.Invoice;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class CartFragment extends BaseFragment {



    /**
     * Created empty in bindViews and given the invoice items on each refresh.
     */
    private CartItemAdapter cartAdapter;
    private RecyclerView cartRecycler;

    private CartListener listener;

    /**
     * Last invoice loaded successfully; refreshCart reads its items.
     */
    private Invoice cart;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getActivity() instanceof CartListener) {
            listener = (CartListener) getActivity();
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Adds up factor.orderId into the count and factor.totalPaid into the price over every item,
     * both as ints, then hands them to the host as doubles. Items with totalPaid 1000 and 2500
     * give a price of 3500. A null list sends nothing.
     */
    private void updateTotals(List<CartItem> cartItems) {
        if (cartItems == null) {
            return;
        }

        int totalPrice = 0;
        int totalCount = 0;
        for (CartItem item : cartItems) {
            totalCount += item.factor.orderId;
            totalPrice += item.factor.totalPaid;
        }

        if (listener != null) {
            listener.setTotalPrice(totalPrice);
            listener.setTotalCount(totalCount);
        }
    }

    /**
     * Needs a loaded cart; it fills the adapter, reports the totals, then replays the list
     * animation.
     */
    private void refreshCart() {
        cartAdapter.updateItems(cart.items);
        updateTotals(cart.items);
        runLayoutAnimation(cartRecycler);
    }

    private void loadCart() {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {
                onCartLoaded(result);
            }

            @Override
            public void onResponse(String message) {

            }
        };

        if (listener != null) {
            listener.showProgress();
        }

        Invoice.loadCurrentInvoice(context, callback);
    }

    private void onCartLoaded(ApiResult result) {
        if (!isAdded()) {
            return;
        }

        if (listener != null) {
            // The host's progress indicator is hidden before the result is checked, so it goes
            // away on both success and failure.
            listener.hideProgress();
        }

        if (result.success) {
            cart = (Invoice) result.result;
            // A missing invoice or one with no items counts as no cart: a message is shown and the
            // host moves to page 1.
            if (cart == null || cart.items == null || cart.items.size() == 0) {
                AppUtils.showMessage(getContext(), getString(R.string.cart_not_found));
                activity.navigateToPage(1);
                return;
            }

            if (listener != null) {
                listener.setCartId(cart.id);
            }

            refreshCart();
        } else {
            if (result.errors != null && result.errors.size() > 0) {
                for (String error : result.errors) {
                    AppUtils.showMessage(context, error);
                }
            }
            // The host moves to page 1 even when the server sent no error text.
            activity.navigateToPage(1);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_frg_display_cart, container, false);
        bindViews(view);
        loadCart();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    /**
     * Reloads the slide-from-bottom layout animation, notifies the adapter and schedules the
     * animation, so each refresh replays it over the new rows.
     */
    private void runLayoutAnimation(final RecyclerView recyclerView) {
        final Context context = recyclerView.getContext();
        final LayoutAnimationController controller = AnimationUtils
                .loadLayoutAnimation(context, R.anim.layout_animation_slide_from_bottom);

        recyclerView.setLayoutAnimation(controller);
        if (recyclerView.getAdapter() != null)
            recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }

    private void bindViews(View view) {

        cartRecycler = view.findViewById(R.id.recyclerView);

        // Item clicks forward the order id to the host only while it is attached.
        cartAdapter = new CartItemAdapter(getContext(), new ArrayList<>(), new CartItemAdapter.CartItemListener() {
            @Override
            public void onItemClick(int orderId) {
                if (listener != null) {
                    listener.onCartItemSelected(orderId);
                }
            }
        }, false);

        LayoutAnimationController controller = AnimationUtils
                .loadLayoutAnimation(getContext(), R.anim.layout_animation_slide_from_bottom);

        cartRecycler.setLayoutAnimation(controller);
        cartRecycler.setAdapter(cartAdapter);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());

        cartRecycler.setLayoutManager(layoutManager);

    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Host contract: it owns the progress indicator and receives the cart id, the totals and item
     * selections.
     */
    public interface CartListener {
        void onCartItemSelected(int orderId);
        void setCartId(int cartId);
        void setTotalCount(double totalCount);
        void showProgress();
        void hideProgress();
        void setTotalPrice(double totalPrice);
    }

}
