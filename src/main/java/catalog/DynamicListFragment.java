/*
 * Loads the products of one dynamic-price category, passed in as a serialized DynamicListInfo, and
 * lists them in a RecyclerView through a PriceAdapter. onCreateView reads the argument, sets the
 * page title and starts the first load. Pull-to-refresh shows the loader and loads again. Every
 * result arrives in onProductsLoaded, which replaces the adapter. Adapter clicks come back through
 * PriceListener: a sample link opens in the browser, and a product row opens its order page in the
 * activity.
 */
package catalog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chapSohrabi.R;

import app.adapter.PriceAdapter;
import app.callback.ResponseCallback;
import app.fragment.BaseFragment;
import app.model.ApiResult;
import app.model.Company;
import app.model.DynamicListInfo;
import app.model.PriceListItem;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The priced products of one dynamic-price category. A row opens the product's order page.
 */
public class DynamicListFragment extends BaseFragment implements PriceAdapter.PriceListener {

    private static final String ARG_LIST_INFO = "list_info";

    private DynamicListInfo listInfo;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView productList;
    private TextView emptyText;

    /**
     * The list info is stored as a serializable argument, so it survives the fragment being
     * recreated.
     */
    public static DynamicListFragment newInstance(DynamicListInfo listInfo) {
        DynamicListFragment fragment = new DynamicListFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_LIST_INFO, listInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(context).inflate(R.layout.frg_dynamic_list, container, false);
        // requireArguments throws if the fragment was built without newInstance.
        listInfo = (DynamicListInfo) requireArguments().getSerializable(ARG_LIST_INFO);
        activity.setPageTitle(listInfo.title);

        bindViews();
        loadProducts();

        return rootView;
    }

    private void bindViews() {
        refreshLayout = rootView.findViewById(R.id.frg_dynamic_list_swipe_refresh);
        productList = rootView.findViewById(R.id.frg_dynamic_list_recycle);
        emptyText = rootView.findViewById(R.id.frg_dynamic_list_txt_empty);
        productList.setLayoutManager(new LinearLayoutManager(context));

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The shared loader is shown on refresh alongside the swipe spinner. Both are
                // hidden when the result arrives.
                AppUtils.showLoader(rootView, R.id.component_loader_container);
                loadProducts();
            }
        });
    }

    private void loadProducts() {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {
                onProductsLoaded(result);
            }

            @Override
            public void onResponse(String message) {
            }
        };
        // The result arrives asynchronously through onResult; onResponse is left empty.
        PriceListItem.fetchProducts(listInfo.id, context, callback);
    }

    @SuppressWarnings("unchecked")
    private void onProductsLoaded(ApiResult result) {
        // A result can arrive after the fragment has left the screen, and touching its views then
        // would fail, so it is dropped.
        if (!isAdded())
            return;
        AppUtils.hideLoader(rootView, R.id.component_loader_container);
        refreshLayout.setRefreshing(false);

        try {
            if (!result.success) {
                // Only the first error is shown. A failure with no errors just hides the loaders.
                if (result.errors.size() > 0)
                    AppUtils.showMessage(context, result.errors.get(0));
                return;
            }
            List<PriceListItem> items = (List<PriceListItem>) result.result;
            if (items == null)
                items = new ArrayList<>();
            emptyText.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
            // A fresh adapter is built on every load, so a refresh replaces the whole list.
            productList.setAdapter(new PriceAdapter(items, listInfo.category, context, this));
        } catch (Exception ex) {
            // Any exception, such as a result of an unexpected type, becomes a message instead of
            // a crash.
            AppUtils.showMessage(context, ex.getMessage());
        }
    }

    @Override
    public void onSampleClick(String link) {
        Company company = Company.loadCompanyInfo(context);
        // A link that already has a scheme is opened as is. Otherwise it is made absolute over
        // http on the company's master domain plus the normalized path. With no company info, the
        // domain part is empty.
        AppUtils.openUrl(context, link.contains("://") ? link
                : "http://" + (company != null ? company.masterDomain : "") + AppUtils.normalizePath(link));
    }

    /**
     * Type 1 is a product with an order form; the others are banner products, as on the category
     * pages.
     */
    @Override
    public void onProductClick(PriceListItem product) {
        if (product.productType == 1) {
            activity.showProductOrder(product.productId);
        } else {
            activity.showProductBanner(product.productId);
        }
    }
}
