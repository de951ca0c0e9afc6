/*
 * Exercises the financial pages: submitting a cheque and a card-to-card receipt, opening their
 * detail dialogs from the list, failing offline, and the order in which each form reports missing
 * fields. The private helpers walk view trees. views flattens a hierarchy, pickDate uses that list
 * to set the date dialog's NumberPicker wheels, and dialogText joins a child dialog's TextView
 * texts with '|'. openFinancialAndAdd waits for the list's empty message before opening the add
 * menu. openFirstRow waits for a row's amount before clicking the first row. Every test signs in
 * first and reads backend.receipts for what was stored.
 */
package app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chapSohrabi.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.ShopHarness;
import server.Json;

public class FinancialPagesTest extends ShopHarness {

    /**
     * Pre-order depth-first walk: each view is added before its children, so the list follows
     * layout order. pickDate relies on this to meet the wheels in year, month, day order.
     */
    private static void views(View view, List<View> out) {
        out.add(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) views(((ViewGroup) view).getChildAt(i), out);
    }

    /** Turns the date picker's wheels (year, month, day) and confirms. */
    private void pickDate(int... date) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        List<View> all = new ArrayList<>();
        views(dialog.getWindow().getDecorView(), all);
        // Wheels are filled in the order the walk meets them, and date must hold one value per
        // picker. For example, 1404, 2, 15 later reads back from the backend as "1404/2/15".
        int wheel = 0;
        for (View view : all)
            if (view instanceof NumberPicker) ((NumberPicker) view).setValue(date[wheel++]);
        // The positive button confirms the date. idle then lets the choice reach the form's date
        // button before the test continues.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * The tag names a dialog fragment in the current page's child fragment manager. Labels and
     * values are joined alike, each followed by '|', so callers check the result with contains.
     */
    private String dialogText(String tag) {
        StringBuilder out = new StringBuilder();
        List<View> all = new ArrayList<>();
        views(page().getChildFragmentManager().findFragmentByTag(tag).requireView(), all);
        for (View view : all)
            if (view instanceof TextView) out.append(((TextView) view).getText()).append('|');
        return out.toString();
    }

    private void openFinancialAndAdd(int holder) {
        click(R.id.drawer_rl_container_drawer_item_financial);
        // The page is ready once its empty-list message shows. This only happens if the backend
        // holds no receipts when the test starts.
        waitFor(() -> activity.findViewById(R.id.noResultTxt).getVisibility() == View.VISIBLE);
        click(R.id.floatingBtn);
        click(holder);
    }

    private void openFirstRow(String amount) {
        waitForText(amount);
        ((RecyclerView) activity.findViewById(R.id.recyclerView)).getChildAt(0).performClick();
        idle();
    }

    @Test
    public void submitsAChequeThatTheListShowsWithItsDetails() {
        signIn();
        openFinancialAndAdd(R.id.checkHolder);
        assertTrue(page() instanceof CheckSubmitFragment);
        type(R.id.checkBankNameExt, "Mellat");
        type(R.id.checkBranchCodeExt, "1234");
        type(R.id.checkAmountExt, "2500000");
        type(R.id.checkAccountOwner, "Sara");
        type(R.id.accountNumberExt, "55-66");
        type(R.id.receiptNumberExt, "998877");
        click(R.id.checkDateBtn);
        pickDate(1404, 2, 15);
        click(R.id.receiptPicUploader);
        clickInPage(R.id.chooseFromGallery);
        pick("cheque.jpg", "CHEQUE");
        click(R.id.checkSubmitBtn);

        waitForToast(context().getString(R.string.check_successfully_submited));
        Json cheque = backend.receipts.get(0);
        // "2500000" typed as the amount is stored as the integer 2500000, and the list shows it
        // grouped as "2,500,000 Rial".
        assertEquals(2500000, cheque.i("amount"));
        assertEquals("1404/2/15", cheque.str("receipt_date"));
        assertEquals("CHEQUE", new String(backend.stored.get(cheque.str("pic")).bytes));
        openFirstRow("2,500,000 Rial");
        String details = dialogText("dialog_check_details");
        assertTrue(details, details.contains("Mellat") && details.contains("1234") && details.contains("55-66") && details.contains("998877"));

        // With the pending-status filter chosen, the empty-list message shows again, so the new
        // cheque is not listed under pending.
        click(R.id.pendingStatusBtn);
        waitFor(() -> activity.findViewById(R.id.noResultTxt).getVisibility() == View.VISIBLE);
    }

