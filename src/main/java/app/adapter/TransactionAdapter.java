/*
 * Shows account transactions as statement rows: the date, a running number, a description, a type,
 * the amount in either the credit or the debit column, and the balance. The sign of the amount
 * decides which column is highlighted and filled, while the other column shows 0.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.chapSohrabi.R;

import app.holder.TransactionHolder;
import app.model.Transaction;
import app.util.AppUtils;

import java.util.List;

public class TransactionAdapter extends RecyclerView.Adapter<TransactionHolder> {

    private Context context;
    private List<Transaction> transactions;

    public TransactionAdapter(Context context, List<Transaction> transactions){
        this.context = context;
        this.transactions = transactions;
    }

    @Override
    public TransactionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View listItem = LayoutInflater.from(context).inflate(R.layout.holder_transaction, parent, false);
        return new TransactionHolder(listItem);
    }

    @Override
    public void onBindViewHolder(TransactionHolder holder, int position) {
        Transaction transaction = transactions.get(position);
        holder.dateText.setText(transaction.datePersian);

        // The number is position + 1, so it counts rows from 1 in display order, independent of
        // any transaction id.
        holder.numberText.setText(String.format("%s: %s", context.getString(R.string.num), String.valueOf(position + 1)));
        holder.descriptionText.setText(String.format("%s: %s", context.getString(R.string.doc_description), transaction.description));
        holder.typeText.setText(String.format("%s: %s", context.getString(R.string.type), Transaction.getTypeLabel(transaction.type, context)));
        // Positive amounts are credits, and zero or negative amounts go to the debit side. For
        // example, 5000 fills credit with 5000 and debit with 0, while -3000 is passed unchanged
        // to formatPrice for the debit column and credit shows 0.
        if (transaction.amount > 0){
            holder.creditLabel.setBackgroundResource(R.drawable.background_green);
            holder.creditLabel.setTextColor(Color.WHITE);
            holder.debitLabel.setTextColor(ContextCompat.getColor(context, R.color.textDefault));


            holder.creditValue.setText(String.format("%s", AppUtils.formatPrice(context,transaction.amount, true)));
            holder.debitValue.setText(String.valueOf(0));
        } else {
            holder.debitLabel.setBackgroundResource(R.drawable.background_red);
            holder.debitLabel.setTextColor(Color.WHITE);
            holder.creditLabel.setTextColor(ContextCompat.getColor(context, R.color.textDefault));

            holder.debitValue.setText(String.format("%s", AppUtils.formatPrice(context,transaction.amount, true)));
            holder.creditValue.setText(String.valueOf(0));
        }

        // The balance column shows transaction.credit, independent of the sign of the amount.
        holder.balanceValue.setText(String.format("%s", AppUtils.formatPrice(context, transaction.credit, true)));
    }

    @Override
    public void onViewRecycled(TransactionHolder holder) {
        super.onViewRecycled(holder);
        holder.clear();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if (transactions != null){
            return transactions.size();
        }
        return 0;
    }
}
