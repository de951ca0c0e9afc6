/*
 * Drives the checkout step where the user picks a saved address, then a send-type category, then a
 * send type, with an option to decide later instead. Loading the address book fills the address
 * spinner. Picking a valid address loads the categories for it, and picking a category loads the
 * send types for that category and the selected address; each request answers through an async
 * ResponseCallback. Each choice clears the choices below it and pushes ids and the price to the
 * host activity through AddressListener, using -1 and 0.0 to mean nothing is chosen. The host must
 * implement AddressListener, and the listener is dropped on detach, so every push first checks it
 * for null.
 */
package app.checkout;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.chapSohrabi.R;
import com.chapiroos.app.chapiroos.core.component.persian.PersianButton;
import com.chapiroos.app.chapiroos.core.component.persian.PersianTextView;

import app.callback.ResponseCallback;
import app.fragment.BaseFragment;
import app.model.Address;
import app.model.ApiResult;
import app.model.AddressBook;
import app.model.Company;
import app.model.ServiceItem;
import app.model.SpinnerItem;
import app.model.UserSession;
import app.model.SendTypeCategory;
import app.adapter.SpinnerItemAdapter;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class CartAddressFragment extends BaseFragment {


    /**
     * Lists the loaded addresses by address id, with a -1 placeholder first when there is more
     * than one address.
     */
    private Spinner    addressSpinner;
    /**
     * Lists the send types of the chosen category by service id; that id is matched against
     * sendTypes to find the price and description.
     */
    private Spinner sendTypePriceSpinner;
    private Spinner sendTypeCategorySpinner;
    /**
     * Shows the chosen send type's description and price, or a message when a category has no send
     * types.
     */
    private PersianTextView sendTypeDescriptionText;
    /**
     * Shows the address warnings: that the selected address needs editing, or that an address is
     * required.
     */
    private PersianTextView addressMostSelectedText;

    private boolean mIsEditMode;

    /**
     * Last send-type list from the server, replaced by each successful load even when that load is
     * null or empty; price and description lookups read only this list.
     */
    private List<ServiceItem> sendTypes;
    /**
     * Last loaded address book, searched by id to validate an address and to find the one to edit.
     */
    private List<Address> addresses;
    /**
     * Id of the address spinner's current item, or -1 for the placeholder; it is set before
     * validation, so it can hold an address that still needs editing.
     */
    private int selectedAddressId;

    private ConstraintLayout newAddressHolder;
    private ConstraintLayout sendTypeHolder;
    /**
     * Row around the decide-later box; it is hidden when the company info disables it, and tapping
     * it toggles the box.
     */
    private ConstraintLayout decideLaterHolder;
    private CheckBox  decideLaterCheck;

    /**
     * Shown while categories or send types load, and hidden in their result handlers.
     */
    private ProgressBar progressBar;

    private AddressListener listener;
    private PersianButton editAddressButton;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getActivity() instanceof AddressListener) {
            listener = (AddressListener) getActivity();
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Clears every value pushed to the host: decide-later off, no address, category or send type,
     * and a price of zero. If the box was checked, unchecking it also fires its change listener,
     * which shows the hidden rows again.
     */
    private void resetSelection() {
        if (listener != null) {
            listener.setDecideLater(false);
            decideLaterCheck.setChecked(false);
            listener.setAddressId(-1);
            listener.setCategoryId(-1);
            listener.setSendTypeId(-1);
            listener.setSendTypePrice(0.0);
        }
    }

    /**
     * Finds a send type's price by service id in the last loaded list; it returns 0.0 when the
     * list is null or no id matches, which covers the -1 placeholder.
     */
    private double getSendTypePriceById(int sendTypeId) {
        if (sendTypes == null) {
            return 0.0;
        }

        for (ServiceItem tempSendType : sendTypes) {
            if (tempSendType.serviceId == sendTypeId) {
                return tempSendType.price;
            }
        }

        return 0.0;
    }

    /**
     * Same lookup as the price, but for the description, falling back to an empty string.
     */
    private String getSendTypeDescription(int sendTypeId) {
        if (sendTypes == null) {
            return "";
        }

        for (int i = 0; i < sendTypes.size(); i++) {
            ServiceItem tempSendType = sendTypes.get(i);
            if (tempSendType.serviceId == sendTypeId) {
                return tempSendType.description;
            }
        }

        return "";
    }

    /**
     * Price the host should charge: 0.0 while decide-later is checked or nothing is selected,
     * otherwise the price of the selected send type, looked up by id. With the box unchecked and a
     * send type priced 5000 selected, it returns 5000.0.
     */
    private double getSendTypePrice() {
        if (sendTypePriceSpinner == null || decideLaterCheck.isChecked()) {
            return 0.0;
        }

        SpinnerItem selectedSendType = (SpinnerItem) sendTypePriceSpinner.getSelectedItem();
        if (selectedSendType == null) {
            return 0.0;
        }

        return getSendTypePriceById(selectedSendType.id);
    }

    /**
     * Like resetSelection, but keeps the chosen address, so only the category, the send type and
     * the price fall back to -1 and 0.0.
     */
    private void resetCategorySelection() {
        if (listener != null) {
            listener.setDecideLater(false);
            decideLaterCheck.setChecked(false);
            listener.setCategoryId(-1);
            listener.setSendTypeId(-1);
            listener.setSendTypePrice(0.0);
        }
    }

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

        // The result arrives in onAddressesLoaded; onResponse does nothing here.
        UserSession.fetchAddressBook(context, callback);
    }

    private void loadSendTypes(int categoryId) {
        ResponseCallback callback = new ResponseCallback() {

            @Override
            public void onResult(ApiResult result) {
                onSendTypesLoaded(result);
            }

            @Override
            public void onResponse(String message) {

            }
        };

        progressBar.setVisibility(ProgressBar.VISIBLE);
        // The request carries both the category and selectedAddressId, so the address spinner must
        // already have set that id.
        ServiceItem.loadSendTypes(context, categoryId, selectedAddressId, callback);
    }

    private void loadCategories(int addressId) {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {
                onCategoriesLoaded(result);
            }

            @Override
            public void onResponse(String message) {

            }
        };

        progressBar.setVisibility(ProgressBar.VISIBLE);
        // The result arrives in onCategoriesLoaded, which hides the progress bar again.
        SendTypeCategory.loadSendTypeCategories(context, addressId, callback);
    }

    /**
     * An address is usable only if it is in the loaded list and has both a city id and a state id
     * other than 0; an id not in the list also returns false.
     */
    private boolean isAddressValid(int addressId) {
        for (Address tempAddress : addresses) {
            if (tempAddress.id == addressId) {
                if (tempAddress.cityId == 0 || tempAddress.stateId == 0) {
                    return false;
                }

                return true;
            }
        }

        return false;
    }

    /**
     * Returns the loaded address with this id, or null when no address matches.
     */
    private Address findAddress(int addressId) {
        for (Address addressItem : addresses) {
            if (addressItem.id == addressId) {
                return addressItem;
            }
        }

        return null;
    }

    private void updateDecideLaterVisibility() {
        // Reads the stored company info; its disablePresenceSend flag hides the decide-later row,
        // and otherwise the row is shown.
        Company company = Company.loadCompanyInfo(context);
        if (company.disablePresenceSend) {
            decideLaterHolder.setVisibility(ConstraintLayout.GONE);
        } else {
            decideLaterHolder.setVisibility(ConstraintLayout.VISIBLE);
        }
    }

    private void onAddressesLoaded(ApiResult result) {
        // A result can arrive after the fragment is removed; it is skipped then, because getString
        // and the views need an attached fragment.
        if (!isAdded()) {
            return;
        }

        if (result.success) {
            AddressBook book = (AddressBook) result.result;
            addresses = book.addresses;
            // When the address list is missing, the spinner keeps its current adapter.
            if (addresses == null) {
                return;
            }

            List<SpinnerItem> spinnerItems = new ArrayList<>();

            // a placeholder entry is added only when there is more than one address
            if (addresses.size() > 1) {
                SpinnerItem blankItem = new SpinnerItem();
                blankItem.id = -1;
                blankItem.name = getString(R.string.select_old_address_string);

                spinnerItems.add(blankItem);
            }

            // With a single address there is no placeholder, so that address is the first entry;
            // the spinner's initial selection then picks it and loads its categories without any
            // user input.
            for (int i = 0; i < addresses.size(); i++) {
                Address tempAddress = addresses.get(i);
                SpinnerItem addressItem = new SpinnerItem();
                addressItem.id = tempAddress.id;
                // Joins province, city, street, username and phone with '-', skipping empty parts:
                // ostanName "A", cityName "B", an empty address, username "U" and phone "12" give
                // "A-B-U-12". An empty phone leaves a trailing '-', as in "A-B-U-".
                String province = (!tempAddress.ostanName.equals("")) ?
                        (tempAddress.ostanName + "-") : "";
                String city = (!tempAddress.cityName.equals("")) ? (tempAddress.cityName + "-") : "";
                String address = (!tempAddress.address.equals("")) ? (tempAddress.address + "-") : "";
                String fullAddress = province + city + address;
                String username = (!tempAddress.username.equals("")) ?
                        (tempAddress.username + "-") : "";
                String phone = (!tempAddress.phone.equals("")) ? tempAddress.phone : "";
                fullAddress += username + phone;
                addressItem.name =
                        fullAddress;
                spinnerItems.add(addressItem);
            }

            // create a custom spinner item adapter
            SpinnerItemAdapter adapter = new SpinnerItemAdapter(context, spinnerItems);

            // apply the adapter to the spinner
            addressSpinner.setAdapter(adapter);
        } else {
            // On failure, each server error is shown as a message and the spinner keeps its
            // previous adapter.
            if (result.errors != null && result.errors.size() > 0) {
                for (String error : result.errors) {
                    AppUtils.showMessage(context, error);
                }
            }
        }
    }

    private void onCategoriesLoaded(ApiResult result) {
        if (!isAdded()) {
            return;
        }

        // The progress bar is hidden for both success and failure.
        progressBar.setVisibility(ProgressBar.GONE);
        if (result.success) {

            List<SendTypeCategory> categories = (List<SendTypeCategory>) result.result;
            List<SpinnerItem> spinnerItems = new ArrayList<>();

            // The "select one" entry comes first whenever categories exist, so the initial
            // selection is the placeholder and nothing loads until the user picks a category; an
            // empty list gives an empty spinner.
            if (categories.size() > 0) {
                SpinnerItem blankItem = new SpinnerItem();
                blankItem.id = -1;
                blankItem.name = getString(R.string.select_one);

                spinnerItems.add(blankItem);
            }

            for (int i = 0; i < categories.size(); i++) {
                SendTypeCategory tempCategory = categories.get(i);
                SpinnerItem tempCategoryItem = new SpinnerItem();
                tempCategoryItem.id = tempCategory.id;
                tempCategoryItem.name =
                        tempCategory.name;
                spinnerItems.add(tempCategoryItem);
            }

            // create a custom spinner item adapter
            SpinnerItemAdapter adapter = new SpinnerItemAdapter(context, spinnerItems);

            // apply the adapter to the spinner
            sendTypeCategorySpinner.setAdapter(adapter);
        } else {
            if (result.errors != null && result.errors.size() > 0) {
                for (String error : result.errors) {
                    AppUtils.showMessage(context, error);
                }
            }
        }
    }

    private void onSendTypesLoaded(ApiResult result) {
        if (!isAdded()) {
            return;
        }

        progressBar.setVisibility(ProgressBar.GONE);
        if (result.success) {

            sendTypes = (List<ServiceItem>) result.result;

            // With no send types only the message is shown; the price spinner stays cleared from
            // the category change, and price lookups return 0.0.
            if (sendTypes == null || sendTypes.size() == 0) {
                sendTypeDescriptionText.setText(R.string.no_send_type_for_category);
                return;
            }

            List<SpinnerItem> spinnerItems = new ArrayList<>();

            if (sendTypes.size() > 0) {
                SpinnerItem blankItem = new SpinnerItem();
                blankItem.id = -1;
                blankItem.name = getString(R.string.select_one);

                spinnerItems.add(blankItem);
            }

            for (int i = 0; i < sendTypes.size(); i++) {
                ServiceItem tempServiceItem = sendTypes.get(i);
                SpinnerItem sendTypeItem = new SpinnerItem();
                // The spinner id is the service id, the same key that getSendTypePriceById and
                // getSendTypeDescription match on.
                sendTypeItem.id = tempServiceItem.serviceId;
                sendTypeItem.name =
                        tempServiceItem.name;
                spinnerItems.add(sendTypeItem);
            }

            // create a custom spinner item adapter
            SpinnerItemAdapter adapter = new SpinnerItemAdapter(context, spinnerItems);

            // apply the adapter to the spinner
            sendTypePriceSpinner.setAdapter(adapter);
        } else {
            if (result.errors != null && result.errors.size() > 0) {
                for (String error : result.errors) {
                    AppUtils.showMessage(context, error);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the edit-mode flag is read; without arguments it stays false.
        if (getArguments() != null) {
            mIsEditMode = getArguments().getBoolean(ARG_EDIT_MODE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.fragment_frg_cart_address, container, false);
        // Views must be bound before loadAddresses, because its callback fills addressSpinner.
        bindViews(view);
        loadAddresses();
        return view;
    }

    private void bindViews(View view) {

        addressSpinner = view.findViewById(R.id.addressListSpinner);
        sendTypePriceSpinner = view.findViewById(R.id.sendTypePriceCount);
        sendTypeCategorySpinner = view.findViewById(R.id.sendTypeCategory);
        sendTypeDescriptionText = view.findViewById(R.id.sendTypeDescriptionTxt);
        addressMostSelectedText = view.findViewById(R.id.addressMostSelectedTxt);

        newAddressHolder = view.findViewById(R.id.newAddressHolder);
        sendTypeHolder = view.findViewById(R.id.sendTypeHolder);

        // Both dependent spinners start with one shared empty adapter until server data replaces
        // it.
        SpinnerItemAdapter adapter = new SpinnerItemAdapter(
                context, new ArrayList<SpinnerItem>());
        sendTypeCategorySpinner.setAdapter(adapter);
        sendTypePriceSpinner.setAdapter(adapter);

        progressBar = view.findViewById(R.id.sendTypeProgressBar);
        decideLaterHolder = view
                .findViewById(R.id.decideLaterHolder);

        decideLaterCheck = view.findViewById(R.id.decideLaterRadio);

        PersianButton newAddressButton = view.findViewById(R.id.newAddressBtn);
        editAddressButton = view.findViewById(R.id.editAddressBtn);

        newAddressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the host's new-address screen.
                activity.showNewAddress();
            }
        });

        decideLaterCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking decide-later hides the send-type and new-address rows. The host then
                // gets the flag and a price, which getSendTypePrice forces to 0.0 while the box is
                // checked; unchecking restores the selected send type's price.
                int visibility = isChecked ? ConstraintLayout.GONE : ConstraintLayout.VISIBLE;

                sendTypeHolder.setVisibility(visibility);
                newAddressHolder.setVisibility(visibility);

                if (listener != null) {
                    listener.setDecideLater(isChecked);
                    listener.setSendTypePrice(getSendTypePrice());
                }
            }
        });

        decideLaterHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling fires the change listener above, just as tapping the box itself does.
                decideLaterCheck.toggle();
            }
        });

        sendTypeHolder.setVisibility(ConstraintLayout.VISIBLE);
        newAddressHolder.setVisibility(ConstraintLayout.VISIBLE);

        addressSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SpinnerItem tempAddress = (SpinnerItem) parent.getItemAtPosition(position);
                // Every address change first wipes everything below it: the host values, the
                // description and both dependent spinners.
                resetSelection();
                sendTypeDescriptionText.setText("");
                sendTypeCategorySpinner.setAdapter(null);
                sendTypePriceSpinner.setAdapter(null);

                // Stored before validation so the edit button can still find an address that fails
                // validation.
                selectedAddressId = tempAddress.id;
                if (tempAddress.id != -1) {

                    // An address without a city or state shows the edit button and a warning and
                    // stops here, so the host keeps address -1 and no categories load.
                    if (!isAddressValid(tempAddress.id)) {
                        editAddressButton.setVisibility(PersianButton.VISIBLE);
                        addressMostSelectedText.setVisibility(PersianTextView.VISIBLE);
                        addressMostSelectedText.setText(
                                getString(R.string.addressNeedEdit));
                        return;
                    } else {
                        editAddressButton.setVisibility(PersianButton.GONE);
                        addressMostSelectedText.setVisibility(PersianTextView.GONE);
                    }

                    if (listener != null)
                        listener.setAddressId(tempAddress.id);
                    loadCategories(tempAddress.id);
                } else {
                    // The placeholder leaves the host without an address and shows the
                    // required-address warning.
                    addressMostSelectedText.setText(
                            getString(R.string.addressRequire));
                    addressMostSelectedText.setVisibility(PersianTextView.VISIBLE);
                    editAddressButton.setVisibility(PersianButton.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        sendTypeCategorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A category change clears the description, the host's category, send type and
                // price, and the send-type spinner; the -1 placeholder loads nothing.
                sendTypeDescriptionText.setText("");
                resetCategorySelection();

                SpinnerItem tempCategory = (SpinnerItem) parent.getItemAtPosition(position);
                sendTypePriceSpinner.setAdapter(null);
                if (tempCategory.id != -1) {
                    if (listener != null) {
                        listener.setCategoryId(tempCategory.id);
                    }
                    loadSendTypes(tempCategory.id);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        sendTypePriceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SpinnerItem tempSendType = (SpinnerItem) parent.getItemAtPosition(position);
                sendTypeDescriptionText.setText("");

                String description = getSendTypeDescription(tempSendType.id);
                double price = getSendTypePriceById(tempSendType.id);
                // A newline is added only when there is a description, and the price only when it
                // is non-zero: "Fast" with price 5000 gives "Fast", a newline, then 5000 formatted
                // by AppUtils.formatPrice. A price of 0 with no description gives empty text.
                String text = description + ((!description.equals("")) ? "\n" : "");
                text += (price == 0) ? "" : AppUtils.formatPrice(getContext(), (float) price, true);

                // The placeholder leaves the description empty.
                if (tempSendType.id != -1) {
                    sendTypeDescriptionText.setText(text);
                }

                // The host always gets the id and price, so the placeholder reports -1 and 0.0.
                if (listener != null) {
                    listener.setSendTypeId(tempSendType.id);
                    listener.setSendTypePrice(getSendTypePriceById(tempSendType.id));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Hidden until an address that needs editing is selected; a click opens the editor with
        // the address matching selectedAddressId.
        editAddressButton.setVisibility(PersianButton.GONE);
        editAddressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Address tempAddress = findAddress(selectedAddressId);
                if (tempAddress != null) {
                    activity.showNewAddressWith(tempAddress);
                }
            }
        });

        if (listener != null) {
            // Restores the host's decide-later state; if it is on, setChecked fires the change
            // listener, which hides the rows again.
            decideLaterCheck.setChecked(listener.isDecideLater());
        }

        // Runs last, after the row and its click handler are bound.
        updateDecideLaterVisibility();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener makes late callbacks and clicks skip every host call.
        listener = null;
    }


    /**
     * Host contract: it receives each selection as it changes, with -1 for no address, category or
     * send type, and supplies the stored decide-later flag when the views are rebuilt.
     */
    public interface AddressListener {
        void setAddressId(int addressId);
        void setSendTypeId(int sendTypeId);
        void setDecideLater(boolean decide);
        void setSendTypePrice(double price);
        void setCategoryId(int categoryId);
        boolean isDecideLater();
    }

    private static final String ARG_EDIT_MODE = "param1";
    private static final String ARG_SHOW_POCKET = "param2";

    /**
     * The two flags are stored under ARG_EDIT_MODE and ARG_SHOW_POCKET. Only ARG_EDIT_MODE is
     * read, in onCreate.
     */
    public static CartAddressFragment newInstance(boolean isEditMode, boolean isShowPocket) {
        CartAddressFragment fragment = new CartAddressFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_EDIT_MODE, isEditMode);
        args.putBoolean(ARG_SHOW_POCKET, isShowPocket);
        fragment.setArguments(args);
        return fragment;
    }

}