    @Test
    public void submitsACardToCardReceiptWithItsBankAndShowsItsDetails() {
        signIn();
        openFinancialAndAdd(R.id.receiptHolder);
        assertTrue(page() instanceof ReceiptSubmitFragment);
        Spinner banks = activity.findViewById(R.id.frg_receipt_spinner_banks);
        // The bank spinner is filled from a server reply, so its adapter is awaited until it holds
        // both entries before index 1 is chosen.
        waitFor(() -> banks.getAdapter() != null && banks.getAdapter().getCount() == 2);
        banks.setSelection(1);
        ((Spinner) activity.findViewById(R.id.frg_receipt_spinner_paymentType)).setSelection(2);
        type(R.id.receiptAmountExt, "700000");
        type(R.id.receiptNumber, "TR-4411");
        type(R.id.receiptDescriptionExt, "Deposit");
        click(R.id.receiptDateBtn);
        pickDate(1404, 7, 3);
        click(R.id.receiptSubmitBtn);

        waitForToast(context().getString(R.string.Receipt_successfully_submited));
        Json receipt = backend.receipts.get(0);
        assertEquals(3, receipt.i("type"));
        // The chosen bank is saved by its display label, not by an id.
        assertEquals("Saman card 6219-8610", receipt.str("bank_name"));
        openFirstRow("700,000 Rial");
        String details = dialogText("dialog_receipt_details");
        assertTrue(details, details.contains("TR-4411") && details.contains("1404/7/3") && details.contains("Deposit"));
    }

    @Test
    public void aReceiptTheListAndAChequeShowANetworkFailure() {
        signIn();
        openFinancialAndAdd(R.id.receiptHolder);
        waitForChoices(R.id.frg_receipt_spinner_banks, 2);
        type(R.id.receiptAmountExt, "5000");
        ((Spinner) activity.findViewById(R.id.frg_receipt_spinner_paymentType)).setSelection(1);
        click(R.id.receiptDateBtn);
        pickDate(1404, 7, 3);
        // The network is cut only after the form is filled and the date picked, so the failure
        // comes from the submit request itself.
        goOffline();
        failsOffline(() -> click(R.id.receiptSubmitBtn));
        // After the failure the submit button gets its label back, so the receipt can be sent
        // again.
        assertEquals(context().getString(R.string.submitReceiptString), text(R.id.receiptSubmitBtn));
        // Going back to the list asks the server for receipts again, which fails offline with the
        // same toast.
        failsOffline(() -> activity.onBackPressed());

        click(R.id.floatingBtn);
        click(R.id.checkHolder);
        // Every text field the cheque form checks gets "12" and the date is picked, so no local
        // check stops the request before it reaches the network.
        for (int field : new int[]{R.id.checkAmountExt, R.id.checkBankNameExt, R.id.checkBranchCodeExt, R.id.checkAccountOwner, R.id.accountNumberExt})
            type(field, "12");
        click(R.id.checkDateBtn);
        pickDate(1404, 2, 15);
        failsOffline(() -> click(R.id.checkSubmitBtn));
        assertFalse(shown(page().requireView(), R.id.component_loader_container));
        assertEquals(context().getString(R.string.submitCheckString), text(R.id.checkSubmitBtn));
    }

    /** Does something with the network down: the page tells the user so. */
    private void failsOffline(Runnable action) {
        // Toasts are reset first so waitForToast cannot be satisfied by a connection error left
        // over from an earlier step.
        ShadowToast.reset();
        action.run();
        waitForToast(context().getString(R.string.error_connection));
    }

    @Test
    public void chequeAndReceiptFormsRefuseMissingFieldsInOrder() {
        signIn();
        openFinancialAndAdd(R.id.checkHolder);
        // Each step types into the field named by its first element (an empty name means nothing
        // is typed) and expects the message in its second. The fields are filled in check order:
        // amount, bank name, branch code, owner, account number, and finally the cheque date,
        // which is never picked.
        String[][] steps = {{"", "مقدار باید بیشتر از صفر باشد."}, {"checkAmountExt", "نام بانک وارد نشده است."},
                {"checkBankNameExt", "کد شعبه وارد نشده است."}, {"checkBranchCodeExt", "صاحب حساب وارد نشده است."},
                {"checkAccountOwner", "شماره حساب وارد نشده است."}, {"accountNumberExt", "تاریخ ثبت چک انتخاب نشده است."}};
        for (String[] step : steps) {
            if (!step[0].isEmpty())
                type(context().getResources().getIdentifier(step[0], "id", context().getPackageName()), "12");
            click(R.id.checkSubmitBtn);
            assertEquals(step[1], toast());
        }

        // Back leaves the cheque form. The receipt form is then opened from the same list and its
        // own checks are run.
        activity.onBackPressed();
        idle();
        click(R.id.floatingBtn);
        click(R.id.receiptHolder);
        waitForChoices(R.id.frg_receipt_spinner_banks, 2);
        type(R.id.receiptAmountExt, "5000");
        click(R.id.receiptSubmitBtn);
        // With only the amount filled, the payment type is reported first. Once a type is chosen,
        // the missing date is reported, and no receipt ever reaches the backend.
        assertEquals("روش پرداخت انتخاب نشده است.", toast());
        ((Spinner) activity.findViewById(R.id.frg_receipt_spinner_paymentType)).setSelection(1);
        click(R.id.receiptSubmitBtn);
        assertEquals("تاریخ ثبت حواله انتخاب نشده است.", toast());
        assertTrue(backend.receipts.isEmpty());
    }
}
