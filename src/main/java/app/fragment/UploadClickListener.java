/*
 * A tap on a file slot stores the slot's view id as the owner's pendingFileId. It then opens the
 * image chooser titled with the name of that slot's file option.
 */
package app.fragment;

import android.view.View;

import app.model.ProductFile;

class UploadClickListener implements View.OnClickListener {
    final AttachmentUploadCallback callback;
    UploadClickListener(AttachmentUploadCallback cb) { this.callback = cb; }
    @Override
    public void onClick(View v) {
        callback.owner.pendingFileId = callback.viewId;
        ProductFile file = callback.owner.findFileOption(callback.owner.pendingFileId);
        callback.owner.showImageChooser(file.name);
    }
}
