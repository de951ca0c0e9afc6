/*
 * Shows CategoryItems as image cards with a title and turns a card tap into a MainActivity screen
 * chosen by the item's position value. The image url comes from item.subtitle. The click handler
 * casts the stored context to MainActivity, so the adapter must be created with that activity.
 * Size overrides apply to holders created after the setters run.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.chapSohrabi.R;
import com.squareup.picasso.Picasso;

import app.util.AppUtils;

import app.activity.MainActivity;
import app.model.CategoryItem;

import app.holder.MenuViewHolder;

import java.util.List;

public class MenuAdapter extends RecyclerView.Adapter<MenuViewHolder> {

    private Context context;
    private List<CategoryItem> items;
    private ImageView.ScaleType scaleType;
    private int itemWidth = 0;
    private int itemHeight = 0;

    public MenuAdapter(Context context, List<CategoryItem> items, ImageView.ScaleType scaleType) {
        this.context = context;
        this.items = items;
        this.scaleType = scaleType;
    }

    @Override
    public void onBindViewHolder(final MenuViewHolder holder, int position) {
        final CategoryItem item = items.get(position);
        holder.titleText.setText(item.title);
        holder.setScaleType(scaleType);

        // Fixed host plus subtitle normalised by AppUtils.normalizePath.
        final String url = "https://client.shop.example/" + AppUtils.normalizePath(item.subtitle);

        // Each image is resized to 1024x768 and centre-cropped before display.
        Picasso.get()
                .load(url)
                .resize(1024, 768)
                .centerCrop()
                .into(holder.imageView);


        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 2 opens a category: the plain category view with the title when enabled is
                // false, the fast-filtered view with the description when true; 1 opens a product
                // order, 3 a banner, and any other value does nothing.
                if (item.position == 2) {
                    if (!item.enabled) {
                        ((MainActivity) context).showProductCategory(item.id, item.title);
                    } else {
                        ((MainActivity) context).showCategoryFastFiltered(item.id, item.description);
                    }
                } else if (item.position == 1) {
                    ((MainActivity) context).showProductOrder(item.id);
                } else if (item.position == 3) {
                    ((MainActivity) context).showProductBanner(item.id);
                }
            }
        });
    }

    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.holder_menu, parent, false);
        // 0 keeps the layout's size; e.g. setItemHeight(200) alone changes only lp.height.
        if (itemHeight > 0 || itemWidth > 0) {
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
            if (itemHeight > 0) {
                lp.height = itemHeight;
            }
            if (itemWidth > 0) {
                lp.width = itemWidth;
            }
            view.setLayoutParams(lp);
        }
        return new MenuViewHolder(view);
    }

    @Override
    public void onViewRecycled(MenuViewHolder holder) {
        super.onViewRecycled(holder);
        // Clears the holder before it is reused for another item.
        holder.clear();
    }

    public void setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    @Override
    public int getItemCount() {
        return (items != null) ? items.size() : 0;
    }

}
