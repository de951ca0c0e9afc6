/*
 * Lists an order's files as thumbnails and reports the tapped file's name to
 * OnFileSelectedListener. Each thumbnail URL is a fixed https host plus the normalized file name,
 * so no company info is read. Holders are cleared on recycle, and a null file list shows no rows.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.chapSohrabi.R;
import com.squareup.picasso.Picasso;

import app.holder.OrderFileHolder;
import app.model.FactorItemFile;
import app.util.AppUtils;

import java.util.List;

public class OrderFileAdapter extends RecyclerView.Adapter<OrderFileHolder> {

    public interface OnFileSelectedListener {

        void onFileSelected(String fileName);

    }

    private List<FactorItemFile> files;
    private Context context;
    private OnFileSelectedListener listener;

    public OrderFileAdapter(Context context , List<FactorItemFile> files , OnFileSelectedListener listener) {
        this.context=context;
        this.files=files;
        this.listener=listener;
    }

    @Override
    public void onBindViewHolder(OrderFileHolder holder, int position) {
        final FactorItemFile file= files.get(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The raw fileName is passed on, not the normalized path used for the image.
                listener.onFileSelected(file.fileName);
            }
        });

        // The host is fixed and uses https, with the normalized path appended after its trailing
        // slash.
        String imageUrl = "https://client.printshop.example/" +  AppUtils.normalizePath(file.fileName);
        Picasso.get().load(imageUrl).into(holder.image);
    }

    @Override
    public OrderFileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView =  LayoutInflater.from(context).inflate(R.layout.holder_order_file,parent,false);
        return new OrderFileHolder(itemView);
    }

    @Override
    public void onViewRecycled(OrderFileHolder holder) {
        super.onViewRecycled(holder);
        // Lets the holder drop per-row state before reuse.
        holder.clear();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return  (files !=null)? files.size() : 0;
    }
}
