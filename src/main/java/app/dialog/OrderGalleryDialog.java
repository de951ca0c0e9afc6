/*
 * Shows the images of one gallery category in a two-column grid and lets GalleryAdapter record the
 * picks. The host must call the setters before show(), because the listener, the fragment manager
 * and the category live only in fields. onCreateView fetches the images with
 * Attachment.loadByCategory, and onImagesLoaded fills the grid. The adapter hands the updated
 * category back through bindSelection. Both the confirm button and a cancel call reportResult, so
 * the host gets the category once per close.
 */
package app.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chapSohrabi.R;

import java.util.List;

import app.adapter.GalleryAdapter;
import app.callback.ResponseCallback;
import app.model.ApiResult;
import app.model.Attachment;
import app.model.GalleryCategory;
import app.util.AppUtils;

/**
 * Lets the user tick images of one gallery category of a product. The ticks go straight into the
 * category's galleries; when the dialog closes, the category is handed to the result listener.
 */
public class OrderGalleryDialog extends BaseDialog {

    private ResponseCallback resultListener;
    private FragmentManager fragmentManager;
    /**
     * Starts as the host's category and is replaced by whatever the adapter passes to
     * bindSelection; this is the value reported on close.
     */
    private GalleryCategory selectedItem;
    private View progress;
    private RecyclerView recyclerView;

    public void setResultListener(ResponseCallback resultListener) {
        this.resultListener = resultListener;
    }

    /**
     * The manager on which the gallery shows an image in full screen.
     */
    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void setSelectedItem(GalleryCategory selectedItem) {
        this.selectedItem = selectedItem;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_list, container, false);
        progress = view.findViewById(R.id.dialog_list_progress);
        recyclerView = view.findViewById(R.id.dialog_list_recycler);
        // Two columns per row for the image grid.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));

        // A dialog restored without its host's data has nothing to show.
        if (selectedItem == null) {
            progress.setVisibility(View.GONE);
            return view;
        }
        ((TextView) view.findViewById(R.id.dialog_list_title)).setText(selectedItem.name);
        view.findViewById(R.id.dialog_list_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss() does not trigger onCancel, so reporting here as well does not double
                // the report.
                dismiss();
                reportResult();
            }
        });

        // The images are requested by the category's galleryCategoryId, and the answer arrives in
        // onImagesLoaded.
        Attachment.loadByCategory(selectedItem.galleryCategoryId, requireContext(), new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {
                onImagesLoaded(result);
            }

            @Override
            public void onResponse(String response) {
            }
        });
        return view;
    }

    private void onImagesLoaded(ApiResult result) {
        // The fetch may finish after the dialog is gone; the views are then left alone.
        if (!isAdded())
            return;
        progress.setVisibility(View.GONE);

        // On failure the grid stays empty and only the first error, if there is one, is shown.
        if (!result.success) {
            if (result.errors.size() > 0)
                AppUtils.showMessage(getContext(), result.errors.get(0));
            return;
        }

        // The cast relies on loadByCategory putting a list of Attachment into result.result.
        List<Attachment> images = (List<Attachment>) result.result;
        // The manager from setFragmentManager is used when one was set; otherwise the manager this
        // dialog was shown on.
        FragmentManager imageManager = fragmentManager != null ? fragmentManager : getParentFragmentManager();
        recyclerView.setAdapter(new GalleryAdapter(getContext(), images, selectedItem, imageManager) {
            @Override
            public void bindSelection(GalleryCategory selection) {
                selectedItem = selection;
            }
        });
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        reportResult();
    }

    private void reportResult() {
        if (resultListener == null)
            return;
        ApiResult result = new ApiResult();
        // Always reported as success. The payload is the current category, which is null if the
        // dialog was restored without one.
        result.success = true;
        result.result = selectedItem;
        resultListener.onResult(result);
    }
}
