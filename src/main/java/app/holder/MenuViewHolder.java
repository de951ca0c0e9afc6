/*
 * Holds a menu tile's title, image and container, lets the caller set how the image scales, and
 * blanks the image on recycle.
 */
package app.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chapSohrabi.R;
import com.squareup.picasso.Picasso;

/**
 * Home and category tile: image and title (MenuAdapter).
 */
public class MenuViewHolder extends BaseViewHolder {
    public final TextView titleText;
    public final ImageView imageView;
    public final View container;

    public MenuViewHolder(View itemView) {
        super(itemView);
        titleText = itemView.findViewById(R.id.titleText);
        imageView = itemView.findViewById(R.id.imageView);
        container = itemView.findViewById(R.id.container);
    }

    /**
     * Passes the type straight to the image view; ProductCategoryFragment hands MenuAdapter either
     * CENTER_CROP or FIT_CENTER.
     */
    public void setScaleType(ImageView.ScaleType scaleType) {
        imageView.setScaleType(scaleType);
    }

    @Override
    public void clear() {
        Picasso.get().cancelRequest(imageView);
        imageView.setImageDrawable(null);
    }
}
