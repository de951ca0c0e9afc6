/*
 * Renders a price list of PriceListItems shaped by ProductCategory settings: unit label, whether
 * names carry attribute and category prefixes, and whether size, delivery and sample button show.
 * Rows slide in from below when the bound position grows and from above when it shrinks. Select
 * taps pass the product to PriceListener; sample taps pass its link.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chapSohrabi.R;

import app.util.AppUtils;

import app.model.PriceListItem;
import app.model.ProductCategory;

import app.holder.PriceViewHolder;

import java.util.ArrayList;
import java.util.List;

public class PriceAdapter  extends RecyclerView.Adapter<PriceViewHolder> {

    private Context context;
    private List<PriceListItem> items;
    private ProductCategory settings;
    private List<String> sampleLinks = new ArrayList<>();
    private int lastPosition=-1;

    public interface PriceListener{
        void onSampleClick(String link);
        void onProductClick(PriceListItem product);
    }

    private PriceListener listener;

    public PriceAdapter(List<PriceListItem> items, ProductCategory settings,
                        Context context,
                        PriceListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
        this.settings = settings;
    }

    @Override
    public void onBindViewHolder(final PriceViewHolder holder, int position) {

        // Compared with the previous bind: after binding 5, binding 6 uses up_from_bottom and
        // binding 4 uses down_from_top.
        Animation animation = AnimationUtils.loadAnimation(context, (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
        holder.itemView.startAnimation(animation);
        lastPosition = position;

        // A unit of 100 shows the square metre string; any other value shows the cm2 string.
        holder.unitText.setText((settings.unit == 100) ? context.getString(R.string.Square_metre_String) : context.getString(R.string.cm2_String));

        PriceListItem product = items.get(position);

        // The prefix is added only for a non-empty categoryName, e.g. "Glossy" becomes "Glossy -
        // ".
        String categoryName = "";
        if (product.categoryName != null && !product.categoryName.equals("")) {
            categoryName = product.categoryName + " - ";
        }
        // With showName on: attribute names, then category prefix, then product name; otherwise
        // the product name alone.
        String productName = (settings.showName) ? product.getAttributeNames(settings.categoryId) + categoryName + product.name : product.name;

        holder.nameText.setText(productName);
        holder.priceText.setText(AppUtils.formatPrice(context, product.price, true));
        holder.countText.setText(product.count);

        holder.sizeText.setText((settings.widthVisible) ? product.size : "-");
        holder.deliveryText.setText((settings.deliveryVisible) ? product.getDeliveryText() : "-");

        holder.selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looked up by the position at tap time so it follows list changes since binding.
                PriceListItem product = items.get(holder.getAdapterPosition());
                listener.onProductClick(product);
            }
        });

        // Hidden for an empty link, a link of "0", or when samples are off; sampleLink must not be
        // null or equals throws.
        if (product.sampleLink.equals("") || product.sampleLink.equals("0") || !settings.sampleVisible) {
            holder.sampleButton.setVisibility(View.GONE);
        }else{
            holder.sampleButton.setVisibility(View.VISIBLE);
            holder.sampleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onSampleClick(items.get(holder.getAdapterPosition()).sampleLink);
                }
            });
        }

    }

    @Override
    public PriceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_dynamic_price_item, parent, false);
        return new PriceViewHolder(view);
    }

    @Override
    public void onViewDetachedFromWindow(PriceViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Stops any running animation so a reused view does not carry it on.
        holder.itemView.clearAnimation();
    }

    public void setItems(List<PriceListItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
