/*
 * Lists receipts and checks filtered by three status toggles, and opens a detail dialog for the
 * one tapped. Each toggle flips its flag in selectedFilters, and reloads are debounced:
 * scheduleReload drops any pending timer and runs loadReceipts 600 ms later on the UI thread.
 * loadReceipts hands the filter map to Receipt.submitStatuses, and onReceiptsLoaded fills the
 * CheckAdapter and the no-result view. A floating button expands into a panel for submitting a
 * check or a receipt, and back collapses it. The status argument from newInstance preselects
 * filters when the views are bound.
 */
package app.fragment;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chapSohrabi.R;
import com.chapiroos.app.chapiroos.core.component.persian.PersianTextView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.adapter.CheckAdapter;
import app.callback.ResponseCallback;
import app.dialog.CheckDetailsDialog;
import app.dialog.ReceiptDetailsDialog;
import app.model.ApiResult;
import app.model.Receipt;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FinancialFragment extends BaseFragment implements BackPressHandler, CheckDetailsDialog.OrderDetailsListener {
    private PersianTextView pendingStatusText;
    private PersianTextView notAcceptedText;
    private PersianTextView acceptedText;
    private CheckAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private FloatingActionButton fab;
    private CoordinatorLayout checkAndReceiptHolder;
    /**
     * Maps filter keys 0, 1 and 3 (pending, accepted and not-accepted buttons) to each toggle's
     * state. Turning a toggle off stores false rather than removing the key.
     */
    private SparseBooleanArray selectedFilters = new SparseBooleanArray();
    private View noResultView;
    /**
     * Stays -1 when no argument is given. Only 0 and 4 preselect filters in bindViews.
     */
    private int status = -1;
    /**
     * Replaced on every schedule, because a cancelled Timer accepts no new tasks.
     */
    private Timer searchTimer = new Timer();

    public static FinancialFragment newInstance(int status) {
        FinancialFragment frg = new FinancialFragment();
        Bundle args = new Bundle();
        args.putInt("status", status);
        frg.setArguments(args);
        return frg;
    }

    // data flow

    private void loadReceipts() {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResult res) {
                onReceiptsLoaded(res);
            }

            @Override
            public void onResponse(String errorMessage) {

            }
        };

        noResultView.setVisibility(View.GONE);
        // During a swipe refresh the spinner is already showing, so the full-page loader is
        // skipped.
        if (!refreshLayout.isRefreshing()) {
            AppUtils.showLoader(rootView, R.id.component_loader_container);
        }
        // When submitStatuses returns true, the activity's login page is shown.
        if (Receipt.submitStatuses(selectedFilters, getContext(), callback)) {
            activity.showLogin();
        }
    }

    private void scheduleReload() {
        // Cancelling drops a reload that has not yet run, so a burst of toggles loads once.
        // Example: taps at 0 ms and 400 ms give a single load at about 1000 ms.
        searchTimer.cancel();
        searchTimer = new Timer();
        searchTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the timer's own thread. loadReceipts touches views, so it is
                // posted to the UI thread and skipped when isAdded() is false.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded())
                            loadReceipts();
                    }
                });

            }
        }, 600);
    }

    private void onReceiptsLoaded(ApiResult res) {
        if (!isAdded()) return;

        AppUtils.hideLoader(rootView, R.id.component_loader_container);
        // Both indicators stop before success is checked, so they also stop on a failed result.
        refreshLayout.setRefreshing(false);

        if (res.success) {
            checkAndReceiptHolder.setVisibility(View.VISIBLE);

            // Unchecked cast of the result. A null or empty list shows noResultView, and the list
            // is still handed to the adapter either way.
            List<Receipt> receiptList = (List<Receipt>) res.result;

            if (receiptList == null || receiptList.size() == 0)
                noResultView.setVisibility(View.VISIBLE);
            else noResultView.setVisibility(View.GONE);

            adapter.updateItems(receiptList);
        } else if (res.errors != null && res.errors.size() > 0) {
            for (String error : res.errors) {
                AppUtils.showMessage(context, error);
            }
        }
    }

    @Override
    public boolean handleBackPress() {
        // Back first collapses the expanded FAB panel and consumes the press.
        if (fab.isExpanded()) {
            fab.setExpanded(false);
            return true;
        }
        return false;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Read in onCreate so the value is ready when onViewCreated calls bindViews.
            status = getArguments().getInt("status");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_frg_financial, container, false);
        activity.setPageTitle(getString(R.string.financial_title_string));
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound here, after onCreateView has returned rootView.
        bindViews(view);
    }

    /**
     * Flips the button's selection and stores the new state under key. The colour change and the
     * reload only happen when getContext() is non-null.
     */
    private void toggleFilter(int key, PersianTextView button) {
        button.setSelected(!button.isSelected());
        selectedFilters.put(key, button.isSelected());

        if (getContext() != null) {
            // A selected toggle is drawn in white and an unselected one in textDefault.
            button.setTextColor(button.isSelected() ? ContextCompat.getColor(getContext(), R.color.white) : ContextCompat.getColor(getContext(), R.color.textDefault));

            scheduleReload();
        }
    }

    private void bindViews(View v) {
        fab = v.findViewById(R.id.floatingBtn);
        ImageView closeBtn = v.findViewById(R.id.closeDialog);
        RecyclerView recyclerView = v.findViewById(R.id.recyclerView);
        pendingStatusText = v.findViewById(R.id.pendingStatusBtn);
        notAcceptedText = v.findViewById(R.id.notAcceptedFilterBtn);
        acceptedText = v.findViewById(R.id.acceptedFilterBtn);
        FrameLayout checkHolder = v.findViewById(R.id.checkHolder);
        FrameLayout receiptHolder = v.findViewById(R.id.receiptHolder);
        checkAndReceiptHolder = v.findViewById(R.id.checkAndReceiptHolder);
        refreshLayout = v.findViewById(R.id.frg_orders_swipe_refresh);
        noResultView = v.findViewById(R.id.noResultTxt);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        List<Receipt> items = new ArrayList<>();
        // The adapter starts with an empty list, and onReceiptsLoaded later replaces its items
        // through updateItems.
        adapter = new CheckAdapter(getContext(), items, new CheckAdapter.CheckListener() {
            @Override
            public void onCheckSelected(Receipt item) {
                // Type 1 opens the check dialog, and every other type opens the receipt dialog.
                if (item.getType() == 1) {
                    CheckDetailsDialog dialog = CheckDetailsDialog.newInstance(item);
                    dialog.show(getChildFragmentManager(), "dialog_check_details");
                } else {
                    ReceiptDetailsDialog dialog = ReceiptDetailsDialog.newInstance(item);
                    dialog.show(getChildFragmentManager(), "dialog_receipt_details");
                }

            }
        });
        recyclerView.setAdapter(adapter);

        // Status 0 preselects pending, and status 4 preselects all three. Each toggleFilter call
        // schedules a reload, but the debounce collapses them into one load. With any other
        // status, nothing loads until a toggle or a swipe.
        if (status == 0)
            toggleFilter(0, pendingStatusText);

        if (status == 4) {
            toggleFilter(0, pendingStatusText);
            toggleFilter(1, acceptedText);
            toggleFilter(3, notAcceptedText);

        }

        acceptedText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFilter(1, acceptedText);
            }
        });

        notAcceptedText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFilter(3, notAcceptedText);
            }
        });

        pendingStatusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFilter(0, pendingStatusText);
            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fab.setExpanded(false);
            }
        });


        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fab.setExpanded(true);
            }
        });
        checkHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each submit action opens its page and then collapses the FAB panel.
                activity.showSubmitCheck();
                fab.setExpanded(false);
            }
        });
        receiptHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showSubmitReceipt();
                fab.setExpanded(false);
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe loads right away, without the 600 ms debounce.
                loadReceipts();
            }
        });
    }
}
