/*
 * Holds a chosen gallery image's thumbnail, display name and file name, looked up once per row.
 */
package app.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chapSohrabi.R;
import com.squareup.picasso.Picasso;

/**
 * Gallery image chosen in an order (OrderImageAdapter).
 */
public class OrderImageHolder extends BaseViewHolder {
    public final ImageView imageView;
    public final TextView nameText;
    /**
     * nameText and fileNameText are separate views, so a label and the file name can be shown
     * apart.
     */
    public final TextView fileNameText;

    public OrderImageHolder(View itemView) {
        super(itemView);
        imageView = itemView.findViewById(R.id.imageView);
        nameText = itemView.findViewById(R.id.nameText);
        fileNameText = itemView.findViewById(R.id.fileNameText);
    }

    /**
     * Cancelling first prevents a pending load for another image from landing after this reset.
     */
    @Override
    public void clear() {
        Picasso.get().cancelRequest(imageView);
        imageView.setImageDrawable(null);
    }
}
