/*
 * Shows each preset image size as a "width × height" cell whose background follows the size's own
 * selected flag. A tap sets that flag on the tapped size only, redraws the grid and then reports
 * the size to the listener; clearSelection clears every flag without reporting. setItems swaps in
 * a new list whose flags decide what shows as selected.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chapSohrabi.R;

import app.holder.BaseViewHolder;
import app.model.ImageSize;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Grid of the preset sizes of the chosen gallery image. A tap marks only that size as selected
 * and reports it; clearSelection unmarks them all.
 */
public class ImageSizeAdapter extends RecyclerView.Adapter<ImageSizeAdapter.SizeHolder> {

    private List<ImageSize> items;
    private Context context;
    private SizeClickListener listener;
    /**
     * Drops trailing zeros and keeps at most two decimals: 100.0 shows as "100" and 120.5 as
     * "120.5".
     */
    private final DecimalFormat format = new DecimalFormat("0.##");

    public ImageSizeAdapter(List<ImageSize> items, Context context, SizeClickListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public SizeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.holder_image_size, parent, false);
        return new SizeHolder(view);
    }

    @Override
    public void onBindViewHolder(final SizeHolder holder, int position) {
        ImageSize size = items.get(position);
        holder.sizeText.setText(String.format("%s × %s", format.format(size.width), format.format(size.height)));
        // The background comes from the model's flag, not the holder, so a recycled cell never
        // keeps an old selection.
        holder.sizeText.setBackgroundResource(size.selected ? R.drawable.direction_type_selected_background : R.drawable.background_border_gray);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, since the holder can be rebound to another
                // item after this listener was set.
                ImageSize clicked = items.get(holder.getAdapterPosition());
                for (ImageSize item : items) {
                    // Compares by identity, so exactly one size is selected even when two sizes
                    // have equal numbers.
                    item.setSelected(item == clicked);
                }
                // A full refresh redraws both the newly and the previously selected cells.
                notifyDataSetChanged();
                listener.onSizeClick(clicked);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(List<ImageSize> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Unlike a tap, this does not call the listener.
     */
    public void clearSelection() {
        for (ImageSize item : items) {
            item.setSelected(false);
        }
        notifyDataSetChanged();
    }

    public interface SizeClickListener {
        void onSizeClick(ImageSize size);
    }

    static class SizeHolder extends BaseViewHolder {
        final TextView sizeText;

        SizeHolder(View itemView) {
            super(itemView);
            sizeText = itemView.findViewById(R.id.sizeText);
        }
    }
}
