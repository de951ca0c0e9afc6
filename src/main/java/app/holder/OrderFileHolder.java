/*
 * Holds the single thumbnail of an order file and resets it on recycle.
 */
package app.holder;

import android.view.View;
import android.widget.ImageView;

import com.chapSohrabi.R;
import com.squareup.picasso.Picasso;

/**
 * Thumbnail of an order file (OrderFileAdapter).
 */
public class OrderFileHolder extends BaseViewHolder {
    public final ImageView image;

    public OrderFileHolder(View itemView) {
        super(itemView);
        image = itemView.findViewById(R.id.image);
    }

    /**
     * Cancel, then clear, so a previous file's image cannot appear here.
     */
    @Override
    public void clear() {
        Picasso.get().cancelRequest(image);
        image.setImageDrawable(null);
    }
}
