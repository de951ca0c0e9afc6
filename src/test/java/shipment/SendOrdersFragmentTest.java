/*
 * Drives the send-orders page. Its pager tabs are found through the "f" + position tags that
 * ViewPager2's fragment adapter uses; tab 2 is the ready-to-send delivery list and tab 1 the
 * sending carts. Orders are first submitted directly through Invoice.requestPayment. Ready orders
 * are then grouped into a new send cart, a sending cart is paid at the bank, and the refusals are
 * checked. Backend lists are read by index from the first record each test makes.
 */
package shipment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import com.chapSohrabi.R;

import org.junit.Test;

import app.ShopHarness;
import app.model.ApiResult;
import app.model.Invoice;
import app.send.DeliveryFragment;
import server.Json;

public class SendOrdersFragmentTest extends ShopHarness {

    /** Submits the cart; with an address and send type the server makes a send cart of it. */
    private void submitCart(int sendTypeId, int addressId) {
        // The one-element array lets the callback store its result, so waitFor can poll until it
        // is set.
        ApiResult[] answer = new ApiResult[1];
        // The flag passed is true exactly when no send type is given.
        Invoice.requestPayment(activity, sendTypeId == 0, "", sendTypeId, addressId, callback(answer));
        waitFor(() -> answer[0] != null);
        assertTrue(answer[0].success);
    }

    private View tab(int position) {
        return page().getChildFragmentManager().findFragmentByTag("f" + position).getView();
    }

    private void sendOrders() {
        click(R.id.drawer_rl_container_drawer_item_send_orders);
        assertTrue(page() instanceof SendOrdersFragment);
        // Waiting for the fragment tagged "f2" ensures that the ready tab exists before tab(2)
        // reads its view.
        waitFor(() -> page().getChildFragmentManager().findFragmentByTag("f2") instanceof DeliveryFragment);
    }

    /** Ready-to-send tab with one order ticked and this address chosen. */
    private void readyWithAddress(int orderId) {
        sendOrders();
        View ready = tab(2);
        waitForText("F-" + orderId);
        // Clicking the first order row ticks it. Only then does the address spinner load its two
        // choices, and choosing one loads the three categories.
        row(ready.findViewById(R.id.frg_send_delivery_recycle_orders), 0).performClick();
        waitForChoices(R.id.frg_send_delivery_spinner_address, 2);
        select(activity.findViewById(R.id.frg_send_delivery_spinner_address), 1);
        waitForChoices(R.id.frg_send_delivery_spinner_category, 3);
    }

    @Test
    public void readyOrderGoesIntoANewSendCart() {
        signIn();
        addAddress("12 Valiasr St.");
        int order = addSticker(2);
        submitCart(0, 0);
        // Status 5 makes the submitted order appear in the ready tab as "F-" plus its id.
        backend.setOrderStatus(order, 5);
        readyWithAddress(order);
        select(activity.findViewById(R.id.frg_send_delivery_spinner_category), 2);
        waitForChoices(R.id.frg_send_delivery_spinner_send_type, 3);
        select(activity.findViewById(R.id.frg_send_delivery_spinner_send_type), 2);
        waitForText("5-7 days");
        click(R.id.frg_send_delivery_btn_submit);
        // The creation toast carries the send cart's price. The pager then moves to tab 1, and the
        // ready tab shows its empty text.
        waitForToast(activity.getString(R.string.send_cart_created, "60,000 Rial"));
        Json sendCart = backend.sendCarts.get(0);
        assertEquals("Standard post", sendCart.str("send_type_name"));
        assertEquals(sendCart.i("id"), backend.orders.get(0).i("_send_cart"));
        assertEquals(1, page().getView().<ViewPager2>findViewById(R.id.frg_send_orders_pager).getCurrentItem());
        waitFor(() -> tab(2).findViewById(R.id.frg_send_delivery_txt_empty).isShown());
    }

    @Test
    public void sendingCartShowsItsOrdersAndIsPaidAtTheBank() {
        signIn();
        int address = addAddress("12 Valiasr St.");
        int order = addSticker(2);
        // Submitting with send type 2 and an address makes a send cart straight away, so it shows
        // under the sending tab without any status change.
        submitCart(2, address);
        sendOrders();
        page().getView().<ViewPager2>findViewById(R.id.frg_send_orders_pager).setCurrentItem(1, false);
        View sending = tab(1);
        waitForText("Express post");
        row(sending.findViewById(R.id.frg_send_state_recycle_carts), 0).performClick();
        waitFor(() -> sending.findViewById(R.id.frg_send_state_pay_holder).isShown());
        waitForText("F-" + order);
        waitForText("Mellat gateway");
        sending.findViewById(R.id.frg_send_state_btn_pay).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent bank = shadowOf(activity).getNextStartedActivity();
        Json payment = backend.payments.get(0);
        assertTrue(bank.getDataString().endsWith("bank?id=" + payment.i("id")));
        assertEquals("send_cart", payment.str("kind"));
        assertEquals(backend.sendCarts.get(0).i("id"), payment.i("relation_id"));
        // Status 1 marks a send cart whose bank payment has started but is not yet paid.
        assertEquals(1, backend.sendCarts.get(0).i("status"));
    }

    @Test
    public void sendCartRefusals() {
        signIn();
        addAddress("12 Valiasr St.");
        int order = addSticker(2);
        submitCart(0, 0);
        backend.setOrderStatus(order, 5);
        sendOrders();
        waitForText("F-" + order);
        // Submitting with no order ticked is refused with send_cart_no_order.
        click(R.id.frg_send_delivery_btn_submit);
        waitForToast(activity.getString(R.string.send_cart_no_order));
        readyWithAddress(order);
        // Choosing index 0 counts as no address, so the submit is refused.
        select(activity.findViewById(R.id.frg_send_delivery_spinner_address), 0);
        click(R.id.frg_send_delivery_btn_submit);
        waitForToast(activity.getString(R.string.address_needs_select));
        select(activity.findViewById(R.id.frg_send_delivery_spinner_address), 1);
        waitForChoices(R.id.frg_send_delivery_spinner_category, 3);
        click(R.id.frg_send_delivery_btn_submit);
        waitForToast(activity.getString(R.string.finalize_select_send_type));
        select(activity.findViewById(R.id.frg_send_delivery_spinner_category), 2);
        waitForChoices(R.id.frg_send_delivery_spinner_send_type, 3);
        select(activity.findViewById(R.id.frg_send_delivery_spinner_send_type), 1);
        // The order is moved back to status 4 after all choices are made, so the submit is refused
        // with the order's id in the message and no send cart is stored.
        backend.setOrderStatus(order, 4);
        click(R.id.frg_send_delivery_btn_submit);
        waitForToast("Order " + order + " is not ready to send");
        assertTrue(backend.sendCarts.isEmpty());
    }
}
