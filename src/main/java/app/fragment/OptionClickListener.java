/*
 * A tap on an option view stores the option's id as the owner's pendingOptionId. It then opens the
 * image chooser titled with the name of the file option found for the current pendingFileId.
 */
package app.fragment;

import android.view.View;

import app.model.ProductFile;

class OptionClickListener implements View.OnClickListener {
    final OptionSelectCallback callback;
    OptionClickListener(OptionSelectCallback cb) { this.callback = cb; }
    @Override
    public void onClick(View v) {
        callback.owner.pendingOptionId = callback.optionId;
        ProductFile file = callback.owner.findFileOption(callback.owner.pendingFileId);
        callback.owner.showImageChooser(file.name);
    }
}
