/*
 * Common base so adapters can call clear() on any holder without knowing its type.
 */
package app.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Parent of the app's view holders. Adapters call clear() when a row is recycled; holders that
 * load images cancel the pending load there and drop the picture, so a reused row shows no stale
 * one.
 */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Empty by default, since holders without images need nothing reset.
     */
    public void clear() {
    }
}
