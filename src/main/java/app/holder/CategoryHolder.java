/*
 * Holds a price category tile's title and image, looked up once per row.
 */
package app.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chapSohrabi.R;
import com.squareup.picasso.Picasso;

/**
 * Price category tile: image and title (DynamicCategoryAdapter).
 */
public class CategoryHolder extends BaseViewHolder {
    public final TextView titleText;
    public final ImageView imageView;

    public CategoryHolder(View itemView) {
        super(itemView);
        titleText = itemView.findViewById(R.id.titleText);
        imageView = itemView.findViewById(R.id.imageView);
    }

    /**
     * Stops any unfinished Picasso load for the previous tile and blanks the image before the
     * holder is reused.
     */
    @Override
    public void clear() {
        Picasso.get().cancelRequest(imageView);
        imageView.setImageDrawable(null);
    }
}
