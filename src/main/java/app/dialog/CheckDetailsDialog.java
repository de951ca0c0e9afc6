/*
 * A subclass of ReceiptDetailsDialog for cheques. It reuses the parent's layout, close button and
 * image handling, and overrides only the title and the set of rows.
 */
package app.dialog;

import com.chapSohrabi.R;

import app.model.Receipt;
import app.util.AppUtils;

/**
 * Read-only details of a registered cheque.
 */
public class CheckDetailsDialog extends ReceiptDetailsDialog {

    /**
     * The instance must be created here rather than through the parent's factory, so that the
     * overridden titleId and addRows are the ones that run.
     */
    public static CheckDetailsDialog newInstance(Receipt receipt) {
        CheckDetailsDialog dialog = new CheckDetailsDialog();
        dialog.arguments().putSerializable("receipt", receipt);
        return dialog;
    }

    @Override
    int titleId() {
        return R.string.dialog_check_details_title;
    }

    @Override
    void addRows(Receipt receipt) {
        addRow(R.string.dialog_label_type, receipt.getTypeLabel());
        addRow(R.string.dialog_label_amount, AppUtils.formatPrice(getContext(), receipt.getAmount(), true));
        // The bank's name is shown when present; otherwise the raw bank value is shown.
        addRow(R.string.dialog_label_bank, receipt.getBankName() != null ? receipt.getBankName() : receipt.getBank());
        addRow(R.string.dialog_label_branch_code, receipt.getBranchCode());
        addRow(R.string.dialog_label_account_owner, receipt.getAccountOwner());
        addRow(R.string.dialog_label_account_number, receipt.getAccountNumber());
        addRow(R.string.dialog_label_cheque_number, receipt.getReceiptNumber());
        addRow(R.string.dialog_label_receipt_date, receipt.getReceiptDate());
        addRow(R.string.dialog_label_status, receipt.getStatusLabel());
        addRow(R.string.dialog_label_description, receipt.getDescription());
    }

    /**
     * Nothing is reported back: the host only shows the dialog.
     */
    public interface OrderDetailsListener {
    }
}
