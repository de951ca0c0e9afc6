/*
 * Holds an uploaded image tile's name, thumbnail and selection views, looked up once, and resets
 * the thumbnail on recycle.
 */
package app.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chapSohrabi.R;
import com.squareup.picasso.Picasso;

/**
 * Uploaded image thumbnail with its select button and selected mark (ImageAdapter).
 */
public class ImageViewHolder extends BaseViewHolder {
    public final TextView nameText;
    public final ImageView imageView;
    /**
     * selectedIcon and selectButton are plain Views, so only visibility, click listeners and other
     * View calls apply to them.
     */
    public final View selectedIcon;
    public final View selectButton;

    public ImageViewHolder(View itemView) {
        super(itemView);
        nameText = itemView.findViewById(R.id.nameText);
        imageView = itemView.findViewById(R.id.imageView);
        selectedIcon = itemView.findViewById(R.id.selectedIcon);
        selectButton = itemView.findViewById(R.id.selectButton);
    }

    /**
     * Cancel, then clear, so no earlier upload's thumbnail appears here.
     */
    @Override
    public void clear() {
        Picasso.get().cancelRequest(imageView);
        imageView.setImageDrawable(null);
    }
}
