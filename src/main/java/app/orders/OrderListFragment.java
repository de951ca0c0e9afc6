/*
 * Lists the user's orders for one status string in a vertical list. onCreateView inflates the
 * layout, bindViews wires the refresh gesture, and then a fetch starts. Every result lands in
 * onOrdersLoaded, which builds a new adapter from the returned list. Pull-to-refresh shows the
 * loader and runs the same fetch again.
 */
package app.orders;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapter.OrderAdapter;
import app.fragment.BaseFragment;
import app.model.ApiResult;
import app.model.UserOrder;

import app.util.AppUtils;

import app.callback.ResponseCallback;

import com.chapSohrabi.R;

import java.util.List;

public class OrderListFragment extends BaseFragment implements View.OnClickListener {


    private RecyclerView ordersRecycler;
    /**
     * Passed unchanged to every load; empty by default.
     */
    private String status = "";
    private SwipeRefreshLayout swipeRefresh;


    /**
     * A failed request reaches onOrdersLoaded too, which clears the loader and the refresh
     * indicator and shows the message.
     */
    private void loadOrders() {

        ResponseCallback getMyOrderResponse = new ResponseCallback() {
            @Override
            public void onResult(ApiResult response) {
                onOrdersLoaded(response);
            }

            @Override
            public void onResponse(String message) {

            }
        };

        UserOrder.loadOrdersByStatus(status, context, getMyOrderResponse, true);
    }

    private void onOrdersLoaded(ApiResult response) {
        // Nothing below runs when isAdded() returns false, so the loader and refresh state are also
        // left unchanged in that case.
        if (!isAdded()) {
            return;
        }

        // The loader and the refresh indicator are cleared before the success check, so both stop
        // on failure too.
        AppUtils.hideLoader(rootView, R.id.component_loader_container);

        swipeRefresh.setRefreshing(false);

        try {
            if (!response.success) {
                showErrors(response);
                return;
            }
            // Unchecked cast; a result of another type throws ClassCastException, which the catch
            // shows as a message.
            List<UserOrder> orders = (List<UserOrder>) response.result;

            // Each load replaces both the adapter and the layout manager rather than updating the
            // old list.
            OrderAdapter orderAdapter = new OrderAdapter(context, orders);
            ordersRecycler.setLayoutManager(new LinearLayoutManager(context));
            ordersRecycler.setAdapter(orderAdapter);

        } catch (Exception ex) {
            AppUtils.showMessage(context, ex.getMessage());
        }
    }

    private void bindViews() {
        swipeRefresh = rootView.findViewById(R.id.frg_orders_swipe_refresh);
        ordersRecycler = rootView.findViewById(R.id.frg_orders_recycle);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The loader is shown on top of the refresh indicator, and onOrdersLoaded hides
                // both.
                AppUtils.showLoader(rootView, R.id.component_loader_container);
                loadOrders();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates from the fragment's context with attachToRoot false, leaving the container to
        // add the view.
        rootView = LayoutInflater.from(context)
                .inflate(R.layout.frg_orders, container, false);

        activity.setPageTitle(getString(R.string.page_title_order_history));

        bindViews();
        loadOrders();
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // No ids are handled, so any click routed here does nothing.
        switch (v.getId()) {

        }
    }
}
