/*
 * Exercises the address list and address form against the test backend: adding, editing and
 * removing addresses, local checks on empty fields, the server's refusal of a phone number, and
 * network failures. openList opens the list from the drawer, waits for a given address text and
 * returns the list's RecyclerView. fill writes the form's three fields directly. Each test signs
 * in and seeds addresses with addAddress, then compares the backend's addresses list with what the
 * screen shows.
 */
package app.address;

import static org.junit.Assert.*;

import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.chapSohrabi.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import app.ShopHarness;
import server.Json;

public class AddressListFragmentTest extends ShopHarness {

    /**
     * The list page is checked right after the click, but its rows load asynchronously, so the
     * method waits for the expected text before returning the list.
     */
    private RecyclerView openList(String shown) {
        click(R.id.drawer_rl_container_drawer_item_address);
        assertTrue(page() instanceof AddressListFragment);
        waitForText(shown);
        return page().getView().findViewById(R.id.recyclerView);
    }

    /**
     * Sets the text directly rather than typing it; an empty string leaves that field blank for
     * the validation tests.
     */
    private void fill(String name, String phone, String address) {
        ((TextView) activity.findViewById(R.id.addressUserNameExt)).setText(name);
        ((TextView) activity.findViewById(R.id.addressPhoneExt)).setText(phone);
        ((TextView) activity.findViewById(R.id.frg_product_order_address_txt_address)).setText(address);
    }

    @Test
    public void addAddressFromTheList() {
        signIn();
        addAddress("12 Valiasr St.");
        openList("12 Valiasr St.");
        click(R.id.newAddressBtn);
        assertTrue(page() instanceof AddressFormFragment);
        // Waits until the form's location spinners show Tehran, so the state change below works on
        // loaded lists.
        waitForText("شهر|Tehran|");
        // Choosing the second state reloads the cities, and the reload is done once Isfahan shows.
        select(activity.findViewById(R.id.frg_product_order_address_spinner_state), 1);
        waitForText("شهر|Isfahan|");
        fill("Sara", "03133334444", "5 Chaharbagh St.");
        click(R.id.frg_product_order_address_btn_submit);
        waitForToast(activity.getString(R.string.addressAddedSuccessfulyString));
        waitForText("5 Chaharbagh St.");
        assertTrue(page() instanceof AddressListFragment);
        // The new address is the second one stored, and it must carry the state and city chosen in
        // the form.
        Json added = backend.addresses.get(1);
        assertEquals("Sara", added.str("username"));
        assertEquals(2, added.i("state_id"));
        assertEquals(21, added.i("city_id"));
    }

    @Test
    public void editAndRemoveAnAddress() {
        signIn();
        addAddress("12 Valiasr St.");
        addAddress("7 Azadi Sq.");
        RecyclerView list = openList("7 Azadi Sq.");
        // Row 0 is the first address added, so the edit changes that one and not the newest.
        row(list, 0).findViewById(R.id.editButton).performClick();
        idle();
        waitForText("شهر|Tehran|");
        assertEquals("12 Valiasr St.", ((TextView) activity.findViewById(R.id.frg_product_order_address_txt_address)).getText().toString());
        // Picks the second city of the same state; the backend then records city id 12 for that
        // address.
        select(activity.findViewById(R.id.frg_product_order_address_spinner_city), 1);
        fill("Ali", "02155501000", "14 Valiasr St.");
        click(R.id.frg_product_order_address_btn_submit);
        waitForToast(activity.getString(R.string.addressEditedSuccessfulyString));
        list = openList("14 Valiasr St.");
        assertEquals(12, backend.addresses.get(0).i("city_id"));

        // Removal goes through the confirm dialog tagged dialog_remove_item; only its yes button
        // sends the request.
        row(list, 1).findViewById(R.id.deleteButton).performClick();
        idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog_remove_item");
        assertTrue(((TextView) dialog.getDialog().findViewById(R.id.dialog_confirm_message)).getText().toString().contains("Ali"));
        dialog.getDialog().findViewById(R.id.dialog_confirm_yes).performClick();
        // Both the backend and the screen must lose the row before the remaining address is
        // checked.
        waitFor(() -> backend.addresses.size() == 1 && !screen().contains("7 Azadi Sq."));
        assertEquals("14 Valiasr St.", backend.addresses.get(0).str("address"));
    }

