/*
 * Lists orders that are ready to send and lets the user tick some of them, then choose an address,
 * a send-type category and a send type, and submit the ticked orders as a send cart. The choices
 * form a chain: the address book fills the address spinner, choosing an address loads its
 * categories, and choosing a category loads the send types for that category and address. Each
 * choice clears the steps below it, while addressId and sendTypeId stay at -1 until a valid value
 * is chosen. submitSendCart checks the ticks, the address and the type before calling
 * UserOrder.submitOrderItems, and every reply handler drops replies that arrive after the fragment
 * is detached.
 */
package app.send;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chapSohrabi.R;
import com.chapiroos.app.chapiroos.core.component.persian.PersianTextView;

import app.adapter.SendOrdersAdapter;
import app.adapter.SpinnerItemAdapter;
import app.callback.ResponseCallback;
import app.dialog.ConfirmEmailDialog;
import app.fragment.BaseFragment;
import app.model.Address;
import app.model.AddressBook;
import app.model.ApiResult;
import app.model.Price;
import app.model.ServiceItem;
import app.model.SpinnerItem;
import app.model.SendTypeCategory;
import app.model.UserOrder;
import app.model.UserSession;
import app.util.AppUtils;
import shipment.SendOrdersFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The "ready to send" tab: finished orders not yet in a send cart. The ticked ones go into a new
 * send cart with the chosen address and send type (picked as on the checkout's address step).
 */
public class DeliveryFragment extends BaseFragment implements RefreshableFragment,
        SendOrdersAdapter.OnOrderCheckListener, ConfirmEmailDialog.ConfirmEmailListener {

    /**
     * Ticked orders by factor id; the adapter writes it.
     */
    private final SparseBooleanArray checked = new SparseBooleanArray();
    /**
     * The adapter shares the checked array with this fragment; setOrders replaces its rows after
     * each load.
     */
    private SendOrdersAdapter ordersAdapter;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * emptyText and sendHolder are toggled in opposite directions: an empty order list shows the
     * text and hides the send controls.
     */
    private View emptyText;
    private View sendHolder;
    private Spinner addressSpinner;
    private Spinner categorySpinner;
    private Spinner sendTypeSpinner;
    private PersianTextView sendTypeDescriptionText;

    /**
     * The addresses from the last address-book reply; findAddress searches only this list.
     */
    private List<Address> addresses = new ArrayList<>();
    /**
     * The send types from the last send-type reply; onSendTypeSelected looks up the chosen id here
     * for its description and price.
     */
    private List<ServiceItem> sendTypes = new ArrayList<>();
    /**
     * -1 until an address with both a city id and a state id is chosen.
     */
    private int addressId = -1;
    /**
     * Takes the id of the chosen send-type row, which is -1 for the prompt row and for no choice
     * at all.
     */
    private int sendTypeId = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frg_send_delivery, container, false);
        // The views are bound before the loads start, because the reply handlers write into them.
        bindViews();
        // The orders and the address book are requested together, and each reply fills its own
        // part of the screen.
        loadOrders();
        loadAddresses();
        return rootView;
    }

    private void bindViews() {
        swipeRefresh = rootView.findViewById(R.id.frg_send_delivery_swipe_refresh);
        emptyText = rootView.findViewById(R.id.frg_send_delivery_txt_empty);
        sendHolder = rootView.findViewById(R.id.frg_send_delivery_send_holder);
        addressSpinner = rootView.findViewById(R.id.frg_send_delivery_spinner_address);
        categorySpinner = rootView.findViewById(R.id.frg_send_delivery_spinner_category);
        sendTypeSpinner = rootView.findViewById(R.id.frg_send_delivery_spinner_send_type);
        sendTypeDescriptionText = rootView.findViewById(R.id.frg_send_delivery_txt_send_type);

        RecyclerView orderList = rootView.findViewById(R.id.frg_send_delivery_recycle_orders);
        orderList.setLayoutManager(new LinearLayoutManager(context));
        // The adapter starts with no rows and records ticks into checked; this fragment receives
        // its click and tick callbacks.
        orderList.setAdapter(ordersAdapter = new SendOrdersAdapter(context, checked, new ArrayList<UserOrder>(), this));

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        rootView.findViewById(R.id.frg_send_delivery_btn_new_address).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showNewAddress();
            }
        });
        rootView.findViewById(R.id.frg_send_delivery_btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitSendCart();
            }
        });

        addressSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each spinner row is a SpinnerItem whose id is an address id, or -1 for the
                // prompt row at position 0.
                onAddressSelected(((SpinnerItem) parent.getItemAtPosition(position)).id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The id is a category id, or -1 for the prompt row, which clears the send-type
                // step.
                onCategorySelected(((SpinnerItem) parent.getItemAtPosition(position)).id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        sendTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                onSendTypeSelected(((SpinnerItem) parent.getItemAtPosition(position)).id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void refresh() {
        // refresh can be called before onCreateView has run, when there are no views yet to
        // update.
        if (rootView == null)
            return;
        AppUtils.showLoader(rootView, R.id.component_loader_container);
        // Only the orders are reloaded; the address, category and send-type choices are kept.
        loadOrders();
    }

    private void loadOrders() {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {
                onOrdersLoaded(result);
            }

            @Override
            public void onResponse(String message) {

            }
        };
        UserOrder.loadCartOrders(context, callback);
    }

    @SuppressWarnings("unchecked")
    private void onOrdersLoaded(ApiResult result) {
        if (!isAdded())
            return;
        // The loader and the refresh spinner are stopped before the success check, so both also
        // stop on failure.
        AppUtils.hideLoader(rootView, R.id.component_loader_container);
        swipeRefresh.setRefreshing(false);
        if (!result.success) {
            showErrors(result);
            return;
        }
        List<UserOrder> orders = (List<UserOrder>) result.result;
        if (orders == null)
            orders = new ArrayList<>();
        // The ticks are cleared before the rows are replaced; otherwise ids ticked in the old list
        // would still be submitted with the next cart.
        checked.clear();
        ordersAdapter.setOrders(orders);
        emptyText.setVisibility(orders.isEmpty() ? View.VISIBLE : View.GONE);
        sendHolder.setVisibility(orders.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Left empty because submitSendCart reads the ticks straight from checked.
     */
    @Override
    public void onCheckedChanged(int orderId, boolean isChecked) {

    }

    @Override
    public void onOrderClicked(UserOrder userOrder) {
        // Opens the order's detail screen using its orderId2.
        activity.showOrderDetail(userOrder.orderId2);
    }

    // === Address and send type ===

    private void loadAddresses() {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {
                onAddressesLoaded(result);
            }

            @Override
            public void onResponse(String message) {

            }
        };
        // The address book is loaded once, in onCreateView; refresh does not reload it.
        UserSession.fetchAddressBook(context, callback);
    }

    private void onAddressesLoaded(ApiResult result) {
        if (!isAdded())
            return;
        // A reply that succeeds but carries no book is handled like a failure, and the spinner
        // keeps whatever it had before.
        if (!result.success || result.result == null) {
            showErrors(result);
            return;
        }
        AddressBook book = (AddressBook) result.result;
        // A null address list becomes an empty one, leaving the spinner with only the prompt row.
        addresses = book.addresses != null ? book.addresses : new ArrayList<Address>();
        List<SpinnerItem> items = new ArrayList<>();
        // Row 0 is a prompt with id -1, which onAddressSelected treats as no address.
        items.add(new SpinnerItem(-1, getString(R.string.select_old_address_string), ""));
        for (Address address : addresses) {
            // The row label is ostanName, cityName and address joined with " - ", and its
            // description is the user name and the phone.
            String text = address.ostanName + " - " + address.cityName + " - " + address.address;
            items.add(new SpinnerItem(address.id, text, address.username + " " + address.phone));
        }
        addressSpinner.setAdapter(new SpinnerItemAdapter(context, items));
    }

    /**
     * A linear search by id; it returns null when the id is not in the last loaded list.
     */
    private Address findAddress(int id) {
        for (Address address : addresses) {
            if (address.id == id)
                return address;
        }
        return null;
    }

    private void onAddressSelected(int id) {
        // Everything below the address is reset first, so a category or send type chosen for the
        // previous address can never be submitted with the new one.
        addressId = -1;
        sendTypeId = -1;
        categorySpinner.setAdapter(null);
        sendTypeSpinner.setAdapter(null);
        sendTypeDescriptionText.setText("");
        // The prompt row stops here, once the reset is done.
        if (id == -1)
            return;
        Address address = findAddress(id);
        // An address without its city or state cannot be priced for sending.
        if (address == null || address.cityId == 0 || address.stateId == 0) {
            AppUtils.showMessage(context, getString(R.string.addressNeedEdit));
            return;
        }
        // addressId is set only after the city and state check, so submitSendCart refuses an
        // incomplete address.
        addressId = id;

        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {
                onCategoriesLoaded(result);
            }

            @Override
            public void onResponse(String message) {

            }
        };
        // The categories offered depend on the chosen address id.
        SendTypeCategory.loadSendTypeCategories(context, id, callback);
    }

    @SuppressWarnings("unchecked")
    private void onCategoriesLoaded(ApiResult result) {
        if (!isAdded())
            return;
        if (!result.success) {
            showErrors(result);
            return;
        }
        List<SendTypeCategory> categories = (List<SendTypeCategory>) result.result;
        List<SpinnerItem> items = new ArrayList<>();
        // The prompt row with id -1 comes first; a null category list leaves it as the only row.
        items.add(new SpinnerItem(-1, getString(R.string.select_one), ""));
        if (categories != null) {
            for (SendTypeCategory category : categories)
                items.add(new SpinnerItem(category.id, category.name, ""));
        }
        categorySpinner.setAdapter(new SpinnerItemAdapter(context, items));
    }

    private void onCategorySelected(int categoryId) {
        // A change of category clears the send type and its description, because the send types
        // belong to the category.
        sendTypeId = -1;
        sendTypeSpinner.setAdapter(null);
        sendTypeDescriptionText.setText("");
        // Nothing is requested for the prompt row or while no valid address is held.
        if (categoryId == -1 || addressId == -1)
            return;
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {
                onSendTypesLoaded(result);
            }

            @Override
            public void onResponse(String message) {

            }
        };
        // The send types are requested for this category and address together.
        ServiceItem.loadSendTypes(context, categoryId, addressId, callback);
    }

    @SuppressWarnings("unchecked")
    private void onSendTypesLoaded(ApiResult result) {
        if (!isAdded())
            return;
        if (!result.success) {
            showErrors(result);
            return;
        }
        sendTypes = (List<ServiceItem>) result.result;
        // When there are no send types, a message is shown instead of a list; the spinner keeps
        // the null adapter set in onCategorySelected, so sendTypeId stays -1 and submit refuses.
        if (sendTypes == null || sendTypes.isEmpty()) {
            sendTypes = new ArrayList<>();
            sendTypeDescriptionText.setText(R.string.no_send_type_for_category);
            return;
        }
        List<SpinnerItem> items = new ArrayList<>();
        items.add(new SpinnerItem(-1, getString(R.string.select_one), ""));
        for (ServiceItem sendType : sendTypes)
            items.add(new SpinnerItem(sendType.serviceId, sendType.name, sendType.description));
        sendTypeSpinner.setAdapter(new SpinnerItemAdapter(context, items));
    }

    private void onSendTypeSelected(int id) {
        // The id is stored even when it is the -1 prompt row; submitSendCart rejects any value of
        // 0 or less.
        sendTypeId = id;
        sendTypeDescriptionText.setText("");
        for (ServiceItem sendType : sendTypes) {
            if (sendType.serviceId == id) {
                String text = sendType.description != null ? sendType.description : "";
                // The price is added only when it is positive, on its own line after any
                // description; with no description, only the formatted price is shown.
                if (sendType.price > 0)
                    text += (text.isEmpty() ? "" : "\n") + AppUtils.formatPrice(context, sendType.price, true);
                sendTypeDescriptionText.setText(text);
            }
        }
    }

    // === Send cart ===

    private void submitSendCart() {
        // indexOfValue(true) < 0 means no order is ticked, even when unticked entries remain
        // stored as false.
        if (checked.indexOfValue(true) < 0) {
            AppUtils.showMessage(context, getString(R.string.send_cart_no_order));
            return;
        }
        // The check rejects the unset value -1 as well as 0.
        if (addressId <= 0) {
            AppUtils.showMessage(context, getString(R.string.address_needs_select));
            return;
        }
        if (sendTypeId <= 0) {
            AppUtils.showMessage(context, getString(R.string.finalize_select_send_type));
            return;
        }
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {
                onSendCartCreated(result);
            }

            @Override
            public void onResponse(String message) {

            }
        };
        // The loader is shown before the request and hidden in onSendCartCreated.
        AppUtils.showLoader(rootView, R.id.component_loader_container);
        // true means nothing was sent: the company info or the user is missing.
        if (UserOrder.submitOrderItems(addressId, sendTypeId, checked, context, callback)) {
            // On that path the loader is hidden here before the login screen opens.
            AppUtils.hideLoader(rootView, R.id.component_loader_container);
            activity.showLogin();
        }
    }

    private void onSendCartCreated(ApiResult result) {
        if (!isAdded())
            return;
        AppUtils.hideLoader(rootView, R.id.component_loader_container);
        if (result.success) {
            // On success the result is a Price; a null price is shown as 0.
            Price price = (Price) result.result;
            AppUtils.showMessage(context, getString(R.string.send_cart_created,
                    AppUtils.formatPrice(context, price != null ? price.amount : 0, true)));
            // Inside SendOrdersFragment the parent is told about the new cart; otherwise this tab
            // reloads its own list.
            if (getParentFragment() instanceof SendOrdersFragment) {
                ((SendOrdersFragment) getParentFragment()).onSendCartCreated();
            } else {
                refresh();
            }
        } else if (result.statusCode == 403 && result.result instanceof String) {
            // The server wants the user's e-mail confirmed first.
            ConfirmEmailDialog.newInstance((String) result.result)
                    .show(getChildFragmentManager(), "confirm_email_dialog");
        } else {
            showErrors(result);
        }
    }

    @Override
    public void requestConfirmCode(String email) {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {
                if (!isAdded())
                    return;
                if (result.success)
                    AppUtils.showMessage(context, getString(R.string.emailWithConfirmCodeSendString));
                else
                    showErrors(result);
            }

            @Override
            public void onResponse(String message) {

            }
        };
        UserSession.requestEmailChange(context, email, callback);
    }
}
