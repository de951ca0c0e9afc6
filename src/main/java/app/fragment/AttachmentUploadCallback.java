/*
 * Handles the server's answer to a file upload for one file slot of a ProductOrderFragment, where
 * the slot is the view whose id is viewId. On success it stores the uploaded file on the owner's
 * product, marks the slot as uploaded and records the file's count. On failure it drops any
 * recorded count, removes the slot's progress view and shows the errors.
 */
package app.fragment;

import android.view.ViewManager;
import android.widget.RelativeLayout;

import com.chapSohrabi.R;
import com.chapiroos.app.chapiroos.core.component.persian.PersianTextView;

import app.model.ApiResult;
import app.model.UploadedFile;
import app.callback.ResponseCallback;
import app.util.AppUtils;

import java.util.List;

class AttachmentUploadCallback implements ResponseCallback {
    final ProductOrderFragment owner;
    final int viewId;
    AttachmentUploadCallback(ProductOrderFragment owner, int viewId) {
        this.owner = owner;
        this.viewId = viewId;
    }
    @Override
    public void onResult(ApiResult result) {
        // The click listener is installed before the result is checked, so the slot can be tapped
        // to pick a file again whether or not the upload succeeded.
        owner.rootView.findViewById(viewId).setOnClickListener(new UploadClickListener(this));

        if (result.success) {
            UploadedFile file = (UploadedFile) result.result;
            owner.product.setFileUploadResult(viewId, file);

            PersianTextView stateText = owner.rootView.findViewWithTag(String.valueOf(viewId) + "_state_text");
            if (stateText != null)
                stateText.setText(owner.getString(R.string.selected_uploaded));

            // Only a positive count is stored. updateFileCount runs only after pendingFileCounts
            // has changed, both here and in the failure branch.
            if (file.count > 0) {
                owner.pendingFileCounts.put(viewId, file.count);
                owner.updateFileCount();
            }
        } else {
            if (owner.pendingFileCounts.containsKey(viewId)) {
                owner.pendingFileCounts.remove(viewId);
                owner.updateFileCount();
            }
            // The two branches use differently shaped tags: for viewId 42 this looks up
            // "42-result", while the success branch looks up "42_state_text".
            RelativeLayout loader = owner.rootView.findViewWithTag(String.format("%s-%s", viewId, "result"));
            if (loader != null) {
                ViewManager parent = (ViewManager) loader.getParent();
                parent.removeView(loader);
            }
            List<String> errors = result.errors;
            if (errors != null && errors.size() > 0) {
                for (String error : result.errors)
                    AppUtils.showMessage(owner.context, error);
            } else
                AppUtils.showMessage(owner.context, owner.getString(R.string.error_file_upload));
        }
    }
    @Override public void onResponse(String message) { }
}
