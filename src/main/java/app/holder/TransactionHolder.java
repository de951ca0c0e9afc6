/*
 * Caches the nine views of one ledger row when the holder is built: the date, number, description
 * and type texts, the credit and debit labels with their values, and the balance value.
 */
package app.holder;

import android.view.View;
import android.widget.TextView;

import com.chapSohrabi.R;

/**
 * Account ledger row (TransactionAdapter).
 */
public class TransactionHolder extends BaseViewHolder {
    public final TextView dateText;
    public final TextView numberText;
    public final TextView descriptionText;
    public final TextView typeText;
    public final TextView creditLabel;
    public final TextView debitLabel;
    public final TextView creditValue;
    public final TextView debitValue;
    public final TextView balanceValue;

    public TransactionHolder(View itemView) {
        super(itemView);
        dateText = itemView.findViewById(R.id.dateText);
        numberText = itemView.findViewById(R.id.numberText);
        descriptionText = itemView.findViewById(R.id.descriptionText);
        typeText = itemView.findViewById(R.id.typeText);
        // Credit and debit each have a label view and a separate value view, so an adapter can set
        // or hide a label apart from its amount.
        creditLabel = itemView.findViewById(R.id.creditLabel);
        debitLabel = itemView.findViewById(R.id.debitLabel);
        creditValue = itemView.findViewById(R.id.creditValue);
        debitValue = itemView.findViewById(R.id.debitValue);
        balanceValue = itemView.findViewById(R.id.balanceValue);
    }
}
