/*
 * Walks the finalize page through its cart, address and payment steps, checking the screen and
 * also the carts, payments and addresses the fake backend stored. The helpers need a signed-in
 * user and a filled cart (signIn, addSticker) before they run. Backend lists are read by index, so
 * index 0 is the first record the test itself created.
 */
package checkout;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.chapSohrabi.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import app.ShopHarness;
import server.Json;

public class FinalizeCartFragmentTest extends ShopHarness {

    /** From the cart page's button to the finalize page, showing the cart step. */
    private void openFinalize() {
        activity.initCart();
        // The cart container can only be clicked once it is shown, so the click waits for it.
        waitFor(() -> activity.findViewById(R.id.containerCart).isShown());
        click(R.id.containerCart);
        waitForText("Rial");
        click(R.id.frg_product_order_btn_submit);
        assertTrue(page() instanceof FinalizeCartFragment);
        // Waiting for the product name confirms the cart step has loaded before any step button is
        // pressed.
        waitForText("Cut sticker");
    }

    /** Through the cart and address steps, the address left for later, to the payment button. */
    private void payWithAddressLater() {
        openFinalize();
        // The first Next moves from the cart step to the address step. Choosing "decide later"
        // lets the second Next pass without an address.
        click(R.id.frg_finalize_cart_btn_next);
        click(R.id.decideLaterHolder);
        click(R.id.frg_finalize_cart_btn_next);
        click(R.id.paymentBtn);
    }

    private void checkDiscount(String code) {
        ((TextView) activity.findViewById(R.id.discountCodeExt)).setText(code);
        click(R.id.checkDiscountCodeBtn);
    }

    @Test
    public void finalizeWithAddressSendTypeAndDiscountOpensTheBank() {
        signIn();
        int address = addAddress("12 Valiasr St.");
        addSticker(2);
        openFinalize();
        click(R.id.frg_finalize_cart_btn_next);
        // The category must be chosen first, because the send-type price list is loaded only after
        // it; each wait lets that request finish.
        waitForChoices(R.id.sendTypeCategory, 3);
        select(activity.findViewById(R.id.sendTypeCategory), 1);
        waitForChoices(R.id.sendTypePriceCount, 2);
        select(activity.findViewById(R.id.sendTypePriceCount), 1);
        waitForText("Tehran only");
        click(R.id.frg_finalize_cart_btn_next);
        checkDiscount("OFF10");
        // With OFF10 the payable total becomes 153,600 Rial. The same amount must reach the stored
        // cart as payment_amount.
        waitForText("153,600 Rial");
        click(R.id.paymentBtn);
        // peek waits for the bank intent without consuming it; getNextStartedActivity then takes
        // it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent bank = shadowOf(activity).getNextStartedActivity();
        Json payment = backend.payments.get(0);
        assertEquals(Intent.ACTION_VIEW, bank.getAction());
        assertTrue(bank.getDataString().endsWith("bank?id=" + payment.i("id")));
        Json cart = backend.carts.get(0);
        assertEquals("OFF10", cart.str("discount_code"));
        assertEquals(153600, (int) cart.num("payment_amount"));
        assertEquals(address, backend.addresses.get(0).i("id"));
        assertEquals(cart.i("id"), payment.i("relation_id"));
        assertFalse(payment.bool("paid"));
        // Status 1 marks a cart that has been submitted but not yet paid; the credit test below
        // expects 2 once credit covers the amount.
        assertEquals(1, cart.i("status"));
        waitFor(() -> !activity.findViewById(R.id.containerCart).isShown());
    }

