/*
 * Holds an article card's views and resets its image when the row is recycled.
 */
package app.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chapSohrabi.R;
import com.squareup.picasso.Picasso;

/**
 * Article card: image, title, excerpt and date (ArticleAdapter).
 */
public class ArticleViewHolder extends BaseViewHolder {
    public final TextView titleText;
    public final TextView contentText;
    public final TextView dateText;
    public final ImageView image;

    public ArticleViewHolder(View itemView) {
        super(itemView);
        titleText = itemView.findViewById(R.id.titleText);
        contentText = itemView.findViewById(R.id.contentText);
        dateText = itemView.findViewById(R.id.dateText);
        image = itemView.findViewById(R.id.image);
    }

    /**
     * Cancelling first stops a Picasso load still in flight from landing on this reused view;
     * clearing the drawable then blanks it until the next bind loads.
     */
    @Override
    public void clear() {
        Picasso.get().cancelRequest(image);
        image.setImageDrawable(null);
    }
}
