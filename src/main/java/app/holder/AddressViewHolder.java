/*
 * Caches the views of one saved-address row once, so the adapter can fill them on each bind
 * without searching the layout again.
 */
package app.holder;

import android.view.View;
import android.widget.TextView;

import com.chapSohrabi.R;

/**
 * Row of a saved address with its edit and delete buttons (AddressAdapter).
 */
public class AddressViewHolder extends BaseViewHolder {
    public final TextView usernameText;
    public final TextView phoneText;
    public final TextView ostanText;
    public final TextView cityText;
    public final TextView addressText;
    public final View editButton;
    public final View deleteButton;

    /**
     * Every id must exist in the inflated row layout; findViewById returns null for a missing one,
     * and the adapter would then fail when it uses that field.
     */
    public AddressViewHolder(View itemView) {
        super(itemView);
        usernameText = itemView.findViewById(R.id.usernameText);
        phoneText = itemView.findViewById(R.id.phoneText);
        ostanText = itemView.findViewById(R.id.ostanText);
        cityText = itemView.findViewById(R.id.cityText);
        addressText = itemView.findViewById(R.id.addressText);
        editButton = itemView.findViewById(R.id.editButton);
        deleteButton = itemView.findViewById(R.id.deleteButton);
    }
}
