/*
 * Holds the views of one message the user wrote: name, date, content, avatar and attachment
 * button, looked up by the same ids as TicketAdminViewHolder.
 */
package app.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chapSohrabi.R;
import com.squareup.picasso.Picasso;

/**
 * The user's own message in a ticket (TicketChatAdapter).
 */
public class TicketUserViewHolder extends BaseViewHolder {
    public final TextView nameText;
    public final TextView dateText;
    public final TextView contentText;
    public final ImageView avatarImage;
    public final View attachmentButton;

    public TicketUserViewHolder(View itemView) {
        super(itemView);
        nameText = itemView.findViewById(R.id.nameText);
        dateText = itemView.findViewById(R.id.dateText);
        contentText = itemView.findViewById(R.id.contentText);
        avatarImage = itemView.findViewById(R.id.avatarImage);
        attachmentButton = itemView.findViewById(R.id.attachmentButton);
    }

    /**
     * Cancels the avatar's outstanding Picasso request and then clears its drawable, so the reused
     * row shows neither an old avatar nor one that finishes loading late.
     */
    @Override
    public void clear() {
        Picasso.get().cancelRequest(avatarImage);
        avatarImage.setImageDrawable(null);
    }
}
