/*
 * Holds the views of one shop reply in a price request thread, looked up once per row, and drops
 * the avatar when the row is recycled.
 */
package app.holder;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.chapSohrabi.R;
import com.squareup.picasso.Picasso;

/**
 * The shop's reply in a price request, with its offer price and accept button (AskPriceDetailAdapter).
 */
public class AskPriceAdminViewHolder extends BaseViewHolder {
    public final TextView nameText;
    public final TextView dateText;
    public final TextView contentText;
    public final ImageView avatarImage;
    /**
     * attachmentButton and suggestionFileButton are typed as plain View, so only View calls such
     * as visibility and click listeners are available on them.
     */
    public final View attachmentButton;
    public final View suggestionFileButton;
    public final TextView priceText;
    public final Button acceptButton;

    public AskPriceAdminViewHolder(View itemView) {
        super(itemView);
        nameText = itemView.findViewById(R.id.nameText);
        dateText = itemView.findViewById(R.id.dateText);
        contentText = itemView.findViewById(R.id.contentText);
        avatarImage = itemView.findViewById(R.id.avatarImage);
        attachmentButton = itemView.findViewById(R.id.attachmentButton);
        suggestionFileButton = itemView.findViewById(R.id.suggestionFileButton);
        priceText = itemView.findViewById(R.id.priceText);
        acceptButton = itemView.findViewById(R.id.acceptButton);
    }

    /**
     * Only the avatar is reset here; the texts and buttons keep their old values until the adapter
     * binds the row again.
     */
    @Override
    public void clear() {
        Picasso.get().cancelRequest(avatarImage);
        avatarImage.setImageDrawable(null);
    }
}
