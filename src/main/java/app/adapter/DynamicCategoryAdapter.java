/*
 * Shows product categories as titled tiles with an optional image and reports the tapped category
 * through CategoryListener. Company info is loaded once at construction and supplies the domain
 * used in every image URL.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.chapSohrabi.R;
import com.squareup.picasso.Picasso;

import app.holder.CategoryHolder;
import app.model.Company;
import app.model.ProductCategory;
import app.util.AppUtils;

import java.util.List;

public class DynamicCategoryAdapter extends RecyclerView.Adapter<CategoryHolder> {

    public interface CategoryListener {
        void onCategorySelected(ProductCategory productCategory);
    }

    private List<ProductCategory> items;
    private Context context;
    private CategoryListener listener;

    /**
     * Its masterDomain is read on each bind that loads an image, so it must not be null at that
     * point.
     */
    private final Company company;

    public DynamicCategoryAdapter(List<ProductCategory> items, Context context, CategoryListener listener){
        this.items = items;
        this.context = context;
        this.listener = listener;
        this.company = Company.loadCompanyInfo(this.context);
    }

    @Override
    public CategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_dynamic_category_item, parent, false);
        return new CategoryHolder(view);
    }

    @Override
    public void onBindViewHolder(CategoryHolder holder, int position) {
        ProductCategory category = items.get(position);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Looked up by adapter position at click time, so the current category is reported
                // even after list changes.
                listener.onCategorySelected(items.get(holder.getAdapterPosition()));
            }
        });

        holder.titleText.setText(category.title);

        AppUtils.normalizePath(category.imagePath);

        // Images load only for a non-empty path; otherwise the image view is cleared, so a reused
        // row keeps no other category's image. The URL is plain http on masterDomain followed by
        // AppUtils.normalizePath's result.
        if (category.imagePath != null && !category.imagePath.equals("")){
            String path = "http://" + company.masterDomain + AppUtils.normalizePath(category.imagePath);
            Picasso
                    .get()
                    .load(path)
                    .into(holder.imageView);
        } else {
            holder.clear();
        }
    }

    @Override
    public int getItemCount() {
        // items must not be null, since it has no null check.
        return items.size();
    }

    /**
     * Replaces the list reference and rebinds every row.
     */
    public void updateItems(List<ProductCategory> items){
        this.items = items;
        notifyDataSetChanged();
    }
}
