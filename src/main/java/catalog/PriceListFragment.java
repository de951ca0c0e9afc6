/*
 * Shows the price list in one of two forms, chosen by the stored company info. Companies with
 * dynamic lists get a two-column grid of price categories loaded from the server, and picking one
 * opens that category's dynamic list in the activity. Other companies get the path of a price-list
 * file. That path is turned into a full address, shown inline when it names an image, and opened
 * in the browser by a button. Both branches drop results that arrive after detach, and both show
 * the empty text on failure or on no data.
 */
package catalog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chapSohrabi.R;
import com.squareup.picasso.Picasso;

import app.adapter.DynamicCategoryAdapter;
import app.callback.ResponseCallback;
import app.fragment.BaseFragment;
import app.model.ApiResult;
import app.model.Company;
import app.model.DynamicListInfo;
import app.model.ProductCategory;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The price list. A company with dynamic lists shows its price categories, each opening its
 * dynamic list; any other company shows its price-list file.
 */
public class PriceListFragment extends BaseFragment implements DynamicCategoryAdapter.CategoryListener {

    /**
     * Only one of these two views, categoryList or fileContainer, is made visible, depending on
     * the branch taken in onCreateView.
     */
    private RecyclerView categoryList;
    private View fileContainer;
    private ImageView fileImage;
    private TextView emptyText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(context).inflate(R.layout.frg_price_list, container, false);
        activity.setPageTitle(getString(R.string.drawer_item_price_list));

        bindViews();

        Company company = Company.loadCompanyInfo(context);
        // Missing company info counts as no dynamic list, so the file branch is taken.
        if (company != null && company.dynamicList) {
            loadCategories();
        } else {
            loadPriceFile();
        }

        return rootView;
    }

    private void bindViews() {
        categoryList = rootView.findViewById(R.id.frg_price_list_recycle);
        fileContainer = rootView.findViewById(R.id.frg_price_list_scroll_file);
        fileImage = rootView.findViewById(R.id.frg_price_list_img_file);
        emptyText = rootView.findViewById(R.id.frg_price_list_txt_empty);
    }

    private void loadCategories() {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {
                onCategoriesLoaded(result);
            }

            @Override
            public void onResponse(String message) {
            }
        };
        ProductCategory.fetchCategories(context, callback);
    }

    @SuppressWarnings("unchecked")
    private void onCategoriesLoaded(ApiResult result) {
        // A late result after the fragment has left the screen is dropped before any view is
        // touched.
        if (!isAdded())
            return;
        AppUtils.hideLoader(rootView, R.id.component_loader_container);

        try {
            if (!result.success) {
                showErrors(result);
                return;
            }
            List<ProductCategory> items = (List<ProductCategory>) result.result;
            if (items == null)
                items = new ArrayList<>();
            emptyText.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
            categoryList.setVisibility(View.VISIBLE);
            // Two columns of categories.
            categoryList.setLayoutManager(new GridLayoutManager(context, 2));
            // The fragment itself receives category clicks through onCategorySelected.
            categoryList.setAdapter(new DynamicCategoryAdapter(items, context, this));
        } catch (Exception ex) {
            AppUtils.showMessage(context, ex.getMessage());
        }
    }

    private void loadPriceFile() {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {
                onPriceFileLoaded(result);
            }

            @Override
            public void onResponse(String message) {
            }
        };
        // fetchPriceListPath posts to the price-list address and gives the file's path.
        Company.fetchPriceListPath(context, callback);
    }

    private void onPriceFileLoaded(ApiResult result) {
        if (!isAdded())
            return;
        AppUtils.hideLoader(rootView, R.id.component_loader_container);

        if (!result.success) {
            showErrors(result);
            return;
        }
        // The result is cast straight to String. A null or empty path shows the empty text and
        // keeps the file area hidden.
        String path = (String) result.result;
        if (path == null || path.isEmpty()) {
            emptyText.setVisibility(View.VISIBLE);
            return;
        }

        Company company = Company.loadCompanyInfo(context);
        // A path with a scheme is used as is. Otherwise it is put over http on the company's
        // master domain, as with the dynamic list's sample links.
        final String url = path.contains("://") ? path
                : "http://" + (company != null ? company.masterDomain : "") + AppUtils.normalizePath(path);

        fileContainer.setVisibility(View.VISIBLE);
        // An image file is shown on the page; any file can be opened.
        if (path.toLowerCase().matches(".*\\.(jpe?g|png|gif|webp)$")) {
            fileImage.setVisibility(View.VISIBLE);
            Picasso.get().load(url).into(fileImage);
        }
        // The button opens the full address whether or not the file is an image.
        rootView.findViewById(R.id.frg_price_list_btn_file).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openUrl(context, url);
            }
        });
    }

    @Override
    protected void showErrors(ApiResult result) {
        // Every failure also reveals the empty text before the base class reports the errors.
        emptyText.setVisibility(View.VISIBLE);
        super.showErrors(result);
    }

    @Override
    public void onCategorySelected(ProductCategory productCategory) {
        // The chosen category is wrapped in a DynamicListInfo for the list page.
        activity.showDynamicList(new DynamicListInfo(productCategory));
    }
}
