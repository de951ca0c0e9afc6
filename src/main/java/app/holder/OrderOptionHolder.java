/*
 * Holds the name and value views of one order option, whose value shows as either text or an
 * image.
 */
package app.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chapSohrabi.R;
import com.squareup.picasso.Picasso;

/**
 * Option of an order: its name and its value as text or image (OrderOptionAdapter).
 */
public class OrderOptionHolder extends BaseViewHolder {
    public final TextView valueText;
    public final ImageView imageView;
    public final TextView nameText;

    public OrderOptionHolder(View itemView) {
        super(itemView);
        valueText = itemView.findViewById(R.id.valueText);
        imageView = itemView.findViewById(R.id.imageView);
        nameText = itemView.findViewById(R.id.nameText);
    }

    /**
     * Both value views are reset, since a reused row may switch between a text value and an image
     * value.
     */
    @Override
    public void clear() {
        valueText.setText("");
        Picasso.get().cancelRequest(imageView);
        imageView.setImageDrawable(null);
    }
}
