/*
 * Shows a list of AskPrice requests as holder_ask_price rows with the title, the id, a status
 * label from AskPrice.getStatusText and the Persian date. Tapping a row calls
 * MainActivity.showAskPriceDetail with that request's id, so the context must be a MainActivity.
 * Holders are reset through their clear method when recycled, and a null list counts as empty.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.chapSohrabi.R;

import app.activity.MainActivity;
import app.model.AskPrice;

import app.holder.AskPriceViewHolder;

import java.util.List;

public class AskPriceAdapter extends RecyclerView.Adapter<AskPriceViewHolder> {

    private Context context;
    private List<AskPrice> askPrices;
    private app.model.Company company;
    public AskPriceAdapter(Context context , List<AskPrice> askPrices) {
        this.context = context;
        this.askPrices = askPrices;
        company = app.model.Company.loadCompanyInfo(context);
    }

    @Override
    public AskPriceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.holder_ask_price, parent, false);
        return new AskPriceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AskPriceViewHolder holder, int position) {
        // askPrice is captured at bind time, so the click handler below opens the id bound here
        // and does not look the row up again.
        final AskPrice askPrice = askPrices.get(position);
        holder.titleText.setText(askPrice.title);
        holder.idText.setText(String.valueOf(askPrice.id));
        holder.statusText.setText(AskPrice.getStatusText(askPrice.status, context));
        holder.dateText.setText(askPrice.datePersian);

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)context).showAskPriceDetail(askPrice.id);
            }
        });
    }

    @Override
    public void onViewRecycled(AskPriceViewHolder holder) {
        super.onViewRecycled(holder);
        holder.clear();
    }

    @Override
    public int getItemCount() {
        return askPrices != null ? askPrices.size() : 0 ;
    }

}
