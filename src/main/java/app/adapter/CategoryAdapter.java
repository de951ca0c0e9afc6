/*
 * Shows product groups as a list of names and reports the tapped group's id and name to a
 * CategoryListener. Only the name text is clickable, not the whole row. setItems replaces the list
 * and rebinds every row.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.chapSohrabi.R;

import app.model.ProductGroup;

import app.holder.CategoryViewHolder;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryViewHolder> {

    private Context context;
    private List<ProductGroup> items=new ArrayList<>();
    private CategoryListener listener;

    public CategoryAdapter(Context context, List<ProductGroup> items, CategoryListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        // Final so the anonymous click handler can capture it; each bind installs a new listener
        // over the one left by the holder's previous item.
        final ProductGroup group = items.get(position);
        holder.nameText.setText(group.name);
        holder.nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCategoryClick(group.id,group.name);
            }
        });
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the stored context rather than the parent's context.
        View view = LayoutInflater.from(context).inflate(R.layout.holder_special_category_item, parent, false);
        return new CategoryViewHolder(view);
    }

    public void setItems(List<ProductGroup> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface CategoryListener {
        void onCategoryClick(int id,String title);
    }

}
