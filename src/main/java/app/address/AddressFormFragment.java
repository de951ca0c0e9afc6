/*
 * Shows a form that creates a new address or, when an Address arrives in the fragment arguments,
 * edits that address. onCreateView binds the views, prefills the text fields when editing, and
 * starts the region load. When the regions arrive, onStatesLoaded fills the state spinner, and its
 * selection listener loads the cities of the chosen state into the city spinner. Both spinners
 * preselect the edited address's state and city by matching ids. The submit button validates the
 * inputs and sends either an add request or an update request. Each request shows the shared
 * loader, and its result handler hides it again while the fragment is still added.
 */
package app.address;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.chapSohrabi.R;
import com.chapiroos.app.chapiroos.core.component.persian.PersianButton;
import com.chapiroos.app.chapiroos.core.component.persian.PersianText;

import app.util.AppUtils;
import app.callback.ResponseCallback;
import app.model.Address;
import app.model.ApiResult;
import app.model.Region;
import app.model.SpinnerItem;
import app.model.State;

import app.fragment.BaseFragment;
import app.adapter.SpinnerItemAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link AddressFormFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class AddressFormFragment extends BaseFragment {

    /**
     * Address being edited, read from the "address" argument in onCreate; null means the form
     * creates a new address. Whether it is set decides the submit path, the prefilled text, the
     * page title and the default spinner selections.
     */
    private Address address;

    private PersianText userNameText;
    private PersianText phoneText;


    private Spinner stateSpinner;
    private Spinner citySpinner;
    private PersianText addressText;
    private PersianButton submitButton;

    /**
     * Inflated layout, kept so asynchronous callbacks can show and hide the loader container
     * inside it.
     */
    private View rootView;

    /**
     * Cleared in onDestroyView so the fragment holds no callback once its view is gone.
     */
    private AddressFormFragment.AddressSaveCallback saveCallback;

    public interface AddressSaveCallback {
    }

    public AddressFormFragment() {
        // Required empty public constructor
    }

    /**
     * Runs only when address is null, as the submit click handler decides. It validates, shows the
     * loader, then posts the form values with the ids of the selected state and city. The reply
     * goes to onAddAddressResult. The SpinnerItem casts rely on validateInputs having already
     * rejected a null state or city selection.
     */
    private void submitNewAddress() {
        if (!validateInputs())
            return;

        /** Response callback function */
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {
                onAddAddressResult(result);
            }

            @Override
            public void onResponse(String message) {

            }
        };

        AppUtils.showLoader(rootView, R.id.component_loader_container);
        SpinnerItem itemState = (SpinnerItem) stateSpinner.getSelectedItem();
        SpinnerItem itemCity = (SpinnerItem) citySpinner.getSelectedItem();
        // validateInputs lets a null text through, so the values are sent only when none of the
        // three texts is null; toString is never called on a null text.
        if (userNameText.getText() != null && phoneText.getText() != null && addressText.getText() != null)
            Address.submitAddress(context,
                    userNameText.getText().toString(),
                    phoneText.getText().toString(),
                    itemState.id,
                    itemCity.id,
                    addressText.getText().toString(),
                    callback);
    }

    /**
     * Same flow as submitNewAddress, but it sends address.id with the values as an update. It must
     * only run while address is non-null, which the submit click handler checks. The reply goes to
     * onEditAddressResult.
     */
    private void submitEditAddress() {
        if (!validateInputs())
            return;

        /** Response callback function */
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {
                onEditAddressResult(result);
            }

            @Override
            public void onResponse(String message) {

            }
        };

        AppUtils.showLoader(rootView, R.id.component_loader_container);
        SpinnerItem itemState = (SpinnerItem) stateSpinner.getSelectedItem();
        SpinnerItem itemCity = (SpinnerItem) citySpinner.getSelectedItem();
        if (phoneText.getText() != null && userNameText.getText() != null && addressText.getText() != null)
            Address.updateAddress(context,
                    address.id,
                    userNameText.getText().toString(),
                    phoneText.getText().toString(),
                    itemState.id,
                    itemCity.id,
                    addressText.getText().toString(),
                    callback);
        else
        AppUtils.showMessage(getContext(), getString(R.string.error_read_fileds));
    }

    /**
     * Called from bindViews before any spinner data exists, so only the text fields, the button
     * label and the page title can be set here. The state and city ids are matched later, in
     * onStatesLoaded and onCitiesLoaded.
     */
    private void fillForm(Address address) {
        userNameText.setText(address.username);
        phoneText.setText(address.phone);
        addressText.setText(address.address);

        // State and city selection will be handled at the end of loading
        // objects asynchronously

        submitButton.setText(getString(R.string.editAddressString));

        // Changing the title bar text
        activity.setPageTitle(getString(R.string.editAddressString));
    }

    /**
     * Called only from the state spinner listener. Each call replaces the city adapter and
     * selection with the cities of the given state, or empties them when the load fails.
     */
    private void loadCities(int stateId) {
        /**
         * Response callback function which will be called
         * as soon as fetching data finished or error occurred
         */
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {
                onCitiesLoaded(result);
            }

            @Override
            public void onResponse(String message) {

            }
        };

        // Each state selection starts a new city fetch, and its reply goes to onCitiesLoaded.
        AppUtils.showLoader(rootView, R.id.component_loader_container);
        // Loading cities asynchronously
        State.fetchCities(stateId, context, callback);
    }

    /**
     * Called once from onCreateView. Its reply goes to onStatesLoaded, which wires the state
     * spinner to loadCities, so cities are only fetched after the regions have arrived.
     */
    private void loadStates() {
        /**
         * Response callback function which will be called
         * as soon as fetching data finished or error occurred
         */
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {
                onStatesLoaded(result);
            }

            @Override
            public void onResponse(String message) {

            }
        };

        AppUtils.showLoader(rootView, R.id.component_loader_container);
        // Loading regions(states) asynchronously
        Region.fetchRegions(context, callback);
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment AddressFormFragment.
     */
    public static AddressFormFragment newInstance(Address address) {
        // Stores the address under the "address" key that onCreate reads back. Passing null gives
        // the new-address form, because the stored value read back is null.
        AddressFormFragment fragment = new AddressFormFragment();
        Bundle args = new Bundle();
        args.putSerializable("address", address);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Does nothing once the fragment is detached. On success it shows the confirmation and returns
     * to the previous screen. On failure it shows each server error as its own message and keeps
     * the form open for correction.
     */
    private void onAddAddressResult(ApiResult result) {
        if (!isAdded())
            return;

        if (result.success) {
            AppUtils.showMessage(context, getString(R.string.addressAddedSuccessfulyString));
            activity.onBackPressed();
        } else {
            if (result.errors != null && result.errors.size() > 0) {
                for (String msg : result.errors)
                    AppUtils.showMessage(context, msg);
            }
        }

        // Reached on both branches, so on success the loader is hidden after onBackPressed has
        // been called.
        AppUtils.hideLoader(rootView, R.id.component_loader_container);
    }

    /**
     * Same handling as onAddAddressResult, except that the loader is hidden first in each branch,
     * before any message or navigation.
     */
    private void onEditAddressResult(ApiResult result) {
        if (!isAdded())
            return;

        if (result.success) {
            AppUtils.hideLoader(rootView, R.id.component_loader_container);
            AppUtils.showMessage(context, getString(R.string.addressEditedSuccessfulyString));
            activity.onBackPressed();
        } else {
            AppUtils.hideLoader(rootView, R.id.component_loader_container);
            if (result.errors != null && result.errors.size() > 0) {
                for (String msg : result.errors)
                    AppUtils.showMessage(context, msg);
            }
        }
    }

    /**
     * Turns the returned list into spinner items in the order received. The default selection is
     * the index of the item whose id equals address.cityId, and if several match, the last one
     * wins. With no match, or for a new address, index 0 is kept. For example, cities with ids 5,
     * 9 and 12 and a cityId of 9 select position 1.
     */
    private void onCitiesLoaded(ApiResult result) {
        int addressCityIndex = 0;
        if (!isAdded())
            return;

        AppUtils.hideLoader(rootView, R.id.component_loader_container);

        if (result.success) {
            List<State> cities = (List<State>) result.result;

            List<SpinnerItem> items = new ArrayList<>();
            for (int i = 0; i < cities.size(); i++) {
                SpinnerItem item = new SpinnerItem();

                // Cities arrive as State objects; only their id and name are copied into the
                // spinner item.
                State city = cities.get(i);
                item.id = city.id;

                // Making the current address city as default in selection spinner
                if (address != null) {
                    if (address.cityId == item.id)
                        addressCityIndex = i;
                }

                item.name = city.name;
                items.add(item);
            }

            SpinnerItemAdapter adapter = new SpinnerItemAdapter(context, items);

            // Swapping in a new adapter drops the previous state's cities, so the selection below
            // indexes the new list.
            citySpinner.setAdapter(adapter);
            citySpinner.setSelection(addressCityIndex);

            // Submit reads the city from citySpinner.getSelectedItem(), not from this listener.
            citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    SpinnerItem city = (SpinnerItem) parent.getItemAtPosition(position);

                    // TODO: handle city selection here
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } else {
            // The previous state's cities must not stay selectable with the new state.
            citySpinner.setAdapter(null);
            if (result.errors != null && result.errors.size() > 0) {
                for (String msg : result.errors)
                    AppUtils.showMessage(context, msg);
            }
        }
    }

    /**
     * Turns the regions into state spinner items and preselects the one matching address.stateId;
     * the last match wins, and index 0 is used otherwise. The selection listener is attached after
     * setSelection and calls loadCities for each chosen state, which is the only way the city
     * spinner gets filled. On failure no listener is attached, so no cities are loaded.
     */
    private void onStatesLoaded(ApiResult result) {
        int addressStateIndex = 0;

        if (!isAdded())
            return;

        AppUtils.hideLoader(rootView, R.id.component_loader_container);

        if (result.success) {
            List<Region> regions = (List<Region>) result.result;

            List<SpinnerItem> items = new ArrayList<>();
            for (int i = 0; i < regions.size(); i++) {
                SpinnerItem item = new SpinnerItem();

                Region region = regions.get(i);
                item.id = region.id;

                // Making the current address state as default in selection spinner
                if (address != null) {
                    if (address.stateId == item.id)
                        addressStateIndex = i;
                }

                item.name = region.name;
                items.add(item);
            }

            SpinnerItemAdapter adapter = new SpinnerItemAdapter(context, items);

            stateSpinner.setAdapter(adapter);
            stateSpinner.setSelection(addressStateIndex);

            stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    SpinnerItem state = (SpinnerItem) parent.getItemAtPosition(position);

                    loadCities(state.id);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } else {
            if (result.errors != null && result.errors.size() > 0) {
                for (String msg : result.errors)
                    AppUtils.showMessage(context, msg);
            }
        }
    }

    /**
     * Looks up the form views, prefills them when editing, and routes the submit click by whether
     * address is set: a non-null address is updated, and null creates a new one. It must run after
     * onCreate has read the arguments, which onCreateView provides.
     */
    private void bindViews(View rootView) {
        userNameText = rootView.findViewById(R.id.addressUserNameExt);
        phoneText = rootView.findViewById(R.id.addressPhoneExt);
        citySpinner = rootView.findViewById(R.id.frg_product_order_address_spinner_city);
        stateSpinner = rootView.findViewById(R.id.frg_product_order_address_spinner_state);
        addressText = rootView.findViewById(R.id.frg_product_order_address_txt_address);
        submitButton = rootView.findViewById(R.id.frg_product_order_address_btn_submit);

        if (address != null)
            fillForm(address);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (address != null)
                    submitEditAddress();
                else
                    submitNewAddress();
            }
        });
    }

    /**
     * Fields are checked in the order phone, name, address, then the state and city choices, and
     * only the first empty one is reported. A field whose text is null passes this check.
     */
    private boolean validateInputs() {
        if (phoneText.getText() != null && phoneText.getText().toString().equals("")) {
            AppUtils.showMessage(context, getString(R.string.userPhoneNumberCannotBeEmptyString));
            return false;
        }
        else if (userNameText.getText() != null && userNameText.getText().toString().equals("")) {
            AppUtils.showMessage(context, getString(R.string.userNameCannotBeEmptyString));
            return false;
        }
        else if (addressText.getText() != null && addressText.getText().toString().equals("")) {
            AppUtils.showMessage(context, getString(R.string.addressCannotBeEmptyString));
            return false;
        }
        else if (stateSpinner.getSelectedItem() == null || citySpinner.getSelectedItem() == null) {
            AppUtils.showMessage(context, getString(R.string.error_no_city));
            return false;
        }

        return true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Restores the address passed to newInstance. Without arguments the fragment stays in
            // new-address mode.
            address = (Address) getArguments().getSerializable("address");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_frg_address_new, container, false);

        // Changing the title bar text
        activity.setPageTitle(getString(R.string.newAddressTitleString));

        // Runs after the new-address title is set, so fillForm can replace it with the edit title
        // when an address is given.
        bindViews(rootView);
        // Started after bindViews so the spinners exist by the time onStatesLoaded fills them.
        loadStates();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        saveCallback = null;
    }
}
