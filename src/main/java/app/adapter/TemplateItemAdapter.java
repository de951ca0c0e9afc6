/*
 * Shows ContentItem templates as template_item rows, each with a title and a picture that Picasso
 * loads from the fixed host prefix plus item.pic. Each row has two actions: tapping the row opens
 * the item through MainActivity.showStaticPageContent, and the select button passes the item's
 * file value to the OnItemSelectListener. setItems replaces the list and rebinds every row, and
 * the list must be non-null because getItemCount calls size on it.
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
import app.model.ContentItem;

import app.holder.TemplateViewHolder;

import java.util.List;

public class TemplateItemAdapter extends RecyclerView.Adapter<TemplateViewHolder> {

    private Context context;
    private List<ContentItem> items;
    private OnItemSelectListener listener;
    /**
     * Receives the file field of the template whose select button was pressed.
     */
    public interface OnItemSelectListener {
        void onItemSelected(String path);
    }
    public TemplateItemAdapter(List<ContentItem> items, Context context, OnItemSelectListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public TemplateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The view is inflated against the parent for layout params but not attached to it,
        // because RecyclerView attaches rows itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_item, parent, false);
        return new TemplateViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final TemplateViewHolder holder, int position) {

        final ContentItem item = items.get(position);

        holder.titleText.setText(item.title);

        Picasso
                .get()
                .load("https://client.example/" + item.pic)
                .into(holder.image);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is looked up again through holder.getAdapterPosition() when clicked instead
                // of reusing item captured at bind time.
                ContentItem selectedItem = items.get(holder.getAdapterPosition());
                ((MainActivity) context).showStaticPageContent(selectedItem);
            }
        });


        holder.selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener makes the select button do nothing, while the row click still
                // works.
                if (listener != null) {
                    listener.onItemSelected(items.get(holder.getAdapterPosition()).file);
                }
            }
        });
    }

    public void setItems(List<ContentItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
