/*
 * Shows the send carts of one status and lets a cart be paid. newInstance saves the status,
 * onCreate reads it back, and each view creation loads the carts into statusAdapter. Tapping a
 * cart saves its id in selectedShipmentId and fetches its orders into cardAdapter. For the sending
 * status this also shows the pay box and fetches the bank list once into the spinner. The pay
 * button sends the saved cart id with the chosen bank id, then opens the returned payment id in
 * the browser. Every reply first checks isAdded, because requests finish after the page may have
 * gone.
 */
package app.send;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chapSohrabi.R;

import app.adapter.OrderStatusAdapter;
import app.adapter.SendCardAdapter;
import app.adapter.SpinnerItemAdapter;
import app.callback.ResponseCallback;
import app.fragment.BaseFragment;
import app.model.ApiResult;
import app.model.BankModule;
import app.model.FactorFile;
import app.model.Shipment;
import app.model.SpinnerItem;
import app.model.UserOrder;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's send carts of one status (1 sending, 2 sent). Tapping one lists the orders it
 * carries; a sending cart can be paid through a bank module chosen here.
 */
public class OrderStateFragment extends BaseFragment implements RefreshableFragment,
        OrderStatusAdapter.OnStatusSelectedListener, SendCardAdapter.OnCardSelectedListener {

    private static final String ARG_STATUS = "status";
    /**
     * Only this status shows the pay box. Any other value, such as 2 or a missing 0, hides it in
     * onOrdersLoaded.
     */
    private static final int STATUS_SENDING = 1;
    /**
     * The payment id returned by sendCart is added to the end of this address by plain
     * concatenation.
     */
    private static final String BANK_PAGE_URL = "https://core.printshop.example/frontend/web/bank?id=";

    private int status;
    /**
     * Set by onStatusSelected and sent by paySendCart. It is 0 until a cart has been tapped.
     */
    private int selectedShipmentId;
    /**
     * Set only after a successful bank fetch. A failed fetch is tried again on the next sending
     * cart that is opened, but a success is never repeated for later carts.
     */
    private boolean banksLoaded;

    private SwipeRefreshLayout swipeRefresh;
    private OrderStatusAdapter statusAdapter;
    private SendCardAdapter cardAdapter;
    private View emptyText;
    private View detailHolder;
    private View payHolder;
    private Spinner bankSpinner;

    /**
     * The status goes into the arguments so a fragment recreated by the system keeps it. onCreate
     * reads it back.
     */
    public static OrderStateFragment newInstance(int status) {
        OrderStateFragment fragment = new OrderStateFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_STATUS, status);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // With no arguments the status stays 0. The carts are then requested for 0, and the
            // pay box never shows.
            status = getArguments().getInt(ARG_STATUS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is the BaseFragment field. The loader helpers search it for the loader
        // container.
        rootView = inflater.inflate(R.layout.frg_send_state, container, false);
        bindViews();
        // Called on every view creation, so a page rebuilt from the back stack fetches its carts
        // again.
        loadShipments();
        return rootView;
    }

    private void bindViews() {
        swipeRefresh = rootView.findViewById(R.id.frg_send_state_swipe_refresh);
        emptyText = rootView.findViewById(R.id.frg_send_state_txt_empty);
        detailHolder = rootView.findViewById(R.id.frg_send_state_detail_holder);
        payHolder = rootView.findViewById(R.id.frg_send_state_pay_holder);
        bankSpinner = rootView.findViewById(R.id.frg_send_state_spinner_banks);

        RecyclerView statusList = rootView.findViewById(R.id.frg_send_state_recycle_carts);
        statusList.setLayoutManager(new LinearLayoutManager(context));
        // Both lists start empty. The adapters are refilled when the replies arrive, so the
        // RecyclerViews keep the same adapter objects.
        statusList.setAdapter(statusAdapter = new OrderStatusAdapter(context, new ArrayList<Shipment>(), this));

        RecyclerView cardList = rootView.findViewById(R.id.frg_send_state_recycle_orders);
        cardList.setLayoutManager(new LinearLayoutManager(context));
        cardList.setAdapter(cardAdapter = new SendCardAdapter(context, new ArrayList<FactorFile>(), this));

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        rootView.findViewById(R.id.frg_send_state_btn_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paySendCart();
            }
        });
    }

    @Override
    public void refresh() {
        if (rootView == null)
            return;
        AppUtils.showLoader(rootView, R.id.component_loader_container);
        // Hides the orders of the cart tapped earlier, because the reloaded list may have changed.
        // They show again only when a cart is tapped.
        detailHolder.setVisibility(View.GONE);
        loadShipments();
    }

    private void loadShipments() {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {
                onShipmentsLoaded(result);
            }

            @Override
            public void onResponse(String message) {

            }
        };
        // The reply arrives through onResult. onResponse is empty, so only the ApiResult path
        // updates the page.
        UserOrder.loadSendCarts(status, context, callback);
    }

    @SuppressWarnings("unchecked")
    private void onShipmentsLoaded(ApiResult result) {
        // A reply that arrives after the page left its activity is dropped. Views and getString
        // cannot be used then.
        if (!isAdded())
            return;
        AppUtils.hideLoader(rootView, R.id.component_loader_container);
        // Stops the swipe spinner whether the load began with a swipe, with refresh(), or with the
        // first view.
        swipeRefresh.setRefreshing(false);
        if (result.success) {
            List<Shipment> shipments = (List<Shipment>) result.result;
            // A missing list counts as empty and shows the empty text.
            if (shipments == null)
                shipments = new ArrayList<>();
            statusAdapter.setStatuses(shipments);
            emptyText.setVisibility(shipments.isEmpty() ? View.VISIBLE : View.GONE);
        } else {
            showErrors(result);
        }
    }

    @Override
    public void onStatusSelected(int shipmentId) {
        // Saved before the request, so a later payment uses the cart tapped last, even if loading
        // its orders fails.
        selectedShipmentId = shipmentId;
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {
                onOrdersLoaded(result);
            }

            @Override
            public void onResponse(String message) {

            }
        };
        // Hidden again in onOrdersLoaded, on success or failure.
        AppUtils.showLoader(rootView, R.id.component_loader_container);
        Shipment.fetchShipmentsByCart(shipmentId, context, callback);
    }

    @SuppressWarnings("unchecked")
    private void onOrdersLoaded(ApiResult result) {
        if (!isAdded())
            return;
        AppUtils.hideLoader(rootView, R.id.component_loader_container);
        if (!result.success) {
            showErrors(result);
            return;
        }
        List<FactorFile> orders = (List<FactorFile>) result.result;
        // A null list clears the cards instead of keeping the last cart's orders.
        cardAdapter.setCards(orders != null ? orders : new ArrayList<FactorFile>());
        detailHolder.setVisibility(View.VISIBLE);
        // Only sending carts can be paid. Banks are fetched the first time such a cart's orders
        // arrive.
        if (status == STATUS_SENDING) {
            payHolder.setVisibility(View.VISIBLE);
            if (!banksLoaded)
                loadBanks();
        } else {
            payHolder.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCardSelected(int factorId) {
        // activity is the host from BaseFragment, and it opens the detail page for this factor id.
        activity.showOrderDetail(factorId);
    }

    private void loadBanks() {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {
                onBanksLoaded(result);
            }

            @Override
            public void onResponse(String message) {

            }
        };
        BankModule.fetchBankModules(context, callback);
    }

    @SuppressWarnings("unchecked")
    private void onBanksLoaded(ApiResult result) {
        if (!isAdded())
            return;
        if (!result.success) {
            showErrors(result);
            return;
        }
        banksLoaded = true;
        List<BankModule> banks = (List<BankModule>) result.result;
        List<SpinnerItem> items = new ArrayList<>();
        if (banks != null) {
            for (BankModule bank : banks) {
                // A null or empty title falls back to the name BankModule gives for the bank's
                // type.
                String name = (bank.title == null || bank.title.equals("")) ? BankModule.getBankModuleName(bank.type, context) : bank.title;
                // The bank id becomes the item's id, which paySendCart sends with the cart.
                items.add(new SpinnerItem(bank.id, name, name));
            }
        }
        // A new adapter replaces any earlier one. An empty list leaves the spinner with no item
        // selected.
        bankSpinner.setAdapter(new SpinnerItemAdapter(context, items));
    }

    private void paySendCart() {
        // Null when the spinner has no adapter yet or the bank list was empty. The user then sees
        // a message and no request is sent.
        SpinnerItem bank = (SpinnerItem) bankSpinner.getSelectedItem();
        if (bank == null) {
            AppUtils.showMessage(context, getString(R.string.no_bank_module));
            return;
        }
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {
                onPaymentCreated(result);
            }

            @Override
            public void onResponse(String message) {

            }
        };
        AppUtils.showLoader(rootView, R.id.component_loader_container);
        Shipment.sendCart(context, selectedShipmentId, bank.id, callback);
    }

    private void onPaymentCreated(ApiResult result) {
        if (!isAdded())
            return;
        AppUtils.hideLoader(rootView, R.id.component_loader_container);
        // result.result is added to the end of BANK_PAGE_URL. For example, 57 gives the base
        // address ending in "?id=57".
        if (result.success) {
            // The payment goes on in the browser, outside the app.
            AppUtils.openUrl(context, BANK_PAGE_URL + result.result);
        } else {
            showErrors(result);
        }
    }
}
