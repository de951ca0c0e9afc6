/*
 * Lists the user's orders page by page in a RecyclerView, with pull-to-refresh and load-more on
 * scroll. initViews wires the views, onCreateView starts the first load, and loadOrders asks
 * UserOrder.loadPagedOrders for the current page. The answer comes back to onOrdersLoaded, which
 * merges new orders into the shared orders list and hands that list to the adapter. The page,
 * hasMore and loading fields are shared by the scroll listener, the refresh listener and the
 * callback: loading blocks a second request while one is out, and hasMore stops paging once a
 * short page arrives.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chapSohrabi.R;

import app.adapter.OrderBillAdapter;
import app.model.ApiResult;
import app.model.UserOrder;
import app.callback.ResponseCallback;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class BillOrderListFragment extends BaseFragment {

    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private OrderBillAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Pages are 1-based, and a load of page 1 also scrolls the list back to the top.
     */
    private int page = 1;
    /**
     * With a page size of 30, a reply of fewer orders, say 12, is taken as the last page.
     */
    private int pageSize = 30;
    private boolean hasMore = true;
    /**
     * Set while a request is out, and cleared only in onOrdersLoaded.
     */
    private boolean loading = false;
    /**
     * Holds every order loaded so far, and the adapter is given this same list after each load.
     */
    private List<UserOrder> orders = new ArrayList<>();

    /**
     * Adds only orders whose first item's productId is not already in the list, so a refreshed or
     * repeated page does not duplicate rows.
     */
    private void appendOrders(List<UserOrder> newOrders) {
        for (UserOrder o : newOrders) {
            if (!containsOrder(o))
                orders.add(o);
        }
    }

    private void loadOrders() {
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResult(ApiResult apiResult) {
                onOrdersLoaded(apiResult);
            }

            @Override
            public void onResponse(String errorMessage) {

            }
        };


        loading = true;
        // During pull-to-refresh the swipe spinner is already showing, so the loader view is shown
        // only for other loads.
        if (!swipeRefresh.isRefreshing())
            AppUtils.showLoader(rootView, R.id.component_loader_container);
        // Requests page number page with pageSize rows, and the answer arrives in onResult.
        UserOrder.loadPagedOrders(page, pageSize, "3,6,7", context, responseCallback);
    }

    /**
     * Two orders count as equal when their first items share a productId. The loop stops and
     * reports false as soon as either order has no items, so an empty order in the list ends the
     * search at that point.
     */
    private boolean containsOrder(UserOrder order) {
        for (UserOrder o : orders) {
            if (o.items.size() < 1 || order.items.size() < 1)
                break;
            if (o.items.get(0).productId == order.items.get(0).productId) {
                return true;
            }
        }
        return false;
    }

    private void onOrdersLoaded(ApiResult apiResult) {
        // The answer can arrive after the fragment is detached, when views and context are no
        // longer usable, so it is dropped and loading keeps its value.
        if (!isAdded()) // fragment is not attached to activity
            return;

        swipeRefresh.setRefreshing(false); // loading complete
        AppUtils.hideLoader(rootView, R.id.component_loader_container);

        if (apiResult.success) {
            List<UserOrder> orderList = (List<UserOrder>) apiResult.result;
            // A null list is taken as the end of data: paging stops and the adapter keeps what it
            // shows.
            if (orderList == null) {
                hasMore = false;
                loading = false;
                return;
            }
            // if loaded data is less than pageSize, there is no more items
            if (orderList.size() < pageSize)
                hasMore = false;
            appendOrders(orderList);
            adapter.setBills(orders);

            // scroll to top if we are loading first page
            if (page == 1) {
                AppUtils.scrollToTop(recyclerView);
            }
            // Checked after merging, so the message shows only when no page so far has brought any
            // order.
            if (adapter.getItemCount() == 0) {
                AppUtils.showMessage(context, context.getString(R.string.alert_no_order));
            }
        } else {
            // Every error of a failed result is shown here, not only the first as in
            // BaseFragment.showErrors.
            if (apiResult.errors != null && apiResult.errors.size() > 0) {
                for (String errorMessage : apiResult.errors) {
                    AppUtils.showMessage(context, errorMessage);
                }
            }
        }
        loading = false;
    }

    private void initViews(View rootView) {
        recyclerView = rootView.findViewById(R.id.recyclerView);

        // Lookup swipe refresh layout
        swipeRefresh = rootView.findViewById(R.id.frg_ask_price_detail_swipe_refresh);
        // Setup refresh listener which triggers new data loading
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull while a request is out is ignored. Otherwise the current page number is
                // fetched again, not page 1, and any new orders are merged in.
                if (!loading) {
                    loading = true;
                    loadOrders();
                }
            }
        });

        // init adapter
        adapter = new OrderBillAdapter(new ArrayList<UserOrder>(), getContext(), new OrderBillAdapter.OnBillSelectedListener() {
            @Override
            public void onBillSelected(UserOrder order) {
                // Opens the product of the order's first item, so a selected order needs at least
                // one item.
                activity.showProductOrder(order.items.get(0).productId);
            }
        });

        // set animation
        LayoutAnimationController animationController =
                AnimationUtils.loadLayoutAnimation(getContext(), R.anim.layout_animation_slide_from_bottom);
        recyclerView.setLayoutAnimation(animationController);

        // setup recycler view
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // setup fetching more items when on scrolling
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) { //check for scroll down
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();
                    if (hasMore && !loading) {
                        // Fires when the last visible row reaches the end of the list. For
                        // example, 8 visible rows starting at position 22 of 30 gives 30 >= 30, so
                        // page goes to 2 and the next page loads.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            page++;
                            loadOrders();
                        }
                    }
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Defines the xml file for the fragment
        rootView = inflater.inflate(R.layout.fragment_frg_bill_order_list, container, false);
        // activity was set in BaseFragment.onCreate, which runs before onCreateView.
        activity.setPageTitle(getString(R.string.print_order_report));
        // init views
        initViews(rootView);
        loadOrders();
        return rootView;
    }

}
