/*
 * Builds the first banner step. Galleries come from the parent's cache, or are fetched once and
 * stored back with setBanners. Each category that has galleries becomes a titled horizontal list.
 * Its GalleryAdapter gets a fresh selection object, which ends up in selections, and the choose
 * button passes the first picked image to the parent. The upload path opens the host's image
 * chooser, reads the chosen Uri into an Attachment and clears every gallery pick. It then uploads
 * the design and hands the returned ImageInfo to applyPreset. The loader, the cached data and the
 * moves to other steps all go through the parent listener.
 */
package banner;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chapSohrabi.R;
import com.chapiroos.app.chapiroos.core.component.persian.PersianTextView;

import app.adapter.GalleryAdapter;
import app.callback.ResponseCallback;
import app.fragment.BaseFragment;
import app.model.ApiResult;
import app.model.Attachment;
import app.model.GalleryCategory;
import app.model.ImageInfo;
import app.model.BannerProduct;
import app.network.AttachmentReader;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * First step of the banner order: the user uploads a design of his own (the server answers with
 * its size, applied as a preset), picks an image from the product's galleries, or goes on without
 * a design to the product info step. The parent fragment must implement PresetListener.
 */
public class PresetFragment extends BaseFragment {

    private static final String ARG_PRODUCT_ID = "product_id";

    private int productId;
    private PresetListener listener;
    private LinearLayout galleryContainer;
    private PersianTextView emptyText;
    /**
     * Hidden while no gallery section is shown, so choosing is offered only when at least one list
     * exists.
     */
    private View chooseButton;
    /**
     * One single-choice selection per gallery category, handed over by its adapter.
     */
    private final List<GalleryCategory> selections = new ArrayList<>();

