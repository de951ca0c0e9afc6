/*
 * Shows a row of category crumbs, each a clickable title that returns to the main screen and then
 * opens that crumb's category. Binding styles the final crumb differently and recycling resets
 * that style, so reused holders do not carry the last-crumb look to other positions. The context
 * must be a MainActivity, because clicks cast it to one.
 */
package app.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.chapSohrabi.R;

import app.activity.MainActivity;
import app.holder.BreadCrumbHolder;
import app.model.CatalogCategory;

import java.util.List;

public class BreadCrumbAdapter extends RecyclerView.Adapter<BreadCrumbHolder> {

    private Context context;
    private List<CatalogCategory> crumbs;

    /**
     * The list is kept by reference, so changes made to it by the caller appear after a notify
     * call.
     */
    public BreadCrumbAdapter(Context context, List<CatalogCategory> crumbs){
        this.context = context;
        this.crumbs = crumbs;
    }

    @Override
    public BreadCrumbHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, because RecyclerView adds the row to the parent
        // itself.
        return new BreadCrumbHolder(LayoutInflater.from(context).inflate(R.layout.holder_category_bread_crumb, parent, false));
    }

    @Override
    public void onBindViewHolder(BreadCrumbHolder holder, int position) {
        CatalogCategory category = crumbs.get(position);

        holder.titleText.setText(category.name);
        // The crumb is captured at bind time, and each bind replaces the listener, so a reused row
        // opens its new category. Popping to the main fragment runs before showing the category.
        holder.titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // go back to main fragment
                // show category
                ((MainActivity)context).popToMainFragment();
                ((MainActivity)context).showProductCategory(category.categoryId, category.name);
            }
        });

        // Only the last crumb hides its separator and takes the primary color. onViewRecycled puts both back
        // when the holder is reused.
        if (position == crumbs.size() - 1){
            holder.separatorView.setVisibility(View.GONE);
            // Context.getColor exists only from API 23 (M), so older devices read the color
            // through Resources instead.
            int sdk = android.os.Build.VERSION.SDK_INT;
            if(sdk >= android.os.Build.VERSION_CODES.M) {
                holder.titleText.setTextColor(context.getColor(R.color.colorPrimary));
            } else {
                holder.titleText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            }
        }
    }

    @Override
    public void onViewRecycled(BreadCrumbHolder holder) {
        super.onViewRecycled(holder);
        holder.clear();
        // revert to start state
        holder.separatorView.setVisibility(View.VISIBLE);
        int sdk = Build.VERSION.SDK_INT;
        if(sdk >= Build.VERSION_CODES.M) {
            holder.titleText.setTextColor(context.getColor(R.color.gray_text));
        } else {
            holder.titleText.setTextColor(context.getResources().getColor(R.color.gray_text));
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of failing.
        if (crumbs != null){
            return crumbs.size();
        }
        return 0;
    }
}
