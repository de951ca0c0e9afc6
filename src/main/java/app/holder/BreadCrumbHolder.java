/*
 * Caches the title and separator views of one breadcrumb step; it has no image, so there is
 * nothing to reset on recycle.
 */
package app.holder;

import android.view.View;
import android.widget.TextView;

import com.chapSohrabi.R;

/**
 * One category in the breadcrumb path (BreadCrumbAdapter).
 */
public class BreadCrumbHolder extends BaseViewHolder {
    public final TextView titleText;
    /**
     * Typed as a plain View, so only its visibility or layout can be set.
     */
    public final View separatorView;

    public BreadCrumbHolder(View itemView) {
        super(itemView);
        titleText = itemView.findViewById(R.id.titleText);
        separatorView = itemView.findViewById(R.id.separatorView);
    }
}