    public static PresetFragment newInstance(int productId) {
        PresetFragment fragment = new PresetFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PRODUCT_ID, productId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getParentFragment() instanceof PresetListener) {
            listener = (PresetListener) getParentFragment();
        } else {
            // Thrown at attach time, so a wrong host fails before any button can be used.
            throw new RuntimeException(context.toString() + " must implement PresetListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments, productId stays 0 and requests are made for product 0.
            productId = getArguments().getInt(ARG_PRODUCT_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return rootView = inflater.inflate(R.layout.frg_banner_preset, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        galleryContainer = rootView.findViewById(R.id.frg_banner_preset_galleries);
        emptyText = rootView.findViewById(R.id.frg_banner_preset_txt_empty);
        chooseButton = rootView.findViewById(R.id.frg_banner_preset_btn_choose);

        rootView.findViewById(R.id.frg_banner_preset_btn_upload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDesign();
            }
        });
        rootView.findViewById(R.id.frg_banner_preset_btn_no_design).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.showFinalStep();
            }
        });
        chooseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseGalleryImage();
            }
        });

        // The galleries are kept by the parent, so pages rebuilt for another step do not ask again.
        List<GalleryCategory> banners = listener != null ? listener.getBanners() : null;
        if (banners != null) {
            showGalleries(banners);
        } else {
            // listener was just read as non-null, so loadGalleries can use it directly.
            loadGalleries();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    private void loadGalleries() {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {
                onGalleriesLoaded(result);
            }

            @Override
            public void onResponse(String message) {

            }
        };
        // The parent owns the loader, and onGalleriesLoaded hides it again.
        listener.showLoading();
        BannerProduct.loadGalleries(productId, context, callback);
    }

    @SuppressWarnings("unchecked")
    private void onGalleriesLoaded(ApiResult result) {
        // A reply after detach is dropped. setBanners is then never called, so the next view
        // fetches the galleries again.
        if (!isAdded() || listener == null)
            return;
        listener.hideLoading();
        // Only a successful non-null list is cached in the parent. A failure shows the errors and
        // an empty page, and the next view asks again.
        if (result.success && result.result != null) {
            List<GalleryCategory> banners = (List<GalleryCategory>) result.result;
            listener.setBanners(banners);
            showGalleries(banners);
        } else {
            showErrors(result);
            // An empty list shows the empty text and hides the choose button.
            showGalleries(new ArrayList<GalleryCategory>());
        }
    }

    private void showGalleries(List<GalleryCategory> banners) {
        // The old sections and the selections tied to their adapters are cleared together, so no
        // pick from an earlier build survives.
        galleryContainer.removeAllViews();
        selections.clear();
        LayoutInflater inflater = LayoutInflater.from(context);
        int shown = 0;
        for (GalleryCategory category : banners) {
            // Categories without galleries get no section and are not counted. For example, three
            // categories with one empty give two sections.
            if (category.galleries == null || category.galleries.size() == 0)
                continue;
            View section = inflater.inflate(R.layout.frg_banner_preset_gallery, galleryContainer, false);
            ((PersianTextView) section.findViewById(R.id.frg_banner_preset_gallery_title)).setText(category.name);
            RecyclerView list = section.findViewById(R.id.frg_banner_preset_gallery_list);
            list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

            // A new single-choice selection for each category, with the category's id.
            // chooseGalleryImage reads its galleries list and uploadDesign clears it.
            GalleryCategory selection = new GalleryCategory();
            selection.id = category.id;
            selection.multi = false;
            selection.galleries = new ArrayList<>();
            GalleryAdapter adapter = new GalleryAdapter(context, category.galleries, selection, getChildFragmentManager()) {
                @Override
                public void bindSelection(GalleryCategory selection) {
                    // The adapter may pass the same selection more than once. The contains check
                    // keeps one entry per selection, in the order they were first bound.
                    if (!selections.contains(selection))
                        selections.add(selection);
                }
            };
            // Each item is 140 dp wide, converted with the screen density. For example, it is 420
            // px at density 3.
            adapter.setItemWidth((int) AppUtils.dpToPx(context, 140));
            list.setAdapter(adapter);
            galleryContainer.addView(section);
            shown++;
        }
        emptyText.setVisibility(shown == 0 ? View.VISIBLE : View.GONE);
        chooseButton.setVisibility(shown == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * The first ticked image goes on to the size step.
     */
    private void chooseGalleryImage() {
        // Selections are scanned in the order they were bound, and only the first image of the
        // first non-empty one is used.
        for (GalleryCategory selection : selections) {
            if (selection.galleries != null && selection.galleries.size() > 0) {
                if (listener != null)
                    listener.setSelectedImage(selection.galleries.get(0));
                return;
            }
        }
        // Reached only when no category holds a picked image.
        AppUtils.showMessage(context, getString(R.string.preset_select_image));
    }

    private void pickDesign() {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {
                // A cancelled or failed choice, or a reply after the page left, does nothing.
                if (!isAdded() || !result.success)
                    return;
                // A camera capture gives a Uri, the gallery an Intent.
                Uri uri = null;
                if (result.result instanceof Uri) {
                    uri = (Uri) result.result;
                } else if (result.result instanceof Intent) {
                    uri = ((Intent) result.result).getData();
                }
                if (uri != null)
                    uploadDesign(uri);
            }

            @Override
            public void onResponse(String message) {

            }
        };
        // The host activity shows the chooser and answers through this callback with a Uri or an
        // Intent.
        activity.showImageChooser(false, callback, getString(R.string.preset_upload_design));
    }

    private void uploadDesign(Uri uri) {
        // Null when the Uri cannot be read. The method then stops with a message before any pick
        // is cleared.
        Attachment design = new AttachmentReader(context).read(uri);
        if (design == null) {
            AppUtils.showMessage(context, getString(R.string.errorReadImages));
            return;
        }
        // An own design replaces any gallery choice.
        for (GalleryCategory selection : selections) {
            if (selection.galleries != null)
                selection.galleries.clear();
        }
        // Runs before the upload starts, so a failed upload also leaves no gallery pick in the
        // parent.
        listener.clearSelection();

        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {
                onDesignUploaded(result);
            }

            @Override
            public void onResponse(String message) {

            }
        };
        listener.showLoading();
        BannerProduct.uploadBannerImage(productId, design, context, callback);
    }

    private void onDesignUploaded(ApiResult result) {
        if (!isAdded() || listener == null)
            return;
        listener.hideLoading();
        if (result.success && result.result != null) {
            // The reply is cast to ImageInfo and passed to the parent, which applies it as the
            // preset.
            listener.applyPreset((ImageInfo) result.result);
        } else {
            // The generic upload message shows only when the server sent no error list. showErrors
            // runs in both cases.
            if (result.errors == null || result.errors.size() == 0)
                AppUtils.showMessage(context, getString(R.string.error_file_upload));
            showErrors(result);
        }
    }

    /**
     * The parent keeps the flow's shared state: the cached galleries, the chosen image, the preset
     * and the loader. A page rebuilt for another step therefore loses none of it.
     */
    public interface PresetListener {
        void applyPreset(ImageInfo preset);

        void setBanners(List<GalleryCategory> banners);

        List<GalleryCategory> getBanners();

        void setSelectedImage(Attachment image);

        void showLoading();

        void hideLoading();

        void clearSelection();

        void showFinalStep();
    }
}
