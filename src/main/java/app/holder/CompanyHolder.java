/*
 * Holds one print shop's name, location, logo and select control, looked up once, and drops the
 * logo on recycle.
 */
package app.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chapSohrabi.R;
import com.squareup.picasso.Picasso;

/**
 * Print shop row of the company search (CompanyAdapter).
 */
public class CompanyHolder extends BaseViewHolder {
    public final TextView nameText;
    public final TextView locationText;
    public final ImageView logoView;
    public final View selectView;

    public CompanyHolder(View itemView) {
        super(itemView);
        nameText = itemView.findViewById(R.id.nameText);
        locationText = itemView.findViewById(R.id.locationText);
        logoView = itemView.findViewById(R.id.logoView);
        selectView = itemView.findViewById(R.id.selectView);
    }

    /**
     * Cancel, then clear, so a logo still downloading for a previous shop does not show on this
     * reused row.
     */
    @Override
    public void clear() {
        Picasso.get().cancelRequest(logoView);
        logoView.setImageDrawable(null);
    }
}
