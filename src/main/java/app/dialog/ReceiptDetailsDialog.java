/*
 * Shows a receipt passed in the arguments as a column of text rows, plus its picture when one
 * exists. onCreateView sets the title from titleId, stores the rows container and then calls
 * addRows, which fills it through addRow. These two hooks are package-private and overridable,
 * which is how CheckDetailsDialog changes only the title and the rows. The container has to be
 * assigned before addRows runs, because addRow appends to it.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chapSohrabi.R;
import com.chapiroos.app.chapiroos.core.component.persian.PersianTextView;
import com.squareup.picasso.Picasso;

import app.model.Receipt;
import app.util.AppUtils;

/**
 * Read-only details of a bank or card-to-card transfer, with the picture of its receipt.
 */
public class ReceiptDetailsDialog extends BaseDialog {

    /**
     * The receipt is put into the arguments as a Serializable, so it survives recreation of the
     * dialog.
     */
    public static ReceiptDetailsDialog newInstance(Receipt receipt) {
        ReceiptDetailsDialog dialog = new ReceiptDetailsDialog();
        dialog.arguments().putSerializable("receipt", receipt);
        return dialog;
    }

    int titleId() {
        return R.string.dialog_receipt_details_title;
    }

    /**
     * Called from onCreateView once rows is assigned. Subclasses override this method to choose
     * their own rows.
     */
    void addRows(Receipt receipt) {
        addRow(R.string.dialog_label_type, receipt.getTypeLabel());
        addRow(R.string.dialog_label_amount, AppUtils.formatPrice(getContext(), receipt.getAmount(), true));
        addRow(R.string.dialog_label_tracking_number, receipt.getReceiptNumber());
        addRow(R.string.dialog_label_receipt_date, receipt.getReceiptDate());
        addRow(R.string.dialog_label_register_date, receipt.getDate());
        addRow(R.string.dialog_label_status, receipt.getStatusLabel());
        addRow(R.string.dialog_label_description, receipt.getDescription());
    }

    /**
     * Assigned in onCreateView before addRows; addRow needs it to be set.
     */
    private LinearLayout rows;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_receipt_details, container, false);
        // Expects the receipt that newInstance stored under "receipt".
        Receipt receipt = (Receipt) arguments().getSerializable("receipt");

        ((TextView) view.findViewById(R.id.dialog_details_title)).setText(titleId());
        rows = view.findViewById(R.id.dialog_details_rows);
        addRows(receipt);

        String pic = receipt.getPicUrl();
        // A null or empty picture path leaves the image view as the layout defines it; it is made
        // visible only here.
        if (pic != null && pic.length() > 0) {
            ImageView image = view.findViewById(R.id.dialog_details_image);
            image.setVisibility(View.VISIBLE);
            // The stored value is a relative path; it is prefixed with a fixed base before
            // loading.
            Picasso.get().load("https://client.example/" + pic).into(image);
        }

        view.findViewById(R.id.dialog_details_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    void addRow(int labelId, String value) {
        TextView row = new PersianTextView(getContext());
        // The label and value are joined with " : ", and a null value shows as "-". For example, a
        // missing branch code gives the branch-code label, then " : -".
        row.setText(getString(labelId) + " : " + (value != null ? value : "-"));
        // setPadding takes pixels, so the 8 above and below is not scaled for screen density.
        row.setPadding(0, 8, 0, 8);
        rows.addView(row);
    }
}
