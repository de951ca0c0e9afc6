/*
 * Shows a list of transactions in a RecyclerView with pull-to-refresh. onCreateView binds the
 * views and starts a first load with sync false; a swipe shows the loader and reloads with sync
 * true. Both paths end in onTransactionsLoaded, which first clears the loader and the refresh
 * indicator, then either shows the errors or installs a new adapter and layout manager.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chapSohrabi.R;

import app.model.ApiResult;
import app.model.Transaction;

import app.adapter.TransactionAdapter;

import app.util.AppUtils;

import app.callback.ResponseCallback;

import java.util.List;

public class TransactionListFragment extends BaseFragment implements View.OnClickListener {

    private SwipeRefreshLayout refreshLayout ;
    private RecyclerView transactionList ;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(context).inflate(R.layout.frg_transaction_list, container, false);
        activity.setPageTitle(getString(R.string.page_title_transactions));
        // bindViews reads from rootView, so it must follow the inflate; the first load then starts
        // before the view is even returned.
        bindViews();
        loadTransactions(false);
        return rootView;
    }

    @Override
    public void onClick(View v) {

    }

    private void bindViews(){
        refreshLayout = rootView.findViewById(R.id.frg_transaction_list_swipe_refresh);
        transactionList = rootView.findViewById(R.id.frg_transaction_list_recycle);
        refreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        AppUtils.showLoader(rootView, R.id.component_loader_container);
                        // sync is true only on a swipe, while the first load in onCreateView
                        // passes false.
                        loadTransactions(true);
                    }
                }
        );
    }

    private void loadTransactions(boolean sync){
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) { onTransactionsLoaded(result); }

            @Override
            public void onResponse(String error) { }
        };
        Transaction.loadTransactions(context, callback, sync);
    }

    private void onTransactionsLoaded(ApiResult result){
        if (!isAdded()) return;
        AppUtils.hideLoader(rootView, R.id.component_loader_container);
        // Both indicators are cleared before any branching, so a failure or an exception still
        // stops the refresh spinner.
        refreshLayout.setRefreshing(false);
        try{
            if(!result.success) {
                showErrors(result);
                return;
            }
            List<Transaction> data = (List<Transaction>) result.result;
            // Each successful load builds a fresh adapter and layout manager instead of updating
            // the existing ones.
            TransactionAdapter adapter = new TransactionAdapter(context, data);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            transactionList.setLayoutManager(layoutManager);
            transactionList.setAdapter(adapter);
        } catch (Exception e){
            AppUtils.showMessage(context, e.getMessage());
        }
    }
}