    @Test
    public void addressStepDiscountAndSubmitRefusals() {
        signIn();
        addSticker(2);
        openFinalize();
        click(R.id.frg_finalize_cart_btn_next);
        // Pressing Next without choosing an address or "decide later" is refused with a toast and
        // does not move on.
        click(R.id.frg_finalize_cart_btn_next);
        waitForToast(activity.getString(R.string.address_needs_select));
        click(R.id.decideLaterHolder);
        click(R.id.frg_finalize_cart_btn_next);
        // An empty code gets the app's own string resource, while an unknown code below gets a
        // literal message.
        checkDiscount("");
        waitForToast(activity.getString(R.string.discount_code_can_not_null));
        checkDiscount("MINUS5000");
        // The 5,000 discount on a 4,000 Rial cart shows as 4,000, and the payable amount is 0
        // rather than negative.
        waitForText("تخفیف:|4,000 Rial|مبلغ قابل پرداخت:|0 Rial|");
        checkDiscount("NOPE");
        waitForToast("The discount code is not valid");
        // A rejected code resets the discount to 0 and the payable amount back to the full 4,000.
        waitForText("تخفیف:|0 Rial|مبلغ قابل پرداخت:|4,000 Rial|");
        click(R.id.paymentBtn);
        waitFor(() -> shadowOf(activity).getNextStartedActivity() != null);
        assertEquals("", backend.carts.get(0).str("discount_code"));
        assertEquals(4000, (int) backend.carts.get(0).num("payment_amount"));
        // The cart was emptied by the first submission, so a second press is refused and no second
        // payment record is made.
        click(R.id.paymentBtn);
        waitForToast("Your cart is empty");
        assertEquals(1, backend.payments.size());
    }

    @Test
    public void theBankPaysTheCartJustSubmittedNotTheOneNumberedLikeTheBank() {
        signIn();
        addSticker(2);
        payWithAddressLater();
        waitFor(() -> shadowOf(activity).getNextStartedActivity() != null);
        // The first cart stays unpaid; the bank module's id happens to equal that cart's id.
        backend.seed.list("banks").get(0).put("id", backend.carts.get(0).i("id"));
        addSticker(1);
        payWithAddressLater();
        waitFor(() -> backend.payments.size() == 2);
        // The second payment must point at the second cart, even though the bank module's id now
        // equals the first cart's id.
        assertEquals(backend.carts.get(1).i("id"), backend.payments.get(1).i("relation_id"));
    }

    @Test
    public void cartPaidFromCreditOpensNoBank() {
        signIn();
        // A credit of 10,000 covers the 4,000 Rial cart, so no bank is opened and 10,000 − 4,000 =
        // 6,000 remains.
        backend.user("sara").put("_credit", 10000);
        addSticker(2);
        payWithAddressLater();
        waitForToast(activity.getString(R.string.cart_paid_from_credit));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(2, backend.carts.get(0).i("status"));
        assertEquals(6000, (int) backend.user("sara").num("_credit"));
        waitFor(() -> !activity.findViewById(R.id.containerCart).isShown());
    }

    @Test
    public void networkFailuresInTheStepsAreShown() {
        signIn();
        addAddress("12 Valiasr St.");
        addAddress("7 Azadi Sq.");
        addSticker(2);
        openFinalize();
        click(R.id.frg_finalize_cart_btn_next);
        // Two saved addresses give three choices, so the list holds one entry more than there are
        // addresses.
        waitForChoices(R.id.addressListSpinner, 3);
        select(activity.findViewById(R.id.addressListSpinner), 1);
        waitForChoices(R.id.sendTypeCategory, 3);
        // The choices are loaded before going offline, so each later selection fires a request
        // that fails. Each failure must show the connection toast and hide the progress bar again.
        goOffline();
        String failure = activity.getString(R.string.error_connection);
        select(activity.findViewById(R.id.sendTypeCategory), 1);
        waitForToast(failure);
        assertFalse(shown(R.id.sendTypeProgressBar));
        // Clearing the shown toasts means the next waitForToast can only pass on a new toast
        // caused by the address change.
        ShadowToast.reset();
        select(activity.findViewById(R.id.addressListSpinner), 2);
        waitForToast(failure);
        assertFalse(shown(R.id.sendTypeProgressBar));
    }

    @Test
    public void offlineCartAndAddressStepsShowTheFailure() {
        signIn();
        addSticker(2);
        activity.initCart();
        waitFor(() -> activity.findViewById(R.id.containerCart).isShown());
        click(R.id.containerCart);
        waitForText("Rial");
        goOffline();
        click(R.id.frg_product_order_btn_submit);
        // Going offline before submit yields two toasts. settle() then lets any late work run, so
        // the count check proves no third toast follows, and the latest one is the connection
        // error.
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        settle();
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(activity.getString(R.string.error_connection), toast());
    }
}
