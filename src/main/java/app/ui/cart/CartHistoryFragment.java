/*
 * Lists the user's past invoices with pull-to-refresh. loadHistory runs once from onCreateView and
 * again on each swipe, and every run ends in handleHistoryLoaded. That method stops both progress
 * indicators and hands the returned list to the adapter, or shows the server errors.
 */
package app.ui.cart;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chapSohrabi.R;

import app.adapter.CartHistoryAdapter;
import app.fragment.BaseFragment;
import app.model.ApiResult;
import app.model.Invoice;

import app.callback.ResponseCallback;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class CartHistoryFragment extends BaseFragment {
    private CartHistoryAdapter historyAdapter;
    private SwipeRefreshLayout swipeRefresh;

    private void loadHistory() {
        ResponseCallback historyCallback = new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {
                handleHistoryLoaded(result);
            }

            @Override
            public void onResponse(String error) {

            }
        };

        // send request to get history.
        if (!swipeRefresh.isRefreshing()) {
            // During a pull-to-refresh the swipe spinner already shows progress, so the
            // full-screen loader is added only for loads not started by a swipe.
            AppUtils.showLoader(rootView, R.id.component_loader_container);
        }

        Invoice.loadInvoices(context, historyCallback);
    }

    private void handleHistoryLoaded(ApiResult result) {
        if (!isAdded()) {
            return;
        }

        // Both indicators are stopped, whichever way the load was started.
        swipeRefresh.setRefreshing(false);
        AppUtils.hideLoader(rootView, R.id.component_loader_container);

        if (result.success) {
            List<Invoice> histories = (List<Invoice>) result.result;
            if (histories != null){

                // An empty list still goes to the adapter, clearing any earlier rows, after a
                // message tells the user there are no carts.
                if (histories.size() == 0) {
                    AppUtils.showMessage(context, getString(R.string.youDoneHaveAnyBasketString));
                }
                historyAdapter.updateItems(histories);
            }
        } else {
            // On failure each server error is shown separately, and the list keeps its earlier
            // rows.
            if (result.errors != null && result.errors.size() > 0) {
                for (String error : result.errors) {
                    AppUtils.showMessage(context, error);
                }
            }
        }
    }

    private void initViews(View view) {
        RecyclerView cartHistoryView = view.findViewById(R.id.recyclerView);
        historyAdapter = new CartHistoryAdapter(new ArrayList<Invoice>(), context);
        cartHistoryView.setAdapter(historyAdapter);
        swipeRefresh = view.findViewById(R.id.swipe_refresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadHistory();
            }
        });
        cartHistoryView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_frg_cart_history, container, false);
        activity.setPageTitle(getString(R.string.page_cart_history));
        // initViews must run first, because loadHistory reads swipeRefresh.
        initViews(rootView);
        loadHistory();
        return rootView;
    }
}
