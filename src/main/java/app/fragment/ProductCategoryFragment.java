/*
 * Shows one catalog category as a grid of tiles, with its subcategories first and then its
 * products. The host sets the id and title through the setters before the view exists.
 * onCreateView then sets the page title, binds the views and starts loadCategoryProducts, whose
 * callback hands the result to onProductsLoaded. That method turns both lists into CategoryItem
 * rows, sizes the tiles for the screen and installs a fresh MenuAdapter and GridLayoutManager. A
 * pull on the refresh layout reruns the same load and rebuilds the whole grid.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chapSohrabi.R;
import com.chapiroos.app.chapiroos.core.component.persian.PersianTextView;

import app.model.CatalogCategory;
import app.model.CategoryItem;
import app.model.Company;
import app.model.Product;
import app.model.ApiResult;

import app.util.AppUtils;
import app.callback.ResponseCallback;

import app.adapter.MenuAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for products category
 */
public class ProductCategoryFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set through the setters before the view is created, since onCreateView reads both fields.
     * categoryId stays 0 if it is never set.
     */
    private String categoryTitle;
    private int categoryId;

    // Views
    private RecyclerView categoryList;
    /**
     * The view fields are null until bindViews runs from onCreateView, and every method that
     * touches them depends on that order.
     */
    private SwipeRefreshLayout refreshLayout;
    private PersianTextView emptyText;


    /**
     * Starts the request for this category's subcategories and products. Every call, whether the
     * first load or a refresh, ends in a full rebuild of the grid in onProductsLoaded.
     */
    private void loadCategoryProducts() {

        // A result is forwarded to onProductsLoaded, which does all the work.
        final ResponseCallback handler = new ResponseCallback() {

            @Override
            public void onResult(ApiResult response) {
                onProductsLoaded(response);
            }

            @Override
            public void onResponse(String errorMessage) {
            }

        };

        CatalogCategory.fetchProducts(categoryId, context, handler);
    }

    /**
     * The unchecked warnings come from casting the raw result list's elements to typed lists.
     */
    @SuppressWarnings("unchecked")
    private void onProductsLoaded(ApiResult response) {
        // The response can arrive after the fragment is detached, when getResources and the views
        // would fail, so the result is dropped.
        if (!isAdded())
            return;

        // Hide loader
        AppUtils.hideLoader(rootView, R.id.component_loader_container);
        // The spinner stops before the success check, so it also stops on failed responses.
        refreshLayout.setRefreshing(false);

        try {
            if (response.success) {

                // The result must be a list with subcategories at index 0 and products at index 1.
                // Any other shape throws, and the catch below shows the message as a toast.
                List items = (List) response.result;
                List<CatalogCategory> categories = (List<CatalogCategory>) items.get(0);
                List<Product> products = (List<Product>) items.get(1);

                // The empty message shows only when both lists are empty. The grid is still
                // rebuilt either way.
                if(categories.size() == 0 && products.size() == 0) {
                    emptyText.setVisibility(View.VISIBLE);
                } else {
                    emptyText.setVisibility(View.GONE);
                }

                // Subcategories are added before products, so they lead the grid. Two empty lists
                // still yield an adapter, just an empty one, rather than a skipped update.
                List<CategoryItem> categoryItems = new ArrayList<>();

                // Bind categories
                if (categories.size() > 0) {

                    for (CatalogCategory category : categories) {
                        // Here subtitle carries the image path and description carries the quick
                        // order name, so these fields do not match their names.
                        CategoryItem section = new CategoryItem();
                        section.id = category.categoryId;
                        section.title = category.name;
                        section.subtitle = category.imagePath;
                        // This uses the same position rule as the home rows: 2 for subcategories,
                        // and 1 or 3 for products depending on their type.
                        section.position = 2;
                        section.description = category.quickOrderName;
                        // A failure reading showTable is swallowed, and the category is still
                        // added with enabled left as it was.
                        try {
                            section.enabled = category.showTable;
                        } catch (Exception ex) {
                        }

                        categoryItems.add(section);
                    }
                }

                // Bind products
                if (products.size() > 0) {

                    for (Product product : products) {
                        // Products get only id, title, image path and position, with no
                        // description or enabled value.
                        CategoryItem section = new CategoryItem();
                        section.id = product.id;
                        section.title = product.name;
                        section.subtitle = product.imagePath;
                        // Type 1 maps to position 1, and every other type, for example 2, maps to
                        // position 3.
                        section.position = product.type == 1 ? 1 : 3;
                        categoryItems.add(section);
                    }

                }

                // This uses the same company-dependent sizing as the home rows. Here a parse
                // failure is caught and shown as a toast.
                int companyId = Integer.parseInt(Company.getCompanyId(context));
                // Only company 920 gets cropped images and 200 dp tiles; any other id gets
                // fit-center images and 150 dp tiles.
                ImageView.ScaleType scale = companyId == 920 ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER;
                int height = companyId == 920 ? 200 : 150;

                MenuAdapter adapter = new MenuAdapter(context, categoryItems, scale);
                // The tile height is set in pixels, converted from the dp value chosen above.
                adapter.setItemHeight((int) AppUtils.dpToPx(context, height));

                // Both dimensions come back in pixels.
                float itemWidth = getResources().getDimension(R.dimen.menu_item_width);
                float itemMargin = getResources().getDimension(R.dimen.menu_item_margin);

                float screenWidth = AppUtils.getScreenSize(context)[0];
                // The screen width goes through dpToPx before it is compared with the dimensions,
                // which getDimension returns in pixels.
                screenWidth = AppUtils.dpToPx(context, screenWidth);

                // The column count is how many whole items fit. Each item then gets an equal share
                // of what remains after columnCount + 2 margins. For example, a width of 1080 with
                // 300 items and 10 margins gives 3 columns, each (1080 - 50) / 3 = 343. A width
                // narrower than one item gives zero columns, which GridLayoutManager rejects by
                // throwing, and the catch turns that into a toast.
                int columnCount = (int) (screenWidth / itemWidth);
                int itemWidthFinal = (int) ((screenWidth - ((columnCount + 2) * itemMargin)) / columnCount);
                adapter.setItemWidth(itemWidthFinal);

                // The animation is set before the adapter so that it plays on the first layout of
                // the new items.
                LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(getContext(), R.anim.layout_animation_slide_from_bottom);
                categoryList.setLayoutAnimation(animation);

                // A new layout manager is built on every load, so the column count follows the
                // width measured this time.
                GridLayoutManager layoutManager = new GridLayoutManager(context, columnCount);
                categoryList.setLayoutManager(layoutManager);
                // Setting the adapter replaces the previous grid contents at once.
                categoryList.setAdapter(adapter);
            } else {
                // On a failed response the grid and the empty message keep their previous state.
                showErrors(response);
            }
        } catch (Exception ex) {
            // Any exception in the block, from a bad result shape to zero columns, ends here with
            // its message shown, and the steps already done stay done.
            AppUtils.showMessage(context, ex.getMessage());
        }
    }

    /**
     * Must run after rootView is inflated, since every lookup here searches it.
     */
    private void bindViews() {
        refreshLayout = rootView.findViewById(R.id.frg_product_category_swipe_refresh);
        categoryList = rootView.findViewById(R.id.frg_product_category_recycle);
        emptyText = rootView.findViewById(R.id.noItemTxt);

        // A pull shows the full loader as well as the spinner and reloads; onProductsLoaded hides
        // both once a result comes back.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Show loader
                AppUtils.showLoader(rootView, R.id.component_loader_container);
                loadCategoryProducts();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with attachToRoot false because the fragment's container adds the
        // returned view itself.
        rootView = LayoutInflater.from(context).inflate(R.layout.frg_product_category, container, false);

        // Without a title, the generic categories page title is used.
        if (categoryTitle != null) {
            activity.setPageTitle(categoryTitle);
        }

        else {
            activity.setPageTitle(getString(R.string.page_title_categories));
        }

        // bindViews must come before the load, so the views exist when the result arrives.
        bindViews();
        loadCategoryProducts();

        return rootView;
    }

    /**
     * Sets id of this products category
     *
     * @param id category Id
     */
    public void setCategoryId(int id) {
        this.categoryId = id;
    }

    /**
     * Sets title of this products category
     *
     * @param name category title
     */
    public void setCategoryTitle(String name) {
        this.categoryTitle = name;
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

        }
    }
}
