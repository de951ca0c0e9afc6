/*
 * Shows a list of UserOrder rows, each with title, code, status name, orderDatePersian text, a
 * thumbnail from the order's first file and a detail button. Company info is loaded once in the
 * constructor and reused on every bind to build image URLs from its masterDomain. The detail
 * button casts the context to MainActivity and opens the order by orderId2, so the adapter must be
 * built with that activity as its context.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.chapSohrabi.R;
import com.squareup.picasso.Picasso;

import app.activity.MainActivity;
import app.holder.OrderHolder;
import app.model.Company;
import app.model.FactorItemFile;
import app.model.UserOrder;
import app.util.AppUtils;

import java.util.List;

public class OrderAdapter extends RecyclerView.Adapter<OrderHolder> {

    private List<UserOrder> orders;
    private Context context;
    private Company company;

    public OrderAdapter(Context context , List<UserOrder> orders) {
        this.context=context;
        this.orders=orders;
        // Loaded once; when it is null, no row ever loads a thumbnail.
        company = Company.loadCompanyInfo(context);
    }

    @Override
    public void onBindViewHolder(OrderHolder holder, int position) {
        final UserOrder order= orders.get(position);
        holder.titleText.setText(order.title);
        // Code is compared with equals, so it is expected to be non-null; an empty code falls back
        // to orderId2, e.g. code "" and orderId2 57 shows "57".
        holder.codeText.setText(order.code.equals("")? String.valueOf(order.orderId2) : order.code);
        holder.statusText.setText(order.statusName);
        holder.dateText.setText(order.orderDatePersian);

        List<FactorItemFile> files=order.files;
        // Only the first file is used as the thumbnail. Orders with no files, or no stored company
        // info, skip the load entirely.
        if (files !=null && files.size()>0 && company != null) {
            FactorItemFile file=order.files.get(0);
            // Plain http on the company masterDomain, with the normalized file name appended
            // directly and no separator added here.
            String imageUrl = "http://" + company.masterDomain + AppUtils.normalizePath(file.fileName);
            Picasso.get().load(imageUrl).into(holder.image);
        }
        // The listener captures the order bound at this position, so a click opens that order's
        // detail by orderId2.
        holder.detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity)context).showOrderDetail(order.orderId2);
            }
        });
    }

    @Override
    public OrderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView =  LayoutInflater.from(context).inflate(R.layout.holder_order,parent,false);
        return new OrderHolder(itemView);
    }

    @Override
    public void onViewRecycled(OrderHolder holder) {
        super.onViewRecycled(holder);
        // Lets the holder drop per-row state before it is bound to another order.
        holder.clear();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return  (orders !=null)? orders.size() : 0;
    }
}
