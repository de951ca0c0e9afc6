/*
 * Builds the catalog screen, where each top-level category becomes a bold title followed by a
 * horizontal RecyclerView of its subcategories and products. loadCategories either replays the
 * static cachedCategories through the same callback or fetches them through
 * CatalogCategory.fetchCategories. A successful result is stored in the cache and passed to
 * showCategories, which turns each category's children into CategoryItem rows and calls
 * addCategorySection for each non-empty category. The sections are added to the container found in
 * initViews, so initViews must run before the load.
 */
package app.fragment;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chapSohrabi.R;
import com.chapiroos.app.chapiroos.core.component.persian.PersianTextView;

import app.adapter.MenuAdapter;
import app.model.ApiResult;
import app.model.CatalogCategory;
import app.model.CategoryItem;
import app.model.Company;
import app.model.Product;
import app.callback.ResponseCallback;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class CategoryFragment extends BaseFragment {

    /**
     * Static, so the list outlives this fragment and later instances skip the network. It is
     * replaced on every successful fetch, and a null or empty cache is fetched again.
     */
    public static List<CatalogCategory> cachedCategories;
    private LinearLayout container;

    private void loadCategories(){
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResult(ApiResult apiResult) {
                // ignore callback when fragment does not attach to activity
                if (!isAdded())
                    return;
                if (apiResult.success){
                    cachedCategories =  (List<CatalogCategory>) apiResult.result;
                    // A null result leaves the cache null and returns without hiding the loader.
                    if (cachedCategories == null) {
                        return;
                    }
                    showCategories(cachedCategories);

            } else {
                AppUtils.hideLoader(rootView, R.id.component_loader_container);
                if (apiResult.errors.size() > 0) {
                    String errorMessage = apiResult.errors.get(0);
                    AppUtils.showMessage(context, errorMessage);
                }
            }
        }

        @Override
        public void onResponse(String errorMessage){
        }
    };
        // use the cached categories if they were already loaded
        if (cachedCategories != null && cachedCategories.size() > 0) {
        // A built successful ApiResult sends cached data down the same path as a fresh fetch,
        // running synchronously inside onCreateView.
        ApiResult apiResult = new ApiResult();
        apiResult.success = true;
        apiResult.result = cachedCategories;
        responseCallback.onResult(apiResult);
    } else {
        CatalogCategory.fetchCategories(context, responseCallback);
    }
}


    private void showCategories(List<CatalogCategory> categories) {
        if (!isAdded()) // fragment is not attached to an activity
            return;
        AppUtils.hideLoader(rootView, R.id.component_loader_container);
        if (categories == null)
            return;
        int categorySize = categories.size();
        for (int i = 0; i < categorySize; i++) {
            CatalogCategory category = categories.get(i);
            // Subcategories are added first and products after, so they appear in that order
            // within the section.
            List<CategoryItem> items = new ArrayList<>();

            // first add categories
            if (category.categories != null)
                for (CatalogCategory subCategory: category.categories) {
                    CategoryItem item = new CategoryItem();
                    item.id = subCategory.categoryId;
                    item.title = subCategory.name;
                    // position marks the item kind: 2 for a subcategory, 1 for a product of
                    // type 1, and 3 for any other product.
                    item.position = 2;
                    item.subtitle = subCategory.imagePath;
                    // quickOrderName travels in description, while product items leave description
                    // unset.
                    item.description =subCategory.quickOrderName;
                    items.add(item);
                }
            // then add all products
            if (category.products != null)
                for (Product product : category.products) {
                    CategoryItem item = new CategoryItem();
                    item.id = product.id;
                    item.title = product.name;
                    item.position = (product.type == 1) ? 1 : 3;
                    item.subtitle = product.imagePath;
                    items.add(item);
                }
            // A category with neither subcategories nor products gets no section at all.
            if (items.size() > 0) {
                addCategorySection(category.name, items);
            }
        }

    }

    @SuppressLint("RtlHardcoded")
    private void addCategorySection(String title, List<CategoryItem> items){
        if (items == null)
            return;
        // 10dp is converted to pixels once and used for the title's padding and top margin.
        int padding = (int) AppUtils.dpToPx(context, 10);
        // add title view
        PersianTextView titleView = new PersianTextView(context);
        titleView.setText(title);
        titleView.setTextSize(15);
        titleView.setTypeface(titleView.getTypeface(), Typeface.BOLD);
        titleView.setPadding(padding, padding, padding, 0);
        titleView.setGravity(Gravity.RIGHT);

        container.addView(titleView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // addView with a width and height gave the title LinearLayout params, so this cast holds
        // while container is a LinearLayout.
        LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) titleView.getLayoutParams();
        titleParams.topMargin = padding;
        titleParams.bottomMargin = 0;

        // add recyclerView holding items
        // setup image scaleType; project 920 gets cropped, taller images
        int projectId = Integer.parseInt(Company.getCompanyId(context));
        // Company 920 gets CENTER_CROP with 250dp images, and every other company gets FIT_CENTER
        // with 150dp images.
        ImageView.ScaleType scaleType = projectId == 920 ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER;
        // item image height
        int imageHeight = (projectId == 920)? 250: 150;

        MenuAdapter adapter = new MenuAdapter(context, items, scaleType);

        adapter.setItemHeight((int) AppUtils.dpToPx(context, imageHeight));

        RecyclerView recyclerView = new RecyclerView(context);
        // The final true reverses the layout, so the first item sits at the right edge, in line
        // with the right-aligned title.
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, true));
        recyclerView.setAdapter (adapter);
        // The row is 20dp taller than the item images: 170dp for the default 150dp, and 270dp for
        // company 920.
        container.addView(recyclerView, ViewGroup.LayoutParams.MATCH_PARENT, (int) AppUtils.dpToPx(context, imageHeight + 20));


    }

    private void initViews(){
        container = rootView.findViewById(R.id.frg_category_ll_container);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // Inflates with the context set in BaseFragment.onCreate rather than the given inflater,
        // and attachToRoot is false because the fragment manager adds the view itself.
        rootView = LayoutInflater.from(context).inflate(R.layout.frg_category, container, false);

        activity.setPageTitle(getString(R.string.page_title_categories));
        // init views
        initViews();
        // Runs after initViews because showCategories adds into container. On a cache hit the
        // sections are built before rootView is returned.
        loadCategories();
        return rootView;
    }
}
