/*
 * Builds the home screen from three independent loads: a banner slider, a horizontal strip of
 * shortcut entries and a vertical stack of per-category product rows. Each loader first checks a
 * static field for an earlier result and, if one is there, feeds it to its own callback straight
 * away as a successful ApiResult; otherwise it requests the data with the same callback. Because
 * those fields are static, later instances of the fragment reuse the data without new requests.
 * bindViews must run before the loaders, since a cached result reaches the callbacks at once and
 * they touch the bound views.
 */
package app.fragment;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chapSohrabi.R;
import com.chapiroos.app.chapiroos.core.component.persian.PersianTextView;
import com.chapiroos.app.chapiroos.core.component.widget.pagerIndicator.ViewPagerIndicator;

import app.adapter.FirstPagerAdapter;
import app.adapter.MenuAdapter;
import app.adapter.StaticPageAdapter;
import app.model.Banner;
import app.model.Company;
import app.model.CatalogCategory;
import app.model.CategoryItem;
import app.model.ContentItem;
import app.model.ContentSummary;
import app.model.Product;
import app.model.ApiResult;

import app.util.AppUtils;
import app.callback.ResponseCallback;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment {

    /**
     * Static caches shared by every instance of this fragment; each is filled by its loader's
     * callback and read back on the next load.
     */
    public static List<Banner> sliders;
    public static List<ContentItem> shortcuts;
    public static ContentSummary homeInfo;
    public static List<CatalogCategory> categories;

    private ViewPager sliderPager;
    private ViewPagerIndicator sliderIndicator;
    private RecyclerView staticPages;
    private StaticPageAdapter shortcutAdapter;

    private LinearLayout sectionContainer;

    /**
     * Appends fixed shortcut entries with type codes 2, 3 and 4, one for each count above zero.
     * Called before the pages are added, so these entries come first in the strip.
     */
    private void addShortcuts(int articlesCount, int newsCount, int infoCount) {

        if (articlesCount > 0) {
            shortcuts.add(new ContentItem(getString(R.string.articles), 2));
        }

        if (newsCount > 0) {
            shortcuts.add(new ContentItem(getString(R.string.news), 3));
        }

        if (infoCount > 0) {
            shortcuts.add(new ContentItem(getString(R.string.templates), 4));
        }
    }

    private void loadCategories() {

        // Shared by the cached path and the network path, so both produce the same sections.
        final ResponseCallback handler = new ResponseCallback() {

            @Override
            public void onResult(ApiResult response) {
                // A reply can arrive after the fragment is detached, when getString and the views
                // are no longer usable.
                if (!isAdded())
                    return;

                // Hide loader
                AppUtils.hideLoader(rootView, R.id.progressBar);

                if (response.success) {

                    categories = (List<CatalogCategory>) response.result;
                    if (categories == null) {
                        return;
                    }

                    buildSections(categories);

                } else if (response.errors.size() > 0) {
                    // Only the first error is shown to the user.
                    String errorMessage = response.errors.get(0);
                    AppUtils.showMessage(context, errorMessage);
                }

            }

            @Override
            public void onResponse(String errorMessage) {
            }

        };

        // A cached list is wrapped in a synthetic successful result and handled at once, so the
        // loader is never shown on this path.
        if (categories != null && categories.size() > 0) {
            ApiResult result = new ApiResult();
            result.success = true;
            result.result = categories;
            handler.onResult(result);
        } else {
            // Show loader
            AppUtils.showLoader(rootView, R.id.progressBar);

            CatalogCategory.fetchCategories(context, handler);
        }
    }

    private void loadSliders() {

        final ResponseCallback handler = new ResponseCallback() {

            @Override
            public void onResult(ApiResult response) {
                if (!isAdded())
                    return;

                if (response.success) {

                    // An empty or null list leaves the slider without an adapter.
                    sliders = (List<Banner>) response.result;
                    if (sliders == null || sliders.size() == 0)
                        return;

                    // One SlideItemFragment per banner. They are hosted by the child fragment
                    // manager so their lifecycle follows this fragment.
                    List<SlideItemFragment> fragments = new ArrayList<>();

                    SlideItemFragment fragment;
                    for (Banner banner : sliders) {
                        fragment = new SlideItemFragment();
                        fragment.setImageUrl(banner.picture);
                        fragment.setSlide(banner);
                        fragments.add(fragment);
                    }

                    FirstPagerAdapter adapter = new FirstPagerAdapter(getChildFragmentManager(), fragments);

                    sliderPager.setAdapter(adapter);
                    sliderIndicator.setViewPager(sliderPager);

                } else if (response.errors.size() > 0) {
                    String errorMessage = response.errors.get(0);
                }

            }

            @Override
            public void onResponse(String errorMessage) {

            }

        };

        if (sliders != null && sliders.size() > 0) {
            ApiResult result = new ApiResult();
            result.success = true;
            result.result = sliders;
            handler.onResult(result);
        } else {
            Banner.loadBanners(context, handler);
        }
    }

    private void loadShortcuts() {

        final ResponseCallback handler = new ResponseCallback() {

            @Override
            public void onResult(ApiResult response) {
                if (!isAdded())
                    return;

                if (response.success) {

                    homeInfo = (ContentSummary) response.result;

                    // Rebuilt from homeInfo on every call, including the cached path, so entries
                    // don't pile up across view recreations.
                    shortcuts = new ArrayList<>();

                    addShortcuts(homeInfo.getArticleCount(), homeInfo.getNewsCount(), homeInfo.getTemplateCount());
                    shortcuts.addAll(homeInfo.getPages());

                    if (shortcuts == null || shortcuts.size() < 1) {
                        staticPages.setVisibility(View.GONE);
                        return;
                    }

                    // Selecting an entry scrolls the strip so that entry comes into view.
                    shortcutAdapter = new StaticPageAdapter(context, shortcuts, new StaticPageAdapter.OnStaticPageSelectedListener() {
                        @Override
                        public void onItemSelected(int position) {
                            staticPages.smoothScrollToPosition(position);
                        }
                    });

                    // The reversed horizontal layout places the first entry at the right edge.
                    LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, true);
                    staticPages.setLayoutManager(layoutManager);
                    staticPages.setAdapter(shortcutAdapter);

                } else if (response.errors.size() > 0) {
                    String errorMessage = response.errors.get(0);
                }
            }

            @Override
            public void onResponse(String errorMessage) {

            }
        };

        // Unlike the other two loaders, any non-null cached summary counts as cached, even one
        // that yields no entries.
        if (homeInfo != null) {
            ApiResult result = new ApiResult();
            result.success = true;
            result.result = homeInfo;
            handler.onResult(result);
        } else {
            ContentItem.fetchCategories(context, handler);
        }
    }

    /**
     * Turns each category into one section: its subcategories first, then its products. A category
     * with neither gets no section.
     */
    private void buildSections(List<CatalogCategory> categories) {

        if (categories == null)
            return;

        int categoryCount = categories.size();
        for (int i = 0; i < categoryCount; i++) {

            CatalogCategory category = categories.get(i);

            List<CategoryItem> items = new ArrayList<>();

            // Add sub categories
            if (category.categories != null) {

                for (CatalogCategory item : category.categories) {
                    CategoryItem section = new CategoryItem();
                    section.id = item.categoryId;
                    section.title = item.name;
                    // Subcategories always get position 2.
                    section.position = 2;
                    section.subtitle = item.imagePath;
                    section.description = item.quickOrderName;
                    try {
                        section.enabled = item.showTable;
                    } catch (Exception ex) {
                    }
                    items.add(section);
                }

            }

            // Add products
            if (category.products != null) {

                for (Product item : category.products) {
                    CategoryItem section = new CategoryItem();
                    section.id = item.id;
                    section.title = item.name;
                    // Products of type 1 get position 1 and all other types get 3, e.g. type 1
                    // gives 1 and type 5 gives 3.
                    section.position = item.type == 1 ? 1 : 3;
                    section.subtitle = item.imagePath;
                    items.add(section);
                }

            }

            if (items.size() > 0) {
                addSection(category.name, items);
            }

        }

    }

    /**
     * Adds a bold, right-aligned title followed by a horizontal list of the items to the section
     * container.
     */
    @SuppressLint("RtlHardcoded")
    private void addSection(String title, List<CategoryItem> items) {

        if (items == null)
            return;

        final int padding = (int) AppUtils.dpToPx(context, 10);
        final PersianTextView titleTv = new PersianTextView(context);
        titleTv.setText(title);
        titleTv.setTextSize(15);
        titleTv.setTypeface(titleTv.getTypeface(), Typeface.BOLD);
        titleTv.setPadding(padding, padding, padding, 0);
        titleTv.setGravity(Gravity.RIGHT);
        sectionContainer.addView(titleTv, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // The params object created by addView is edited in place to set the top margin; the edit
        // takes effect once the view is laid out.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) titleTv.getLayoutParams();
        lp.topMargin = padding;
        lp.bottomMargin = 0;

        // Integer.parseInt throws NumberFormatException if the stored company id is not numeric.
        // When the id equals 920, tiles use CENTER_CROP and a 200dp height; otherwise they use
        // FIT_CENTER and 150dp.
        int companyId = Integer.parseInt(Company.getCompanyId(context));
        ImageView.ScaleType scale = companyId == 920 ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER;
        int height = companyId == 920 ? 200 : 150;

        MenuAdapter menuAdapter = new MenuAdapter(context, items, scale);
        menuAdapter.setItemHeight((int) AppUtils.dpToPx(context, height));

        RecyclerView itemList = new RecyclerView(context);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, true);
        itemList.setLayoutManager(layoutManager);
        itemList.setAdapter(menuAdapter);

        // The list is 20dp taller than its items, e.g. 150 + 20 = 170dp.
        sectionContainer.addView(itemList, LinearLayout.LayoutParams.MATCH_PARENT, (int) AppUtils.dpToPx(context, height + 20));
    }

    /**
     * Besides finding the views, sets the slider container's height to half the screen width
     * passed through dpToPx, e.g. a width of 360 gives dpToPx(180).
     */
    private void bindViews() {
        sliderPager = rootView.findViewById(R.id.frg_main_vp);
        sliderIndicator = rootView.findViewById(R.id.frg_main_vp_indicator);
        staticPages = rootView.findViewById(R.id.frg_main_rv_static_pages);
        sectionContainer = rootView.findViewById(R.id.frg_main_ll_container);

        FrameLayout vpContainer = rootView.findViewById(R.id.frg_main_fl_vp_container);
        int screenWidth = (int) AppUtils.getScreenSize(context)[0];
        int viewPagerHeight = (int) AppUtils.dpToPx(context, screenWidth / 2);
        LinearLayout.LayoutParams vpContainerParams = (LinearLayout.LayoutParams) vpContainer.getLayoutParams();
        vpContainerParams.height = viewPagerHeight;
        vpContainer.setLayoutParams(vpContainerParams);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is stored in rootView before the loaders run, because their callbacks
        // look up views and the loader through it.
        rootView = LayoutInflater.from(context).inflate(R.layout.frg_main, container, false);

        bindViews();

        loadSliders();
        loadShortcuts();
        loadCategories();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Clear slider pages
        try {
            // Wrapped in a try so that a failure while detaching the slider pages can't break view
            // teardown.
            sliderPager.removeAllViews();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Use company name as page title
        Company company = Company.loadCompanyInfo(context);

        // shortcutAdapter is only set after shortcuts have loaded, hence the null check.
        if (shortcutAdapter != null) {
            shortcutAdapter.collapseAll();
        }

        if (company != null) {
            activity.setPageTitle(company.name);
        }
    }

}
