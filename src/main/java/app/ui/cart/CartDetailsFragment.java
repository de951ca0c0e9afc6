/*
 * Shows one paid cart read-only. onCreateView inflates the layout, binds the views in initViews,
 * then loadCartDetails asks Invoice.loadPaidCart for the cart with orderId. The reply reaches
 * showCartDetails, which fills the item list, the price lines and, when the invoice has a cart,
 * the shipping block. It also calls markCartSeen so the host activity can refresh its
 * notifications. setOrderId has to be called before the view is created, because the request is
 * sent from onCreateView; otherwise orderId stays at the int default of 0.
 */
package app.ui.cart;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chapSohrabi.R;
import com.chapiroos.app.chapiroos.core.component.persian.PersianTextView;
import com.chapiroos.app.chapiroos.view.activity.ActivityMain;

import app.adapter.CartItemAdapter;
import app.fragment.BaseFragment;
import app.model.ApiResult;
import app.model.CartItem;
import app.model.Invoice;
import app.model.Notification;

import app.callback.ResponseCallback;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class CartDetailsFragment extends BaseFragment {
    /**
     * Id of the paid cart to load. It is read only once, when onCreateView starts the request.
     */
    private int orderId;
    private CartItemAdapter productAdapter;
    private PersianTextView cartCodeText;
    private PersianTextView totalPriceText;
    private PersianTextView sendPaidDateText;
    private PersianTextView sendCartStatusText;
    private PersianTextView sendPriceText;
    private PersianTextView finalPriceText;
    private ConstraintLayout sendInfoHolder;
    private PersianTextView sendTypeName;
    private PersianTextView trackingCodeText;
    private PersianTextView sendAddressText;
    private PersianTextView discountPriceText;
    private NestedScrollView detailsScrollView;

    private void loadCartDetails() {
        ResponseCallback loadCallback = new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {
                showCartDetails(result);
            }

            @Override
            public void onResponse(String error) {

            }
        };

        // The loader covers the layout until showCartDetails hides it when a result arrives.
        AppUtils.showLoader(rootView, R.id.component_loader_container);

        Invoice.loadPaidCart(context, orderId, loadCallback);
    }

    private String sumCartPrice(List<CartItem> items) {
        // Adds each item's factor.totalPaid as a float and formats the sum. For example, items
        // paid 1500 and 2500 give a formatted 4000, and an empty list gives a formatted 0. The
        // result is shown beside the invoice's own paymentAmount, which is not derived from it.
        float sum = 0f;
        for (CartItem item : items) {
            sum = (float) (sum + item.factor.totalPaid);
        }

        return AppUtils.formatPrice(getContext(), sum, true);
    }

    /**
     * show details of cart
     */
    private void showCartDetails(ApiResult result) {
        // The request is asynchronous, so the reply may arrive after the fragment has been
        // detached; touching views or resources then would fail, hence the early return.
        if (!isAdded()) {
            return;
        }

        // The loader is hidden before branching, so it goes away on success and on failure alike.
        AppUtils.hideLoader(rootView, R.id.component_loader_container);

        if (result.success) {
            detailsScrollView.setVisibility(View.VISIBLE);
            Invoice invoice = (Invoice) result.result;
            if (invoice != null) {
                // The seen flag is sent with the id from the returned invoice, not with the
                // orderId field.
                markCartSeen(invoice.id);

                productAdapter.updateItems(invoice.items);

                // cart data
                cartCodeText.setText(invoice.code);
                sendPaidDateText.setText(invoice.payDate);
                sendCartStatusText.setText(Invoice.getStatusText(invoice.status));
                // With a discount code the line reads "(code) amount"; for example, code A1 gives
                // "(A1) " followed by the formatted amount. Without a code only the amount is
                // shown, even when it is zero.
                if (!invoice.discountCode.equals("")) {
                    String discountText = String.format("(%s) %s", invoice.discountCode, AppUtils.formatPrice(context, (float) invoice.discountAmount, true));
                    discountPriceText.setText(discountText);
                } else {
                    discountPriceText.setText(AppUtils.formatPrice(context, (float) invoice.discountAmount, true));
                }
                totalPriceText.setText(sumCartPrice(invoice.items));
                finalPriceText.setText(AppUtils.formatPrice(getContext(), (float) invoice.paymentAmount, true));

                // has send
                if (invoice.cart == null) {
                    // Without a cart object there is no shipping, so the shipping block is hidden
                    // and the shipping price shows a formatted zero.
                    sendInfoHolder.setVisibility(View.GONE);
                    sendPriceText.setText(AppUtils.formatPrice(getContext(), 0.0F, true));
                } else {
                    sendInfoHolder.setVisibility(View.VISIBLE);

                    sendTypeName.setText(invoice.cart.sendTypeName);
                    sendPriceText.setText(AppUtils.formatPrice(getContext(), (float) invoice.cart.price, true));
                    // An empty tracking code is shown as "-" so the field is never blank.
                    if (invoice.cart.trackingCode.equals("")) {
                        trackingCodeText.setText("-");
                    } else {
                        trackingCodeText.setText(invoice.cart.trackingCode);
                    }

                    // Each non-empty part is followed by "-", and the address comes last with no
                    // separator. For example, P, C and X give "P-C-X". With an empty address,
                    // "P-C-" keeps its trailing hyphen.
                    String address = "";

                    // append province
                    if (!invoice.cart.stateName.equals("")) {
                        address += invoice.cart.stateName + "-";
                    }

                    // append city
                    if (!invoice.cart.cityName.equals("")) {
                        address += invoice.cart.cityName + "-";
                    }

                    // append address
                    if (!invoice.cart.address.equals("")) {
                        address += invoice.cart.address;
                    }
                    sendAddressText.setText(address);
                }
            }
        } else {
            // On failure each server error is shown as its own message, and the scroll view keeps
            // its earlier visibility.
            if (result.errors != null && result.errors.size() > 0) {
                for (String errorMessage : result.errors) {
                    AppUtils.showMessage(getContext(), errorMessage);
                }
            }
        }
    }

    /**
     * update cart to seen
     */
    private void markCartSeen(int cartOrderId) {
        // On success the context is cast to ActivityMain to rebuild its notifications, so this
        // fragment must be hosted by that activity.
        ResponseCallback updateCallback = new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {
                if (result.success) {
                    ((ActivityMain) context).initNotification();
                }
            }

            @Override
            public void onResponse(String error) {

            }
        };
        Notification.markSeen(cartOrderId, context, updateCallback);
    }

    private void initViews(View view) {
        RecyclerView productList = view.findViewById(R.id.recyclerView);
        // The adapter starts empty and is filled by updateItems when the reply arrives. Tapping an
        // item opens its order detail through the host activity.
        productAdapter = new CartItemAdapter(getContext(), new ArrayList<CartItem>(), new CartItemAdapter.CartItemListener() {
            @Override
            public void onItemClick(int orderId) {
                activity.showOrderDetail(orderId);
            }
        }, true);
        productList.setAdapter(productAdapter);
        productList.setLayoutManager(new LinearLayoutManager(getContext()));
        productList.setHasFixedSize(false);
        // Nested scrolling is off so the list scrolls with the enclosing NestedScrollView rather
        // than on its own.
        productList.setNestedScrollingEnabled(false);
        cartCodeText = view.findViewById(R.id.cartCodeTxt);
        totalPriceText = view.findViewById(R.id.totalCartPriceTxt);
        sendPaidDateText = view.findViewById(R.id.sendCartPaidDateTxt);
        sendCartStatusText = view.findViewById(R.id.sendCartStatusNameTxt);
        sendPriceText = view.findViewById(R.id.sendTypePrice);
        finalPriceText = view.findViewById(R.id.finalCartPriceTxt);
        sendInfoHolder = view.findViewById(R.id.sendCartHolder);
        sendTypeName = view.findViewById(R.id.sendTypeNameTxt);
        trackingCodeText = view.findViewById(R.id.trackingCodeTxt);
        sendAddressText = view.findViewById(R.id.sendCartAddressTxt);
        discountPriceText = view.findViewById(R.id.discountPriceTxt);
        detailsScrollView = view.findViewById(R.id.cartDetailsHolder);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_frg_cart_details, container, false);
        activity.setPageTitle(getString(R.string.page_cart_details));
        // Views must be bound before loadCartDetails runs, because its reply writes into them.
        initViews(rootView);
        loadCartDetails();
        return rootView;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }
}
