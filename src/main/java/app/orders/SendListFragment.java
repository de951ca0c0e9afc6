/*
 * Shows the user's orders for one status, which is passed in through newInstance. Creating the
 * view and each pull-to-refresh ask UserOrder for that status, and the reply either replaces the
 * list adapter or shows the first error.
 */
package app.orders;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chapSohrabi.R;

import java.util.List;

import app.adapter.OrderAdapter;
import app.callback.ResponseCallback;
import app.fragment.BaseFragment;
import app.model.ApiResult;
import app.model.UserOrder;
import app.util.AppUtils;

/**
 * The user's orders in one status: a tab of the dashboard.
 */
public class SendListFragment extends BaseFragment {
    private static final String ARG_STATUS = "status";

    private String status = "";
    private RecyclerView ordersRecycler;
    private SwipeRefreshLayout swipeRefresh;

    public static SendListFragment newInstance(String status) {
        SendListFragment fragment = new SendListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_STATUS, status);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments, or when the key is missing, the status stays "".
            status = getArguments().getString(ARG_STATUS, "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept in the field because onOrdersLoaded later hides the loader inside it.
        rootView = LayoutInflater.from(context).inflate(R.layout.frg_orders, container, false);

        swipeRefresh = rootView.findViewById(R.id.frg_orders_swipe_refresh);
        ordersRecycler = rootView.findViewById(R.id.frg_orders_recycle);
        ordersRecycler.setLayoutManager(new LinearLayoutManager(context));
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadOrders();
            }
        });

        loadOrders();
        return rootView;
    }

    private void loadOrders() {
        // Always from the server: the order cache holds whichever status was loaded last.
        UserOrder.loadOrdersByStatus(status, context, new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {
                onOrdersLoaded(result);
            }

            @Override
            public void onResponse(String message) {

            }
        }, true);
    }

    private void onOrdersLoaded(ApiResult result) {
        // A reply can arrive after the fragment has been detached, when its views and context no
        // longer belong to a screen; such replies are dropped.
        if (!isAdded()) {
            return;
        }

        // The loader and the refresh spinner are stopped before the outcome is checked, so both
        // stop on failure as well.
        AppUtils.hideLoader(rootView, R.id.component_loader_container);
        swipeRefresh.setRefreshing(false);

        if (result.success) {
            // Each successful load installs a new adapter, which replaces the previous rows
            // entirely.
            ordersRecycler.setAdapter(new OrderAdapter(context, (List<UserOrder>) result.result));
        } else if (result.errors.size() > 0) {
            // Only the first error is shown; a failure that has an empty error list shows nothing.
            AppUtils.showMessage(context, result.errors.get(0));
        }
    }
}
