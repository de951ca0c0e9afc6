/*
 * Lists the options chosen for an order item, always showing the option name and, depending on
 * optionGroupType, either its text value or an image. Types 4 and 5 put value into valueText; type
 * 6 treats value as a path under a fixed https host and loads it into imageView; any other type
 * shows only the name. Holders are cleared on recycle.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.chapSohrabi.R;
import com.squareup.picasso.Picasso;

import app.holder.OrderOptionHolder;
import app.model.FactorItemOption;

import java.util.List;

public class OrderOptionAdapter extends RecyclerView.Adapter<OrderOptionHolder> {

    private List<FactorItemOption> options;
    private Context context;

    public OrderOptionAdapter(Context context , List<FactorItemOption> options) {
        this.context=context;
        this.options=options;
    }

    @Override
    public void onBindViewHolder(OrderOptionHolder holder, int position) {
        final FactorItemOption option= options.get(position);
        int groupType = option.optionGroupType;
        // For example, group type 5 with value "Matte" shows that text, while group type 6 with
        // value "opt/a.png" loads the host followed by "opt/a.png".
        if (groupType == 4 || groupType ==5) {
            holder.valueText.setText(option.value);
        } else if (groupType == 6) {
            String imageUrl = "https://client.printshop.example/" + option.value;
            Picasso.get().load(imageUrl).into(holder.imageView);
        }
        holder.nameText.setText(option.optionName);
    }

    @Override
    public OrderOptionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView =  LayoutInflater.from(context).inflate(R.layout.holder_order_option,parent,false);
        return new OrderOptionHolder(itemView);
    }

    @Override
    public void onViewRecycled(OrderOptionHolder holder) {
        super.onViewRecycled(holder);
        // Lets the holder drop per-row state before reuse.
        holder.clear();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return  (options !=null)? options.size() : 0;
    }
}
