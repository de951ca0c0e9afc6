/*
 * Drives the wallet pages through the drawer against the in-test backend: the transaction list,
 * the credit page and its charge form. The tests check the figures each page shows, the payment
 * record a charge leaves on the backend, and how each page reacts to an empty answer or to the
 * network going down. Server state is set through backend before or between clicks. The tests wait
 * for text or toasts because page loads answer asynchronously.
 */
package app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Spinner;

import com.chapSohrabi.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import app.ShopHarness;
import server.Json;

public class WalletPagesTest extends ShopHarness {

    @Test
    public void transactionsShowCreditsDebitsAndTheBalance() {
        Json user = signUp("sara", "secret1");
        // The two grants of 50,000 and -20,000 must appear as separate rows. The balance must read
        // their sum, 30,000, with the manager's transaction type.
        backend.grantCredit("sara", 50000);
        backend.grantCredit("sara", -20000);
        startSignedIn("sara", "secret1");
        click(R.id.drawer_rl_container_drawer_item_credit_account);
        waitForText("Credit by the manager");
        assertTrue(page() instanceof TransactionListFragment);
        String screen = screen();
        assertTrue(screen, screen.contains("50,000 Rial") && screen.contains("-20,000 Rial"));
        assertTrue(screen, screen.contains("30,000 Rial") && screen.contains(context().getString(R.string.type_transaction_admin)));
    }

    @Test
    public void creditPageLeadsToAChargeThatOpensTheBankPageAndStaysUnpaid() {
        // The credit line set on the user record is added to the granted credit. 25,000 granted
        // plus the 100,000 line gives the 125,000 usable checked below, while remained shows only
        // the granted 25,000.
        Json user = signUp("sara", "secret1").set("_credit_line", 100000);
        backend.grantCredit("sara", 25000);
        startSignedIn("sara", "secret1");
        click(R.id.drawer_rl_container_drawer_item_money_bag);
        waitFor(() -> text(R.id.frg_credit_txt_usable).equals("125,000 Rial"));
        assertEquals("25,000 Rial", text(R.id.frg_credit_txt_remained));
        assertEquals("100,000 Rial", text(R.id.frg_credit_txt_manger_credit));

        click(R.id.addCreditBtn);
        assertTrue(page() instanceof ChargeFragment);
        Spinner banks = activity.findViewById(R.id.frg_charge_spinner_banks);
        // The form is filled only after its bank list has loaded; the two choices come from the
        // backend's seeded banks.
        waitFor(() -> banks.getAdapter() != null && banks.getAdapter().getCount() == 2);
        type(R.id.frg_charge_txt_amount, "40000");
        click(R.id.frg_charge_btn_submit);
        // Submitting creates a payment on the backend and starts an activity on the bank page for
        // that payment's id. The credit stays at 25,000 because the payment is left unpaid.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent bankPage = shadowOf(activity).getNextStartedActivity();
        Json payment = backend.payments.get(0);
        assertEquals("https://core.printshop.example/frontend/web/bank?id=" + payment.i("id"), bankPage.getDataString());
        assertEquals(40000, payment.i("amount"));
        assertFalse(payment.bool("paid"));
        assertEquals(25000, user.i("_credit"));
    }

    @Test
    public void anEmptyFirstListIsAskedAgainNextTime() {
        signIn();
        click(R.id.drawer_rl_container_drawer_item_credit_account);
        waitForToast(context().getString(R.string.alert_no_transactions));
        backend.grantCredit("sara", 50000);
        // Going to the main page first makes the next drawer click open the transaction page anew.
        // This shows the empty first answer was not kept and the list is fetched again.
        click(R.id.drawer_rl_container_drawer_item_main);
        click(R.id.drawer_rl_container_drawer_item_credit_account);
        waitForText("Credit by the manager");
    }


    @Test
    public void aChargeTheCreditAndTheTransactionsShowANetworkFailure() {
        signIn();
        click(R.id.drawer_rl_container_drawer_item_charge);
        waitForChoices(R.id.frg_charge_spinner_banks, 2);
        // Going offline only after the bank list arrived makes the submit itself the request that
        // fails.
        goOffline();
        type(R.id.frg_charge_txt_amount, "40000");
        failsOffline(() -> click(R.id.frg_charge_btn_submit));
        // The submit button must read the charge label again after the failed request, so the form
        // stays usable once the network is back.
        assertEquals(string(R.string.charge), text(R.id.frg_charge_btn_submit));
        failsOffline(() -> click(R.id.drawer_rl_container_drawer_item_money_bag));
        failsOffline(() -> click(R.id.drawer_rl_container_drawer_item_credit_account));
    }

    /** Does something with the network down: the page tells the user so. */
    private void failsOffline(Runnable action) {
        // Clearing earlier toasts makes the wait below match only a toast raised by this action,
        // not one left from a previous step.
        ShadowToast.reset();
        action.run();
        waitForToast(string(R.string.error_connection));
    }

    @Test
    public void emptyTransactionsAndChargesWithoutAmountOrBankAreRefused() {
        signIn();
        click(R.id.drawer_rl_container_drawer_item_credit_account);
        waitForToast(context().getString(R.string.alert_no_transactions));

        // With no banks seeded the spinner stays empty, which the last submit needs so it is
        // refused for want of a bank.
        backend.seed.put("banks", new java.util.ArrayList<Json>());
        click(R.id.drawer_rl_container_drawer_item_charge);
        Spinner banks = activity.findViewById(R.id.frg_charge_spinner_banks);
        // Waiting for the loader to hide makes sure the empty bank answer has been handled before
        // the form is used.
        waitFor(() -> activity.findViewById(R.id.component_loader_container).getVisibility() != android.view.View.VISIBLE);
        // With no amount typed the submit is refused by a toast; with an amount but no bank it is
        // refused again, and no payment is ever created.
        click(R.id.frg_charge_btn_submit);
        assertEquals(context().getString(R.string.alert_no_transactions), toast());
        type(R.id.frg_charge_txt_amount, "1000");
        click(R.id.frg_charge_btn_submit);
        assertEquals(context().getString(R.string.canNotChargeString), toast());
        assertEquals(null, banks.getSelectedItem());
        assertTrue(backend.payments.isEmpty());
    }
}
