/*
 * Holds a gallery tile's check box and image, looked up once, and blanks the image when the tile
 * is reused.
 */
package app.holder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.chapSohrabi.R;
import com.squareup.picasso.Picasso;

/**
 * Selectable gallery image; the check box is a PersianCheckbox in the layout (GalleryAdapter).
 */
public class GalleryViewHolder extends BaseViewHolder {
    /**
     * The field type is CheckBox, so the layout's view must be a CheckBox or a subclass of it, or
     * the constructor's cast fails.
     */
    public final CheckBox checkbox;
    public final ImageView imageView;

    public GalleryViewHolder(View itemView) {
        super(itemView);
        checkbox = itemView.findViewById(R.id.checkbox);
        imageView = itemView.findViewById(R.id.imageView);
    }

    @Override
    public void clear() {
        Picasso.get().cancelRequest(imageView);
        imageView.setImageDrawable(null);
    }
}
