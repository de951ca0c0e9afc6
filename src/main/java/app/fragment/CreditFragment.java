/*
 * Shows the user's wallet: when the view is created it binds the views and asks UserSession for
 * the wallet, and the callback stores the returned CreditInfo and copies its amounts into the text
 * views. A swipe repeats the same request through loadCredit. The add-credit button hands off to
 * the activity's charge page. Failed results go to showErrors; the callback's onResponse does
 * nothing.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chapSohrabi.R;
import com.chapiroos.app.chapiroos.core.component.persian.PersianButton;
import com.chapiroos.app.chapiroos.core.component.persian.PersianTextView;

import app.callback.ResponseCallback;
import app.model.ApiResult;
import app.model.CreditInfo;
import app.model.UserSession;
import app.util.AppUtils;

/**
 * Shows the wallet figures loaded through UserSession.fetchWallet. Pulling down reloads them.
 */
public class CreditFragment extends BaseFragment implements View.OnClickListener {
    private SwipeRefreshLayout refreshLayout;
    private PersianTextView creditText;
    private PersianTextView dateText;
    private PersianTextView remainedText;
    private PersianTextView usableText;
    private PersianTextView managerCreditText;
    /**
     * Holds the last successful result. showCredit reads it and returns without touching any view
     * while it is null.
     */
    private CreditInfo credit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(context).inflate(R.layout.frg_credit, container, false);

        activity.setPageTitle(getString(R.string.credit));

        bindViews();
        // Runs after bindViews because onCreditLoaded uses refreshLayout and the loader inside
        // rootView.
        loadCredit();

        return rootView;
    }

    /**
     * Empty: every click in this fragment goes through the anonymous listeners set in bindViews.
     */
    @Override
    public void onClick(View v) {
    }

    private void showCredit() {
        if (credit == null) return;

        dateText.setText(credit.expireDatePersian);
        // creditText and usableText both show credit.usable, while the credit field itself goes to
        // managerCreditText. Each amount is cast to float for formatPrice.
        creditText.setText(AppUtils.formatPrice(context, (float) credit.usable, true));
        remainedText.setText(AppUtils.formatPrice(context, (float) credit.remained, true));
        usableText.setText(AppUtils.formatPrice(context, (float) credit.usable, true));
        managerCreditText.setText(AppUtils.formatPrice(context, (float) credit.credit, true));
    }

    private void loadCredit() {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResult res) {
                onCreditLoaded(res);
            }

            @Override
            public void onResponse(String errorMessage) {

            }
        };

        // The result arrives only through onResult, which passes it to onCreditLoaded.
        UserSession.fetchWallet(context, callback);
    }

    /**
     * Returns before touching any view when isAdded() is false. The loader and the refresh spinner are
     * cleared before success is checked, so they also stop on a failed result.
     */
    private void onCreditLoaded(ApiResult res) {
        if (!isAdded()) return;

        AppUtils.hideLoader(rootView, R.id.component_loader_container);
        refreshLayout.setRefreshing(false);

        try {
            if (res.success) {

                // On success res.result is cast to CreditInfo. A failed cast, or any exception
                // from showCredit, is caught below and shown as a message.
                credit = (CreditInfo) res.result;
                showCredit();
            } else {
                showErrors(res);
            }
        } catch (Exception e) {
            AppUtils.showMessage(context, e.getMessage());
        }
    }

    private void bindViews() {
        refreshLayout = rootView.findViewById(R.id.frg_credit_swipe_refresh);
        creditText = rootView.findViewById(R.id.frg_credit_txt_credit);
        dateText = rootView.findViewById(R.id.frg_credit_txt_date);
        remainedText = rootView.findViewById(R.id.frg_credit_txt_remained);
        usableText = rootView.findViewById(R.id.frg_credit_txt_usable);
        PersianButton addCreditBtn = rootView.findViewById(R.id.addCreditBtn);
        managerCreditText = rootView.findViewById(R.id.frg_credit_txt_manger_credit);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The loader is shown alongside the swipe spinner, and onCreditLoaded hides both.
                AppUtils.showLoader(rootView, R.id.component_loader_container);
                loadCredit();
            }
        });
        addCreditBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.showCharge();
            }
        });
    }
}
