/*
 * Lists the user's saved addresses and lets the user add, edit or delete them. onCreateView binds
 * the RecyclerView and a hidden new-address button, then fetches the address book. The reply fills
 * the adapter and shows the button only when the book grants add access. Edit and new actions are
 * handed to the host activity. Delete opens RemoveAddressDialog, whose confirmation comes back
 * through onAddressRemove, sends the delete request and, on success, removes the row at the index
 * the adapter reported.
 */
package app.address;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chapSohrabi.R;
import com.chapiroos.app.chapiroos.core.component.persian.PersianButton;

import app.util.AppUtils;
import app.callback.ResponseCallback;
import app.model.Address;
import app.model.AddressBook;
import app.model.ApiResult;
import app.model.UserSession;

import app.adapter.AddressAdapter;
import app.dialog.RemoveAddressDialog;
import app.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 */
public class AddressListFragment extends BaseFragment implements RemoveAddressDialog.OnAddressRemoveListener {

    private RecyclerView addressList;
    private PersianButton newAddressButton;
    private AddressAdapter addressAdapter;
    private View rootView;


    public AddressListFragment() {
        // Required empty public constructor
    }

    /**
     * Called once per view creation, and its reply goes to onAddressesLoaded.
     */
    private void loadAddresses(){
        /**
         * Response callback function which will be called
         * as soon as fetching data finished or error occurred
         */
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {
                onAddressesLoaded(result);
            }

            @Override
            public void onResponse(String message) {

            }
        };

        AppUtils.showLoader(rootView, R.id.component_loader_container);
        // Loading user address list
        UserSession.fetchAddressBook(context, callback);
    }

    /**
     * Ignored after detach. On success the returned list replaces the adapter contents and the
     * layout animation is started; an empty list still resets the adapter after the no-address
     * message. The button is only ever made visible here, because bindViews starts it as GONE.
     */
    private void onAddressesLoaded(ApiResult result) {
        if (!isAdded())
            return;

        AppUtils.hideLoader(rootView, R.id.component_loader_container);

        if (result.success) {
            AddressBook addressBook = (AddressBook) result.result;
            List<Address> addresses = addressBook.addresses;

            if (addressBook.addAccess) {
                newAddressButton.setVisibility(View.VISIBLE);
            }

            if (addresses.size() == 0) {
                AppUtils.showMessage(getContext(), getString(R.string.noAddressString));
            }

            addressAdapter.setItems(addresses);
            AppUtils.startLayoutAnimation(addressList);
        } else {
            if (result.errors != null && result.errors.size() > 0) {
                for (String msg : result.errors)
                    AppUtils.showMessage(context, msg);
            }
        }
    }

    /**
     * The index is the adapter position captured when delete was tapped, carried through the
     * dialog and the request callback. The row is removed only after the server reports success,
     * so a failed delete leaves it in place and shows the errors instead.
     */
    private void onDeleteResult(ApiResult result, int index) {
        if (!isAdded())
            return;

        AppUtils.hideLoader(rootView, R.id.component_loader_container);

        if (result.success) {
            // Remove the address from the adapter too
            addressAdapter.removeItem(index);
        } else {
            if (result.errors != null && result.errors.size() > 0) {
                for (String msg : result.errors)
                    AppUtils.showMessage(context, msg);
            }
        }
    }

    private void deleteAddress(int addressId, int index) {
        /**
         * Response callback function which will be called
         * as soon as fetching data finished or error occurred
         */
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {
                onDeleteResult(result, index);
            }

            @Override
            public void onResponse(String message) {

            }
        };

        // Start address removing asynchronously
        Address.deleteAddress(context, addressId, callback);

        // Shown after the request is started, and hidden again by onDeleteResult.
        AppUtils.showLoader(rootView, R.id.component_loader_container);
    }

    private void bindViews(View rootView) {
        addressList = rootView.findViewById(R.id.recyclerView);
        newAddressButton = rootView.findViewById(R.id.newAddressBtn);
        // Stays hidden until onAddressesLoaded sees addAccess in the returned book.
        newAddressButton.setVisibility(View.GONE);

        newAddressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showNewAddress();
            }
        });

        // List initialization
        addressAdapter = new AddressAdapter(getContext(), new ArrayList<>(), new AddressAdapter.AddressListener() {
            @Override
            public void onEdit(Address address) {
                activity.showNewAddressWith(address);
            }

            @Override
            public void onDelete(int addressId, int index, String addressTitle) {
                // The id, index and title travel with the dialog so the confirmation can name the
                // address and delete the right row.
                RemoveAddressDialog confirmDialog = RemoveAddressDialog.newInstance(addressId, index, addressTitle);
                confirmDialog.show(getParentFragmentManager(), "dialog_remove_item");
            }
        });

        LayoutAnimationController animationController =
                AnimationUtils.loadLayoutAnimation(getContext(), R.anim.layout_animation_slide_from_bottom);
        addressList.setLayoutAnimation(animationController);
        addressList.setLayoutManager(new LinearLayoutManager(getContext()));
        addressList.setAdapter(addressAdapter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_frg_user_address, container, false);

        // Changing the title bar text
        activity.setPageTitle(getString(R.string.addressListString));

        bindViews(rootView);
        loadAddresses();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Confirmation from the remove dialog; starts the delete for the given address id and row
     * index.
     */
    @Override
    public void onAddressRemove(int addressId, int index) {
        deleteAddress(addressId, index);
    }
}
