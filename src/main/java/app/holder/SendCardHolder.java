/*
 * Holds the image, code and title views of one send-cart card, and releases the image when the
 * holder is cleared.
 */
package app.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chapSohrabi.R;
import com.squareup.picasso.Picasso;

/**
 * Card of a factor file in a send cart (SendCardAdapter).
 */
public class SendCardHolder extends BaseViewHolder {
    public final ImageView image;
    public final TextView codeText;
    public final TextView titleText;

    public SendCardHolder(View itemView) {
        super(itemView);
        image = itemView.findViewById(R.id.image);
        codeText = itemView.findViewById(R.id.codeText);
        titleText = itemView.findViewById(R.id.titleText);
    }

    /**
     * Cancels any Picasso load still aimed at image, then empties it, so a late download or an
     * earlier picture cannot appear in this card.
     */
    @Override
    public void clear() {
        Picasso.get().cancelRequest(image);
        image.setImageDrawable(null);
    }
}
