/*
 * Shows the details of one order. onCreateView binds the views and company info in initViews and
 * then fetches the order by the id given to setOrderId. The result arrives in onOrderLoaded, which
 * stores it in the order field, fills the views in bindOrder and then reports the order as seen.
 * bindOrder flattens the first item's options by dropping hidden ones, checked against the
 * product's option groups, and expanding JSON-valued ones. The cancel button goes through a
 * confirm dialog to a cancel request; its result restores the button and, on success, updates the
 * order and leaves the screen.
 */
package app.orders;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapter.OrderFileAdapter;
import app.adapter.OrderImageAdapter;
import app.adapter.OrderOptionAdapter;
import app.dialog.ConfirmDialog;
import app.dialog.FullScreenImageDialog;
import app.fragment.BaseFragment;
import app.model.ApiResult;
import app.model.Company;
import app.model.FactorItem;
import app.model.FactorItemFile;
import app.model.Notification;
import app.model.OptionGroup;
import app.model.FactorItemOption;
import app.model.ProductOptionPrice;
import app.model.UserSession;
import app.model.UserOrder;

import app.util.AppUtils;
import app.util.JsonReader;

import com.chapSohrabi.R;
import com.chapiroos.app.chapiroos.core.component.persian.PersianButton;
import com.chapiroos.app.chapiroos.core.component.persian.PersianTextView;

