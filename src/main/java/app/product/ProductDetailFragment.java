/*
 * Shows one product as a multi-step pager, gathers the order choices reported through the listener
 * methods, then prices the order and adds it to the cart. onCreateView starts loading the product,
 * and showProduct builds a ProductPagerAdapter that starts on page 6. Steps then move toward page
 * 0: Next lowers the index and back raises it. The listener methods store choices in shared
 * fields, and the getters hand those same objects back to the pages. Next on page 1 sends the
 * choices for pricing, and a priced order moves to page 0, where Next logs in if needed and then
 * submits the cart order.
 */
package app.product;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.chapSohrabi.R;
import com.chapiroos.app.chapiroos.core.component.OptionGroup;
import com.chapiroos.app.chapiroos.core.component.persian.PersianButton;
import com.chapiroos.app.chapiroos.core.component.widget.CustomSwipeViewPager;

import adapter.ProductPagerAdapter;
import banner.DimensionsFragment;
import app.banner.ImageSizeFragment;
import app.banner.OptionsFragment;
import app.banner.PaymentFragment;
import banner.PresetFragment;
import banner.ProductInfoFragment;
import banner.PunchFragment;
import app.callback.ResponseCallback;
import app.dialog.CartAddedDialog;
import app.dialog.LoginFragment;
import enums.SwipeDirection;
import app.fragment.BaseFragment;
import app.fragment.BackPressHandler;
import app.model.ApiResult;
import app.model.Attachment;
import app.model.FactorPrice;
import app.model.GalleryCategory;
import app.model.ImageInfo;
import app.model.ImageSize;
import app.model.KeyValue;
import app.model.BannerProduct;
import app.model.ProductOptionItem;
import app.model.UserSession;
import app.util.AppUtils;
import app.util.JsonReader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ProductDetailFragment extends BaseFragment implements PresetFragment.PresetListener, DimensionsFragment.DimensionsListener, ImageSizeFragment.ImageSizeListener,
        ProductInfoFragment.ProductInfoListener, PaymentFragment.PaymentListener,
        OptionsFragment.OptionsListener, PunchFragment.PunchListener, BackPressHandler {
    /**
     * Read from the "product_id" argument in onCreate and sent with the load, pricing and cart
     * requests; it stays 0 when no arguments were set.
     */
    private int productId;
    private CustomSwipeViewPager viewPager;
    private ProductPagerAdapter pagerAdapter;
    /**
     * Set by setSelectedImage, returned by getProduct and cleared by reset.
     */
    private Attachment selectedImage;
    private BannerProduct product;
    /**
     * Filled by setWidth, setDepth, applyPreset or onSizeSelected; onSizeSelected swaps in another
     * object, so an instance obtained earlier from getDimensions no longer receives later changes.
     */
    private ImageSize dimensions = new ImageSize();
    /**
     * Set only by applyPreset from the preset's target, and sent only by addToCart.
     */
    private String designPath;
    private int quantity;
    private String color;
    private String size;
    private PersianButton nextButton;
    private List<GalleryCategory> banners;
    /**
     * Stays 2 until setDesignSide changes it; it is sent with both the pricing and the cart
     * requests, and reset leaves it as is.
     */
    private int designSide = 2;
    private CardView priceHolder;
    /**
     * Null until a pricing request succeeds, and null again after reset; pages read it through
     * getOrder.
     */
    private FactorPrice order;
    /**
     * Appended to size in addToCart; setPunchSelected makes it either a string resource or "".
     */
    private String punchText;
    /**
     * Keyed by the option item of a side and holding the count typed for it; an entry exists only
     * while its count is not "0".
     */
    private SparseIntArray clampCounts = new SparseIntArray();
    private SparseIntArray sleeveCounts = new SparseIntArray();
    /**
     * Holds only true entries because setSideSelected deletes on false, so size() is the number of
     * selected sides.
     */
    private SparseBooleanArray selectedSides = new SparseBooleanArray();
    /**
     * Replaced as a whole by onOptionsChanged and sent with both requests.
     */
    private List<OptionGroup.OptionItem> options = new ArrayList<>();
    private boolean customSelected;

    //region Life cycle

    public static ProductDetailFragment newInstance(int productId) {
        // The argument key must match the one onCreate reads back.
        ProductDetailFragment fragment = new ProductDetailFragment();
        Bundle args = new Bundle();
        args.putInt("product_id", productId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            productId = getArguments().getInt("product_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // rootView must be set before loadProduct, because showLoading places the loader inside
        // it.
        rootView = inflater.inflate(R.layout.fragment_frg_banner_main, container, false);

        // The load starts before bindViews runs in onViewCreated, and its handler goes on to
        // showProduct, which uses viewPager, nextButton and priceHolder from bindViews.
        loadProduct();

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Replies that arrive later are stopped by the isAdded() checks in the callbacks before
        // they reach these fields.
        pagerAdapter = null;
        viewPager = null;
    }

    //endregion

    //region View

    private void bindViews() {
        viewPager = rootView.findViewById(R.id.viewPager);
        nextButton = rootView.findViewById(R.id.nextBtn);
        priceHolder = rootView.findViewById(R.id.productUpdatePriceHolder);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    AppUtils.hideKeyboard(getActivity());
                }

                // Page 0 is the last step, so Next there checks the login and submits the cart
                // order instead of moving.
                if (viewPager.getCurrentItem() == 0) {
                    checkLoginThenAdd();
                } else {
                    // A page that is not a StepFragment skips validation and just advances.
                    Fragment item = pagerAdapter.getItem(viewPager.getCurrentItem());
                    if (item instanceof StepFragment) {
                        StepFragment current = (StepFragment) item;
                        if (current.isStepValid()) { //check if sub page validation passed
                            current.submitStep(); //allow sub pages to submit something
                            // Page 1 does not advance here; onSelectionResult moves to page 0 only
                            // after the pricing succeeds.
                            if (viewPager.getCurrentItem() == 1) {
                                submitPricing();
                                return;
                            }
                        } else
                            return; //return to prevent switching to next page
                    }
                    // Steps run from high to low indices, so the next step is one index lower.
                    viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                }
            }
        });
    }

    /**
     * Builds a fresh adapter of the given type over the loaded product, and callers then pick the
     * page: applyPreset uses type 2 with page 3, showFinalStep uses type 1 with page 5, and reset
     * uses type 0 with page 6.
     */
    private void resetPager(int type) {
        pagerAdapter = null;
        pagerAdapter = new ProductPagerAdapter(getChildFragmentManager(), product, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, type);
        viewPager.setAdapter(pagerAdapter);
    }

    private void showProduct(BannerProduct product) {
        // For status 3 only the price holder is shown; no adapter or page listener is set up, so
        // the step flow does not start.
        if (product.status == 3) {
            priceHolder.setVisibility(View.VISIBLE);
        } else {
            activity.setPageTitle(product.name);
            pagerAdapter = new ProductPagerAdapter(getChildFragmentManager(), product, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, 0);
            viewPager.setAdapter(pagerAdapter);
            // Keeps two pages on each side of the current one alive.
            viewPager.setOffscreenPageLimit(2);
            // Starts at the highest step, the same page that reset returns to.
            viewPager.setCurrentItem(6);
            viewPager.setAllowedSwipeDirection(SwipeDirection.right);

            // Stays hidden until the pager settles on page 3 or lower.
            nextButton.setVisibility(View.GONE);

            // Drives the Next button's visibility and its label from the pager's position.
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float offset, int offsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    if (state == ViewPager.SCROLL_STATE_SETTLING) {
                        nextButton.setVisibility(viewPager.getCurrentItem() <= 3 ? View.VISIBLE : View.GONE);
                    }
                }

                @Override
                public void onPageSelected(int position) {
                    // Uses the same two labels that checkLoginThenAdd sets after a login.
                    if (position == 0)
                        nextButton.setText(UserSession.isLoggedIn(context) ? "افزودن به سبد خرید" : "ورود");
                    else
                        nextButton.setText("بعدی");
                }
            });
        }
    }

    /**
     * Returns a new list of the specialOptions whose group key equals groupKey, which is empty
     * when none match.
     */
    private List<ProductOptionItem> findGroupItems(String groupKey) {
        List<ProductOptionItem> items = new ArrayList<>();
        for (int i = 0; i < product.specialOptions.size(); i++) {
            if (product.specialOptions.get(i).optionGroupKey.equals(groupKey))
                items.add(product.specialOptions.get(i));
        }
        return items;
    }

    //endregion

    //region Actions

    private void loadProduct() {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {
                onProductLoaded(result);
            }

            @Override
            public void onResponse(String errorCode) {

            }
        };
        // The loader stays up until onProductLoaded hides it.
        showLoading();
        BannerProduct.loadProduct(productId, context, callback);
    }

    private void addToCart() {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {
                onAddedToCart(result);
            }

            @Override
            public void onResponse(String errorCode) {

            }
        };
        showLoading();
        // When no punch is selected punchText is "", so finalSize equals size; when one is
        // selected, the resource text follows size directly.
        String finalSize = size + punchText;

        // Only the cart request carries designPath and the punch-joined size, while the pricing
        // request sends size alone.
        BannerProduct.submitFileOrder(productId, product,
                designPath, color, quantity, finalSize, dimensions,
                clampCounts, selectedSides, sleeveCounts, designSide,
                options, context, callback);
    }

    private void checkLoginThenAdd() {
        // When logged out, a login dialog opens and its callback re-runs pricing rather than
        // adding to the cart directly.
        if (!UserSession.isLoggedIn(context)) {
            ResponseCallback callback = new ResponseCallback() {
                @Override
                public void onResult(ApiResult result) {
                    // Skips all UI work when isAdded() is false.
                    if (isAdded()) {
                        boolean loggedIn = UserSession.isLoggedIn(context);
                        nextButton.setText(loggedIn ? "افزودن به سبد خرید" : "ورود");
                        if (loggedIn) {
                            // On success onSelectionResult moves to page 0 again, and the next tap
                            // there reaches addToCart.
                            submitPricing();
                        }
                    }
                }

                @Override
                public void onResponse(String errorCode) {

                }
            };
            LoginFragment loginFragment = new LoginFragment();
            loginFragment.setLoginListener(callback);
            loginFragment.show(getChildFragmentManager(), "dialog_login");
        } else {
            addToCart();
        }
    }

    /**
     * Sends the current choices for pricing; onSelectionResult either stores the FactorPrice and
     * moves to page 0, or shows each error.
     */
    private void submitPricing() {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {
                onSelectionResult(result);
            }

            @Override
            public void onResponse(String errorCode) {

            }
        };
        showLoading();

        // designPath is not sent here; only addToCart passes it.
        BannerProduct.submitOrderItem(productId,
                color, quantity,
                size, dimensions,
                clampCounts, selectedSides,
                sleeveCounts, designSide,
                options, context, callback);
    }

    //endregion

    //region Callbacks

    private void onProductLoaded(ApiResult result) {
        // The response may come after isAdded() turns false; in that case nothing is touched.
        if (!isAdded())
            return;
        // The loader is hidden before success is checked, so it goes away in every branch that
        // reaches here.
        hideLoading();
        try {
            if (result.success) {
                if (result.result != null) {
                    // Any exception from this cast or from showProduct is caught below and shown
                    // as a message.
                    product = (BannerProduct) result.result;
                    showProduct(product);
                }
            } else
                showErrors(result);
        } catch (Exception e) {
            AppUtils.showMessage(context, e.getMessage());
        }

    }

    private void onSelectionResult(ApiResult result) {
        if (!isAdded())
            return;
        hideLoading();
        if (result.success) {
            // Pages on page 0 read this pricing through getOrder.
            order = (FactorPrice) result.result;
            viewPager.setCurrentItem(0);
        } else {
            List<String> err = result.errors;
            // Shows one message per error; a null or empty list shows nothing.
            if (err != null && err.size() > 0) {
                for (String s : result.errors) {
                    AppUtils.showMessage(context, s);
                }
            }
        }
    }

    private void onAddedToCart(ApiResult result) {
        if (!isAdded())
            return;
        hideLoading();
        if (result.success) {
            CartAddedDialog dialog = new CartAddedDialog();
            dialog.show(getChildFragmentManager(), "dialog_added_cart");
            // The cart badge is raised only on success, after the dialog is shown.
            activity.incrementCartBadge();
        } else {
            List<String> err = result.errors;
            if (err != null && err.size() > 0) {
                for (String s : result.errors) {
                    AppUtils.showMessage(context, s);
                }
            }
        }
    }

    //endregion

    //region Helper methods

    private boolean hasGroup(String groupKey) {
        // Returns false while the product is not loaded or has no specialOptions, so pages may ask
        // before the load finishes.
        if (product != null && product.specialOptions != null) {
            for (int i = 0; i < product.specialOptions.size(); i++) {
                if (product.specialOptions.get(i).optionGroupKey.equals(groupKey)) {
                    return true;
                }
            }
        }
        return false;
    }

    //endregion

    //region Getters & Setters

    @Override
    public Attachment getProduct() {
        // Returns the chosen gallery image, not the loaded product.
        return selectedImage;
    }

    @Override
    public boolean containsGroup(String groupKey) {
        return hasGroup(groupKey);
    }

    @Override
    public List<ProductOptionItem> getGroupItems(String groupKey) {
        return findGroupItems(groupKey);
    }

    @Override
    public void setDesignSide(int side) {
        this.designSide = side;

    }

    @Override
    public boolean handleBackPress() {
        // Moves one page forward and returns true, unless there is no adapter or the current item
        // is pagerAdapter.getCount() - 1.
        if (viewPager.getAdapter() != null && viewPager.getCurrentItem() != pagerAdapter.getCount() - 1) {
            // A higher index is the previous step, so back walks the steps in reverse.
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            return true;
        }
        // Returning false on the highest page, or when no adapter is set, leaves the back press to
        // the caller.
        return false;
    }

    @Override
    public void reset() {
        // Clears the order choices; designPath, punchText, designSide, customSelected and banners
        // keep their values.
        color = null;
        // Quantity returns to 1, not 0.
        quantity = 1;
        size = null;
        selectedImage = null;
        // dimensions starts empty again, until a preset or size selection sets it.
        dimensions = new ImageSize();
        // Fresh objects are created, so references handed out earlier by the getters keep the old
        // entries.
        clampCounts = new SparseIntArray();
        sleeveCounts = new SparseIntArray();
        selectedSides = new SparseBooleanArray();
        options = new ArrayList<>();
        order = null;
        resetPager(0);
        // Returns to the first step with Next hidden, as showProduct does.
        viewPager.setCurrentItem(6);
        nextButton.setVisibility(View.GONE);
    }

    @Override
    public void setWidth(double width) {
        dimensions.setWidth(width);
    }

    @Override
    public void setDepth(double depth) {
        // Depth is stored as the height of the ImageSize.
        dimensions.setHeight(depth);
    }

    @Override
    public void applyPreset(ImageInfo preset) {
        dimensions.setHeight(preset.getHeight());
        dimensions.setWidth(preset.getWidth());
        // Whether the dimensions are shown follows preset.isJpg().
        dimensions.setVisible(preset.isJpg());
        designPath = preset.getTarget();
        // Next is shown at once here, rather than waiting for the page listener's settle check.
        resetPager(2);
        viewPager.setCurrentItem(3);
        nextButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSizeSelected(ImageSize size) {
        // Keeps the caller's instance itself and marks it visible.
        dimensions = size;
        size.setVisible(true);
        viewPager.setCurrentItem(3);
    }

    @Override
    public ImageSize getDimensions() {
        return dimensions;
    }

    @Override
    public void setSelectedImage(Attachment image) {
        selectedImage = image;
        // After an image is chosen, the flow moves on to page 4.
        viewPager.setCurrentItem(4);
    }

    @Override
    public void setSize(String size) {
        this.size = size;
    }

    @Override
    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    @Override
    public void setPunchSelected(boolean selected) {
        // The "" case makes addToCart append nothing to size.
        punchText = selected ? getString(R.string.four_punch_selected) : "";
    }

    @Override
    public void setClampCount(int optionId, String count) {
        // Only the exact text "0" removes an entry. For example, setClampCount(7, "2") stores 7→2,
        // and setClampCount(7, "0") then removes 7, so it no longer counts in getOrderDetails.
        if (count.equals("0"))
            clampCounts.delete(optionId);
        else
            clampCounts.put(optionId, JsonReader.parseInt(count));
    }

    @Override
    public void setSleeveCount(int optionId, String count) {
        // Follows the same "0"-removes rule as setClampCount.
        if (count.equals("0"))
            sleeveCounts.delete(optionId);
        else
            sleeveCounts.put(optionId, JsonReader.parseInt(count));
    }

    @Override
    public void setCustomSelected(boolean selected) {
        customSelected = selected;
    }

    @Override
    public boolean isCustomSelected() {
        return customSelected;
    }

    @Override
    public SparseIntArray getClampCounts() {
        // Returns the fragment's own array, so a caller's changes go into the next request; after
        // reset the array is a new one.
        return clampCounts;
    }

    @Override
    public SparseIntArray getSleeveCounts() {
        return sleeveCounts;
    }

    @Override
    public SparseBooleanArray getSelectedSides() {
        return selectedSides;
    }

    @Override
    public void setSideSelected(int optionId, boolean selected) {
        if (selected)
            selectedSides.put(optionId, true);
        else
            selectedSides.delete(optionId);
    }

    @Override
    public void setColor(String color) {
        this.color = color;
    }

    @Override
    public FactorPrice getOrder() {
        return order;
    }

    @Override
    public void onOptionsChanged(List<OptionGroup.OptionItem> options) {
        // Stores the reference as given, so later changes the caller makes to that list show up in
        // requests and in getOrderDetails.
        this.options = options;
    }

    @Override
    public List<KeyValue> getOrderDetails() {

        List<KeyValue> items = new ArrayList<>();
        // Formatting the doubles with %s gives their String.valueOf form; for example, width 2.0
        // and height 1.5 show as 2.0 and 1.5.
        if (dimensions != null) {
            double width = dimensions.width;
            double height = dimensions.height;
            String dims = String.format(Locale.getDefault(), "%s در %s متر", width, height);
            items.add(new KeyValue("ابعاد", dims));
        }
        // The quantity row is always added, even when nothing else has been chosen.
        items.add(new KeyValue("تعداد", String.valueOf(quantity)));

        for (int i = 0; i < options.size(); i++) {
            OptionGroup.OptionItem item = options.get(i);

            // A type 8 item adds rows only when its value is a non-null list. A type 5 item shows
            // its raw value through String.valueOf, and any other type shows its display value.
            if (item.getType() == 8) {
                List values = (List) item.getValue();
                if (values != null) {
                    for (int j = 0; j < values.size(); j++) {
                        items.add(new KeyValue(item.getTitle(), item.getDisplayValue()));
                    }
                }
            } else if (item.getType() == 5)
                items.add(new KeyValue(item.getTitle(), String.valueOf(item.getValue())));
            else
                items.add(new KeyValue(item.getTitle(), item.getDisplayValue()));
        }

        // These rows count keys, not values; for example, clamp counts typed for two sides give "2
        // طرف".
        if (selectedSides.size() > 0)
            items.add(new KeyValue("سفیدی", selectedSides.size() + " طرف "));
        // Like the sides row, this and the next row appear only when at least one entry exists.
        if (clampCounts.size() > 0)
            items.add(new KeyValue("پانچ", clampCounts.size() + " طرف "));
        if (sleeveCounts.size() > 0)
            items.add(new KeyValue("لیفه", sleeveCounts.size() + " طرف "));

        return items;
    }

    @Override
    public void setBanners(List<GalleryCategory> banners) {
        // Kept for the pages to read back through getBanners; reset does not clear it.
        this.banners = banners;
    }

    @Override
    public List<GalleryCategory> getBanners() {
        return banners;
    }

    //endregion

    //region UI callbacks

    @Override
    public void showLoading() {
        // The loader lives in the component_loader_container view inside rootView.
        AppUtils.showLoader(rootView, R.id.component_loader_container);
    }

    @Override
    public void hideLoading() {
        AppUtils.hideLoader(rootView, R.id.component_loader_container);
    }

    @Override
    public void showFinalStep() {
        // Hides any loader, then swaps in a type 1 adapter and jumps to page 5.
        hideLoading();
        resetPager(1);
        viewPager.setCurrentItem(5);
    }

    @Override
    public void clearSelection() {
        // Leaves the clearing to the hosting activity.
        activity.onSelectionCleared();
    }

    //endregion

}
