/*
 * Caches the single name view of a group row; it has no image, so the base clear() does nothing.
 */
package app.holder;

import android.view.View;
import android.widget.TextView;

import com.chapSohrabi.R;

/**
 * Row of a special product group (CategoryAdapter).
 */
public class CategoryViewHolder extends BaseViewHolder {
    public final TextView nameText;

    public CategoryViewHolder(View itemView) {
        super(itemView);
        nameText = itemView.findViewById(R.id.nameText);
    }
}