    @Test
    public void formRefusesEmptyFieldsAndTheServerItsPhone() {
        signIn();
        activity.showNewAddress();
        waitForText("شهر|Tehran|");
        // Each empty field produces its own toast, and none of these submits reaches the backend,
        // so addresses stays empty.
        fill("Sara", "", "5 Chaharbagh St.");
        click(R.id.frg_product_order_address_btn_submit);
        waitForToast(activity.getString(R.string.userPhoneNumberCannotBeEmptyString));
        fill("", "03133334444", "5 Chaharbagh St.");
        click(R.id.frg_product_order_address_btn_submit);
        waitForToast(activity.getString(R.string.userNameCannotBeEmptyString));
        fill("Sara", "03133334444", "");
        click(R.id.frg_product_order_address_btn_submit);
        waitForToast(activity.getString(R.string.addressCannotBeEmptyString));
        assertTrue(backend.addresses.isEmpty());
        // A two-digit phone passes the local checks but is refused by the backend; the loader must
        // hide again and the form stay open.
        fill("Sara", "12", "5 Chaharbagh St.");
        click(R.id.frg_product_order_address_btn_submit);
        waitForToast("Phone number is not valid");
        assertFalse(shown(R.id.component_loader_container));
        assertTrue(page() instanceof AddressFormFragment);
        assertTrue(backend.addresses.isEmpty());
    }

    @Test
    public void editRefusedOrOfflineIsShown() {
        signIn();
        addAddress("12 Valiasr St.");
        RecyclerView list = openList("12 Valiasr St.");
        row(list, 0).findViewById(R.id.editButton).performClick();
        waitForText("شهر|Tehran|");
        fill("Ali", "12", "14 Valiasr St.");
        click(R.id.frg_product_order_address_btn_submit);
        waitForToast("Phone number is not valid");
        assertFalse(shown(R.id.component_loader_container));
        // From here every request fails, so the submit shows the connection error and the stored
        // address keeps its old text.
        goOffline();
        String failure = activity.getString(R.string.error_connection);
        fill("Ali", "02155501000", "14 Valiasr St.");
        click(R.id.frg_product_order_address_btn_submit);
        waitForToast(failure);
        assertFalse(shown(R.id.component_loader_container));
        ShadowToast.reset();
        // Changing the state offline fails to load its cities and reports the same error.
        select(activity.findViewById(R.id.frg_product_order_address_spinner_state), 1);
        waitForToast(failure);
        assertFalse(shown(R.id.component_loader_container));
        // Isfahan's cities never came: Tehran's city is not sent with Isfahan.
        click(R.id.frg_product_order_address_btn_submit);
        waitForToast(activity.getString(R.string.error_no_city));
        assertFalse(shown(R.id.component_loader_container));
        // None of the failed attempts changed the backend's copy.
        assertEquals("12 Valiasr St.", backend.addresses.get(0).str("address"));
    }

    @Test
    public void networkFailuresOnAddressesAreShown() {
        signIn();
        addAddress("12 Valiasr St.");
        RecyclerView list = openList("12 Valiasr St.");
        goOffline();
        String failure = activity.getString(R.string.error_connection);
        // A delete that fails offline must leave the row in the adapter.
        row(list, 0).findViewById(R.id.deleteButton).performClick();
        idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog_remove_item");
        dialog.getDialog().findViewById(R.id.dialog_confirm_yes).performClick();
        waitForToast(failure);
        assertFalse(shown(R.id.component_loader_container));
        assertEquals(1, list.getAdapter().getItemCount());
        ShadowToast.reset();
        // Offline, the new-address form opens but its lists never load, so its submit is refused
        // for lacking a city.
        click(R.id.newAddressBtn);
        waitForToast(failure);
        assertFalse(shown(R.id.component_loader_container));
        fill("Sara", "03133334444", "5 Chaharbagh St.");
        click(R.id.frg_product_order_address_btn_submit);
        waitForToast(activity.getString(R.string.error_no_city));
        assertTrue(page() instanceof AddressFormFragment);
        ShadowToast.reset();
        // Back returns to the list, which reloads and reports the failure again.
        activity.onBackPressed();
        waitForToast(failure);
        assertTrue(page() instanceof AddressListFragment);
        assertFalse(shown(R.id.component_loader_container));
    }
}
