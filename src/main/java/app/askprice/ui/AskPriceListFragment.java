/*
 * Lists the user's price requests and offers a dialog to start a new one. onCreateView fetches the
 * list twice, first with refresh off and then on; each response rebuilds the adapter, so whichever
 * arrives last is what stays on screen. Loading is skipped, with the loader hidden, when no user
 * session is stored. Choosing a dialog item passes its number and title to the activity, which
 * opens the create screen.
 */
package app.askprice.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chapSohrabi.R;
import com.chapiroos.app.chapiroos.core.component.persian.PersianButton;

import app.adapter.AskPriceAdapter;
import app.callback.ResponseCallback;
import app.dialog.SpecialListDialog;
import app.fragment.BaseFragment;
import app.model.ApiResult;
import app.model.AskPrice;
import app.model.ProductGroup;
import app.model.UserSession;
import app.util.AppUtils;

import java.util.List;

public class AskPriceListFragment extends BaseFragment implements View.OnClickListener,
        SpecialListDialog.OnDialogItemListener {

    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    /**
     * Package-private and only stored and returned through the setter and getter; the list on
     * screen comes from fetchAll, not from this field.
     */
    List<ProductGroup> askPrices = null;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        rootView = LayoutInflater.from(context).inflate(R.layout.frg_ask_price_list, container, false);
        activity.setPageTitle(getString(R.string.ask_price));

        bindViews();
        // The flag is forwarded unchanged to AskPrice.fetchAll; pull-to-refresh always passes
        // true.
        loadList(false);
        loadList(true);

        return rootView;
    }

    //########---METHODS---#########

    private void bindViews() {

        swipeRefresh = rootView.findViewById(R.id.frg_ask_price_list_swipe_refresh);
        recyclerView = rootView.findViewById(R.id.frg_ask_price_list_recycle);
        PersianButton submitButton =  rootView.findViewById(R.id.frg_ask_price_btn_submit);

        submitButton.setOnClickListener(this);

        //refresh layout
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                AppUtils.showLoader(rootView, R.id.component_loader_container);
                loadList(true);
            }
        });
    }

    private void loadList(boolean refresh) {

        // The session is read on every load; with no user, the loader a pull-to-refresh showed is
        // hidden and no fetch is made.
        UserSession user = UserSession.loadCurrentUser(getContext());

        //user is not logged in
        if (user == null) {
            AppUtils.hideLoader(rootView, R.id.component_loader_container);
            return;
        }

        ResponseCallback callback = new ResponseCallback() {

            @Override
            public void onResult(ApiResult result) {

                handleListResponse(result);
            }

            @Override
            public void onResponse(String errorMessage) {
            }
        };

        AskPrice.fetchAll(context, callback, refresh);
    }


    //########---HANDLER---#########

    @SuppressWarnings("unchecked")
    private void handleListResponse(ApiResult result) {

        // The response may come after the fragment is detached, and its views are then left alone.
        if (!isAdded())
            return;

        // Loader and spinner are stopped before the success check, so an error leaves neither
        // running.
        AppUtils.hideLoader(rootView, R.id.component_loader_container);
        swipeRefresh.setRefreshing(false);

        try {

            if (!result.success) {
                showErrors(result);
                return;
            }

            // Raw cast with the unchecked warning suppressed; a result of another type throws here
            // and ends in the catch below, which shows the message.
            List items = (List) result.result;
            //set data to list
            AskPriceAdapter adapter = new AskPriceAdapter(context, items);
            // A new layout manager and adapter are set on each response, replacing whatever list
            // was shown.
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setAdapter(adapter);
        } catch (Exception ex) {
            AppUtils.showMessage(context, ex.getMessage());
        }
    }


    //########---OTHER RELATED---##########

    @Override
    public void onClick(View view) {
        // Only the submit button is bound to this listener in bindViews.
        if (view.getId() == R.id.frg_ask_price_btn_submit) {

            // The fragment implements the dialog's item listener, whose callback
            // onDialogItemChosen forwards the pick.
            SpecialListDialog dialog = new SpecialListDialog();
            dialog.show(getChildFragmentManager(), "dialog_special_list");
        }
    }

    @Override
    public void onDialogItemChosen(int item, String title) {

        // The chosen item number and title are passed on unchanged to open the create screen.
        activity.showAskPriceCreate(item, title);
    }

    //########---SETTERS---#########

    @Override
    public void setAskPrices(List<ProductGroup> askPrices) {
        this.askPrices = askPrices;
    }

    @Override
    public List<ProductGroup> getAskPrices() {
        return askPrices;
    }

}