import app.callback.ResponseCallback;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailFragment extends BaseFragment implements View.OnClickListener {


    /**
     * Stays 0 unless setOrderId runs before onCreateView, because loadOrder reads it right after
     * the views are bound.
     */
    private int orderId = 0;
    private RecyclerView filesRecycler;
    private RecyclerView galleriesRecycler;
    private SwipeRefreshLayout swipeRefresh;

    private PersianTextView countText;
    private PersianTextView titleText;
    private PersianTextView dateText;
    private PersianTextView numText;
    private PersianTextView mobileText;
    private PersianTextView usernameText;
    private PersianTextView productNameText;
    private PersianTextView dimensionText;
    private PersianTextView descriptionText;
    private PersianTextView priceText;
    private PersianTextView totalPriceText;
    private PersianTextView statusText;
    private RecyclerView optionsRecycler;
    /**
     * Null until the first successful load; bindOrder, filterHiddenItems, markOrderSeen and the
     * cancel flow all read it.
     */
    private UserOrder order;
    private Company company;
    private PersianButton cancelButton;
    private LinearLayout formContainer;
    private PersianTextView deliveryDateText;
    private LinearLayout deliveryDateHolder;
    private LinearLayout editionHolder;
    private PersianTextView editionText;

    private void cancelOrder() {


        ResponseCallback orderCancelResponseCallback = new ResponseCallback() {
            @Override
            public void onResult(ApiResult response) {
                onCancelResult(response);
            }

            @Override
            public void onResponse(String message) {

            }
        };

        // Removing the listener and showing the sending text stops a second tap from sending a
        // duplicate request; onCancelResult attaches the listener again.
        cancelButton.setOnClickListener(null);
        cancelButton.setText(getString(R.string.in_sending));
        // The request uses orderId2, not the orderId that was used to load the order.
        UserSession.cancelFactor(order.orderId2, context, orderCancelResponseCallback);
    }


    // options of group type 8 hold a JSON object; each of its values becomes a separate type 6 option
    private List<FactorItemOption> parseOptions(List<FactorItemOption> items) {

        // Order is kept. Other options pass through as the same objects. A type 8 option with
        // value {"a":"x","b":"y"} becomes two type 6 entries with values x and y, in the order
        // keys() yields them. A type 8 value that does not parse as a JSON object leaves that
        // option out.
        List<FactorItemOption> options = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            FactorItemOption item = items.get(i);

            if (item.optionGroupType == 8) {
                JSONObject source = null;
                try {
                    source = new JSONObject(item.value);
                    Iterator<String> keysIterator = source.keys();
                    while (keysIterator.hasNext()) {
                        try {
                            // Each entry starts as a clone of the source option, so it keeps the
                            // source's other fields and gets its own value and type.
                            FactorItemOption newItem = (FactorItemOption) item.clone();
                            newItem.value = JsonReader.getString(source, keysIterator.next());
                            newItem.optionGroupType = 6;
                            options.add(newItem);
                        } catch (CloneNotSupportedException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                options.add(item);

            }

        }

        return options;
    }

    private void bindOrder() {

        if (order == null) {
            return;
        }

        // Only the first item is shown. With null or empty items, the product, count, dimension
        // and description texts are left as they were, and the options and gallery lists are
        // hidden.
        FactorItem firstItem = null;
        if (order.items != null && order.items.size() > 0) {
            firstItem = order.items.get(0);
        }

        // The edition row appears only for 2 or more; 1, 0 or negative hides it.
        if (order.edition > 1) {
            editionHolder.setVisibility(View.VISIBLE);
            editionText.setText(AppUtils.formatNumber(order.edition));
        } else {
            editionHolder.setVisibility(View.GONE);
        }

        titleText.setText(order.title);
        dateText.setText(order.orderDatePersian);

        // For code "A12" and orderId2 345 this shows "A12 ( 345 )"; a null or empty code shows
        // just "345".
        if (order.code == null || order.code.equalsIgnoreCase("")) {
            numText.setText(String.valueOf(order.orderId2));
        } else {

            String text = String.format("%s ( %s )", order.code, order.orderId2);
            numText.setText(text);
        }

        if (order.deliveryTime == null || order.deliveryTime.equals("")) {
            deliveryDateHolder.setVisibility(View.GONE);
        } else {
            deliveryDateHolder.setVisibility(View.VISIBLE);
            deliveryDateText.setText(String.valueOf(order.deliveryTime));
        }

        mobileText.setText(order.mobile);
        usernameText.setText(order.userName);
        statusText.setText(order.statusName);
        // Both amounts are cast to float before formatting and shown as "label : amount".
        String priceStr = String.format("%s : %s", getString(R.string.order_price), AppUtils.formatPrice(getContext(), (float) order.totalAmount, true));
        priceText.setText(priceStr);
        String totalPrice = String.format("%s : %s", getString(R.string.total_paid), AppUtils.formatPrice(getContext(), (float) order.totalPaid, true));
        totalPriceText.setText(totalPrice);

        if (firstItem != null) {
            productNameText.setText(firstItem.productName);

            // Count 500 with unit X reads "500 X".
            String countStr = String.format("%s %s", firstItem.count, firstItem.countUnit);
            countText.setText(countStr);
            // "#.#" keeps at most one decimal, so width 21.0 and height 29.74 read "21 * 29.7".
            DecimalFormat decimalFormat = new DecimalFormat("#.#");

            String dimension = String.format("%s * %s", decimalFormat.format(firstItem.width), decimalFormat.format(firstItem.height));
            dimensionText.setText(dimension);
            // company is set in initViews, which must run before any bind.
            AppUtils.setHtmlText(descriptionText, firstItem.description, company.masterDomain, context);

        }

        List<FactorItemFile> files = order.files;
        if (files != null && files.size() > 0) {

            // Tapping a file opens a full-screen dialog whose image URL is the file's src appended
            // to a fixed media base URL.
            OrderFileAdapter orderFileAdapter = new OrderFileAdapter(context, order.files, new OrderFileAdapter.OnFileSelectedListener() {
                @Override
                public void onFileSelected(String src) {
                    FullScreenImageDialog fullScreenImageDialog = new FullScreenImageDialog();
                    fullScreenImageDialog.setImageUrl("https://media.printshop.example/" + src);
                    fullScreenImageDialog.show(getChildFragmentManager(), "dialog_image_full_screen");
                }
            });
            filesRecycler.setVisibility(View.VISIBLE);
            // reverseLayout is true, so items are laid out from the end side; the options and
            // gallery lists use the same setting.
            filesRecycler.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, true));
            filesRecycler.setAdapter(orderFileAdapter);
        } else {
            filesRecycler.setVisibility(View.GONE);

        }

        if (firstItem != null && firstItem.options != null) {
            if (firstItem.options.size() > 0) {
                // Hidden options are dropped before expansion. If nothing is left after both
                // steps, the list is hidden.
                List<FactorItemOption> options = parseOptions(filterHiddenItems(firstItem.options));
                if (options.size() > 0) {
                    OrderOptionAdapter optionAdapter = new OrderOptionAdapter(context, options);
                    optionsRecycler.setVisibility(View.VISIBLE);
                    optionsRecycler.setLayoutManager(
                            new LinearLayoutManager(context, RecyclerView.HORIZONTAL, true));
                    optionsRecycler.setAdapter(optionAdapter);
                    optionsRecycler.setVisibility(View.VISIBLE);
                } else {
                    optionsRecycler.setVisibility(View.GONE);
                }

            } else {
                optionsRecycler.setVisibility(View.GONE);
            }
        } else {
            optionsRecycler.setVisibility(View.GONE);
        }

        if (firstItem != null && firstItem.galleries != null && firstItem.galleries.size() > 0) {

            OrderImageAdapter imagesAdapter = new OrderImageAdapter(context, firstItem.galleries);
            galleriesRecycler.setVisibility(View.VISIBLE);
            galleriesRecycler.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, true));
            galleriesRecycler.setAdapter(imagesAdapter);

        } else {
            galleriesRecycler.setVisibility(View.GONE);
        }

        // Cancel is offered only for status ids 1 and 6. A false cancelFeature then hides the
        // button whatever the status.
        if (order.itemStatusId == 1 || order.itemStatusId == 6) {
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setOnClickListener(this);
        } else {
            cancelButton.setVisibility(View.GONE);
        }

        if (!order.cancelFeature) {
            cancelButton.setVisibility(View.GONE);
        }
    }

    private List<FactorItemOption> filterHiddenItems(List<FactorItemOption> options) {

        // Keeps input order and drops each option that isItemHidden reports as hidden in
        // order.product.options.
        List<FactorItemOption> optionsList = new ArrayList<>();
        for (int i = 0; i < options.size(); i++) {
            FactorItemOption item = options.get(i);

            if (!isItemHidden(item.productOptionPriceId, order.product.options)) {
                optionsList.add(item);
            }
        }
        return optionsList;
    }

    /**
     * The first option in any group whose id matches decides the result. Null groups or an id with
     * no match count as visible.
     */
    private boolean isItemHidden(int id, List<OptionGroup> groups) {
        if (groups == null) {
            return false;
        }
        for (int i = 0; i < groups.size(); i++) {
            OptionGroup optionGroup = groups.get(i);
            for (int j = 0; j < optionGroup.options.size(); j++) {
                ProductOptionPrice option = optionGroup.options.get(j);
                if (id == option.id) {
                    return option.optionGroupHidden;
                }
            }
        }
        return false;
    }

    private void loadOrder() {

        ResponseCallback getMyOrderResponse = new ResponseCallback() {
            @Override
            public void onResult(ApiResult response) {
                onOrderLoaded(response);
            }

            @Override
            public void onResponse(String message) {

            }
        };

        // The result is handled in onOrderLoaded on both success and failure.
        UserOrder.loadByFactorId(orderId, context, getMyOrderResponse);
    }

    private void onCancelResult(ApiResult response) {
        // The reply can arrive after the fragment is detached; it is then ignored, and the button
        // keeps its sending state.
        if (!isAdded()) {
            return;
        }
        // The button is restored before the result is checked, so a failed cancel can be retried.
        cancelButton.setOnClickListener(this);
        cancelButton.setText(getString(R.string.cancel_order));
        if (response.success) {
            UserOrder.cached = false;
            AppUtils.showMessage(context, getString(R.string.alert_order_canceled_success));
            // Status 3 and the canceled label are set on the in-memory order before the screen
            // closes.
            order.itemStatusId = 3;
            order.statusName = getString(R.string.canceled);
            activity.onBackPressed();
        } else {
            // Each error is shown as its own message; a null or empty error list shows nothing.
            if (response.errors != null && response.errors.size() > 0) {
                for (String error : response.errors) {
                    AppUtils.showMessage(context, error);
                }
            }
        }
    }

    /**
     * When isAdded() is false the response is ignored. The loader is hidden and the form shown before
     * the success check, so the form appears even when the result reports failure.
     */
    private void onOrderLoaded(ApiResult response) {
        if (!isAdded()) {
            return;
        }

        AppUtils.hideLoader(rootView, R.id.component_loader_container);

        swipeRefresh.setRefreshing(false);
        formContainer.setVisibility(View.VISIBLE);
        try {
            if (!response.success) {
                showErrors(response);
                return;
            }
            // The cast assumes result is a UserOrder. An exception thrown here, in bindOrder or in
            // markOrderSeen is shown as a message instead of crashing.
            order = (UserOrder) response.result;
            bindOrder();
            // The order is marked seen only after a successful load and bind.
            markOrderSeen();
        } catch (Exception ex) {
            AppUtils.showMessage(context, ex.getMessage());
        }
    }

    private void markOrderSeen() {

        if (order == null) {
            return;
        }

        // Both callbacks are empty, so the outcome of the seen report is ignored.
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResult(ApiResult response) {

            }

            @Override
            public void onResponse(String message) {
            }
        };

        Notification.markSeen(order.orderId2, context, responseCallback);
    }


    private void initViews() {

        company = Company.loadCompanyInfo(context);

        swipeRefresh = rootView.findViewById(R.id.frg_order_detail_swipe_refresh);

        filesRecycler = rootView.findViewById(R.id.frg_order_detail_recycle_files);
        optionsRecycler = rootView.findViewById(R.id.frg_order_detail_recycle_options);
        galleriesRecycler = rootView.findViewById(R.id.frg_order_detail_recycle_galleries);
        countText = rootView.findViewById(R.id.frg_order_detail_txt_count);
        titleText = rootView.findViewById(R.id.frg_order_detail_txt_title);
        dateText = rootView.findViewById(R.id.frg_order_detail_txt_date);
        deliveryDateText = rootView.findViewById(R.id.frg_order_detail_txt_deliveryDate);
        deliveryDateHolder = rootView.findViewById(R.id.deliveryDateHolder);
        numText = rootView.findViewById(R.id.frg_order_detail_txt_num);
        mobileText = rootView.findViewById(R.id.frg_order_detail_txt_mobile);
        usernameText = rootView.findViewById(R.id.frg_order_detail_txt_username);
        productNameText = rootView.findViewById(R.id.frg_order_detail_txt_product_name);
        dimensionText = rootView.findViewById(R.id.frg_order_detail_txt_dimension);
        descriptionText = rootView.findViewById(R.id.frg_order_detail_txt_description);
        priceText = rootView.findViewById(R.id.frg_order_detail_txt_price);
        totalPriceText = rootView.findViewById(R.id.frg_order_detail_txt_total_price);
        statusText = rootView.findViewById(R.id.frg_order_detail_txt_status);
        cancelButton = rootView.findViewById(R.id.frg_order_detail_btn_cancel);
        editionHolder = rootView.findViewById(R.id.orderEditionHolder);
        editionText = rootView.findViewById(R.id.frg_order_detail_txt_edition);
        formContainer = rootView.findViewById(R.id.frg_order_detail_from_container);
        // The refresh gesture shows the loader and refetches; onOrderLoaded clears both the loader
        // and the refresh indicator.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                AppUtils.showLoader(rootView, R.id.component_loader_container);
                loadOrder();
            }
        });
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates from the fragment's context rather than the supplied inflater; attachToRoot is
        // false because the container adds the view itself.
        rootView = LayoutInflater.from(context)
                .inflate(R.layout.frg_order_detail, container, false);
        activity.setPageTitle(getString(R.string.page_title_order_history_detail));

        // initViews must run first, since onOrderLoaded uses swipeRefresh, formContainer and
        // company.
        initViews();
        loadOrder();
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Only the cancel button is handled, and it always asks for confirmation first.
        switch (v.getId()) {
            case R.id.frg_order_detail_btn_cancel: {
                showCancelConfirm();
                break;
            }
        }
    }

    private void showCancelConfirm() {

        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResult(ApiResult response) {
                // Any onResult call from the dialog goes on to cancelOrder without looking at the
                // response.
                cancelOrder();
            }

            @Override
            public void onResponse(String message) {

            }
        };

        ConfirmDialog confirmDialog = new ConfirmDialog();
        confirmDialog.setMessage(getString(R.string.are_you_sure_to_cancel_order));
        confirmDialog.setCallback(responseCallback);
        confirmDialog.show(activity.getSupportFragmentManager(), "dialog_cancel_confirm");
    }

    public void setOrderId(int orderId) {
        // Must be called before the view is created for the fetch to use this id.
        this.orderId = orderId;
    }

}
