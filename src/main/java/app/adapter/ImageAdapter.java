/*
 * Lists one category's UploadItems as thumbnails with a select button, using the item's type as
 * its state, where 1 means selected. A tap on select marks the item, redraws it and gives the
 * ImageListener the category id, uuid and path. Callers later change items by uuid through
 * updateItem or removeItem and collect paths with getImageUrls.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.chapSohrabi.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import app.model.UploadItem;

import app.holder.ImageViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends RecyclerView.Adapter<ImageViewHolder> {

    public interface ImageListener{
        void onItemSelected(int groupId,String attachmentId,String path);
    }

    private int categoryId;
    private Context context;
    private List<UploadItem> items;
    private ImageListener listener;

    public ImageAdapter(int categoryId, Context context, List<UploadItem> items, ImageListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.categoryId = categoryId;
    }

    /**
     * Adds to the list passed to the constructor, so the caller's list grows as well.
     */
    public void addItem(UploadItem item){
        items.add(item);
        notifyDataSetChanged();
    }

    public List<UploadItem> getItems() {
        return items;
    }

    public boolean hasSelected(){
        for (int i = 0; i < items.size(); i++) {
            // Returns true at the first item of type 1; an empty list gives false.
            if (items.get(i).getType() == 1){
                return true;
            }
        }
        return false;
    }

    @Override
    public void onBindViewHolder(final ImageViewHolder holder, int position) {

        final UploadItem item = items.get(position);

        String name = item.getName();
        holder.nameText.setText((name == null) ? "" : name);
        // The name caption is the fallback: hidden once the image loads, shown if loading fails.
        Picasso.get()
                .load(item.getUri())
                .resize(512, 384)
                .into(holder.imageView,new Callback() {
                    @Override
                    public void onSuccess() {
                        holder.nameText.setVisibility(View.GONE);
                    }
                    @Override
                    public void onError(Exception e) {
                        holder.nameText.setVisibility(View.VISIBLE);
                    }
                });

        // Type 1 swaps the button for the selected icon, so a selected row offers no second
        // select.
        if (item.getType() == 1){
            holder.selectedIcon.setVisibility(View.VISIBLE);
            holder.selectButton.setVisibility(View.GONE);
        }else{
            holder.selectedIcon.setVisibility(View.GONE);
            holder.selectButton.setVisibility(View.VISIBLE);
        }

        holder.selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position at tap time, so the right item is marked even after the list
                // changed since binding.
                UploadItem selected = items.get(holder.getAdapterPosition());
                selected.setType(1);
                notifyItemChanged(holder.getAdapterPosition());
                listener.onItemSelected(categoryId,selected.getUuid(),selected.getPath());
            }
        });

    }


    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.file_group_image_item, parent, false);
        return new ImageViewHolder(view);
    }

    public void clearItems(){
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Removes only the first match; an item whose getUuid is null throws when compared.
     */
    public void removeItem(String uuid){
        for (int i = 0; i < items.size(); i++) {
            UploadItem item = items.get(i);
            if (item.getUuid().equals(uuid)){
                items.remove(i);
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Unlike removeItem, the loop goes on, so every item with this uuid gets the new type, with a
     * full redraw per match; a null path keeps the stored one.
     */
    public void updateItem(String attachmentId,int type,String path){
        for (int i = 0; i < items.size(); i++) {
            UploadItem item = items.get(i);
            if (item.getUuid().equals(attachmentId)){
                items.get(i).setType(type);
                if (path != null){
                    items.get(i).setPath(path);
                }
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Returns a new list of the non-null paths in item order.
     */
    public List<String> getImageUrls() {
        List<String> multiPaths = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getPath() != null){
                multiPaths.add(items.get(i).getPath());
            }
        }
        return multiPaths;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
