/*
 * Holds the views of one past cart row, looked up once, and blanks its image when the row is
 * recycled.
 */
package app.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chapSohrabi.R;
import com.squareup.picasso.Picasso;

/**
 * Row of a past cart with its details button (CartHistoryAdapter).
 */
public class CartHistoryHolder extends BaseViewHolder {
    public final TextView titleText;
    public final TextView codeText;
    public final TextView statusText;
    public final TextView dateText;
    public final ImageView imageView;
    /**
     * detailsButton is a plain View, so any view in the layout with that id can serve as the
     * button.
     */
    public final View detailsButton;

    public CartHistoryHolder(View itemView) {
        super(itemView);
        titleText = itemView.findViewById(R.id.titleText);
        codeText = itemView.findViewById(R.id.codeText);
        statusText = itemView.findViewById(R.id.statusText);
        dateText = itemView.findViewById(R.id.dateText);
        imageView = itemView.findViewById(R.id.imageView);
        detailsButton = itemView.findViewById(R.id.detailsButton);
    }

    /**
     * Cancel, then clear, so a late load for an earlier cart never appears in this reused row.
     */
    @Override
    public void clear() {
        Picasso.get().cancelRequest(imageView);
        imageView.setImageDrawable(null);
    }
}
