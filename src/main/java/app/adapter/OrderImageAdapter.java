/*
 * Shows the gallery images attached to an order, each with its gallery name and image name. The
 * image URL joins a fixed https host with galleryImagePath as it stands, without the normalizePath
 * step used for order files. Holders are cleared when recycled, and a null list shows no rows.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.chapSohrabi.R;
import com.squareup.picasso.Picasso;

import app.holder.OrderImageHolder;
import app.model.FactorItemGallery;

import java.util.List;

public class OrderImageAdapter extends RecyclerView.Adapter<OrderImageHolder> {

    private List<FactorItemGallery> images;
    private Context context;

    public OrderImageAdapter(Context context , List<FactorItemGallery> images) {
        this.context=context;
        this.images=images;
    }

    @Override
    public void onBindViewHolder(OrderImageHolder holder, int position) {
        final FactorItemGallery item= images.get(position);
        // galleryImagePath is appended unchanged, directly after the host's trailing slash.
        String imageUrl = "https://client.printshop.example/" + item.galleryImagePath;
        Picasso.get().load(imageUrl).into(holder.imageView);
        holder.nameText.setText(item.productGalleryName);
        holder.fileNameText.setText(item.galleryImageName);
    }

    @Override
    public OrderImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView =  LayoutInflater.from(context).inflate(R.layout.holder_order_detail_gallery,parent,false);
        return new OrderImageHolder(itemView);
    }

    @Override
    public void onViewRecycled(OrderImageHolder holder) {
        super.onViewRecycled(holder);
        // Lets the holder drop per-row state before reuse.
        holder.clear();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return  (images !=null)? images.size() : 0;
    }
}
