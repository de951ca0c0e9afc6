/*
 * Caches the message, date and action button views of one notification row; it has no image, so
 * nothing is reset on recycle.
 */
package app.holder;

import android.view.View;
import android.widget.TextView;

import com.chapSohrabi.R;

/**
 * Notification row with its action button (NotificationAdapter).
 */
public class NotificationViewHolder extends BaseViewHolder {
    public final TextView messageText;
    public final TextView dateText;
    /**
     * actionButton is a plain View, so any clickable view with that id fits.
     */
    public final View actionButton;

    public NotificationViewHolder(View itemView) {
        super(itemView);
        messageText = itemView.findViewById(R.id.messageText);
        dateText = itemView.findViewById(R.id.dateText);
        actionButton = itemView.findViewById(R.id.actionButton);
    }
}
