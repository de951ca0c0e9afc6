/*
 * Holds the title, image and select button of a template card, and releases the image when the
 * holder is cleared.
 */
package app.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chapSohrabi.R;
import com.squareup.picasso.Picasso;

/**
 * Design template card with its select button (TemplateItemAdapter).
 */
public class TemplateViewHolder extends BaseViewHolder {
    public final TextView titleText;
    public final ImageView image;
    public final View selectButton;

    public TemplateViewHolder(View itemView) {
        super(itemView);
        titleText = itemView.findViewById(R.id.titleText);
        image = itemView.findViewById(R.id.image);
        selectButton = itemView.findViewById(R.id.selectButton);
    }

    /**
     * Cancelling the pending Picasso request before dropping the drawable stops a slow load from
     * filling the card after it is bound to another template.
     */
    @Override
    public void clear() {
        Picasso.get().cancelRequest(image);
        image.setImageDrawable(null);
    }
}
