/*
 * Shows the product image supplied by the parent fragment and a grid of that product's sizes, and
 * lets the user pick one listed size or a custom size. The parent must implement
 * ImageSizeListener, because onAttach takes the listener from getParentFragment. That listener
 * supplies the product through getProduct and receives each choice through setCustomSelected and
 * onSizeSelected. onViewCreated builds the views with an empty adapter, and onResume loads the
 * image and the sizes, so the grid is refilled each time the fragment resumes. Picking a listed
 * size resets the custom field's background, and picking custom clears the grid selection and
 * reports a new, empty ImageSize.
 */
package app.banner;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chapSohrabi.R;
import com.chapiroos.app.chapiroos.core.component.persian.PersianTextView;
import com.squareup.picasso.Picasso;

import app.adapter.ImageSizeAdapter;
import app.fragment.BaseFragment;
import app.model.ImageSize;
import app.model.Attachment;

import java.util.ArrayList;

public class ImageSizeFragment extends BaseFragment {
    /* ------------------------------------------------------------------------
       ---------------------------- fields ------------------------------------
------------------------------------------------------------------------ */

    private ImageSizeListener listener;
    /**
     * Target of the Picasso load in onResume.
     */
    private ImageView selectedImage;
    private PersianTextView customSizeText;
    /**
     * Kept so that onResume can hand it the sizes and the custom click handler can clear its
     * selection.
     */
    private ImageSizeAdapter sizeAdapter;
    /**
     * Kept so that onResume can narrow the column count to the number of sizes.
     */
    private GridLayoutManager layoutManager;

    /* ------------------------------------------------------------------------
       ---------------------------- initViews ---------------------------------
    ------------------------------------------------------------------------ */

    private void initViews() {
        selectedImage = rootView.findViewById(R.id.selectedImage);
        customSizeText = rootView.findViewById(R.id.customSizeTxt);
        RecyclerView recyclerView = rootView.findViewById(R.id.availableSizeRecyclerview);
        // The adapter starts with an empty list, and the real sizes only arrive in onResume.
        recyclerView.setAdapter(sizeAdapter = new ImageSizeAdapter(new ArrayList<>(), getContext(), new ImageSizeAdapter.SizeClickListener() {
            @Override
            public void onSizeClick(ImageSize size) {
                // While no listener is attached (before onAttach or after onDetach), a size click
                // does nothing at all, not even the background reset.
                if (listener != null) {
                    if (getContext() != null)
                        customSizeText.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.background_border_gray));

                    // The custom flag is cleared before the size is reported, so the parent sees a
                    // listed size rather than a custom one.
                    listener.setCustomSelected(false);
                    size.setSelected(true);
                    listener.onSizeSelected(size);
                }
            }
        }));
        recyclerView.setHasFixedSize(false);
        recyclerView.setNestedScrollingEnabled(false);
        // Three columns is only the starting value; onResume lowers it when the product has fewer
        // sizes.
        recyclerView.setLayoutManager(layoutManager = new GridLayoutManager(getContext(), 3));

        customSizeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the grid first, so a listed size and the custom field are never both
                // highlighted.
                sizeAdapter.clearSelection();
                if (getContext() != null)
                    customSizeText.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.direction_type_selected_background));

                listener.setCustomSelected(true);
                // A freshly constructed ImageSize with default values stands for the custom
                // choice, together with the flag set just above.
                listener.onSizeSelected(new ImageSize());
            }
        });
    }

    /* ------------------------------------------------------------------------
       ---------------------------- Life Cycle --------------------------------
    ------------------------------------------------------------------------ */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return rootView = inflater.inflate(R.layout.fragment_frg_banner_image_size, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener comes from the parent fragment, not from the Context, so attaching this
        // fragment under any other parent throws.
        if (getParentFragment() instanceof ImageSizeListener) {
            listener = (ImageSizeListener) getParentFragment();
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that clicks and resumes after detaching do not reach the old parent.
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (listener != null) {
            Attachment product = listener.getProduct();
            if (product != null) {
                Picasso.get()
                        .load("https://app.example/" + product.path)
                        .into(selectedImage);

                // The column count is the number of sizes, capped at 3 and kept at least 1, since
                // GridLayoutManager rejects a span count below 1. For example, 5 sizes give 3, 2
                // sizes give 2, and 0 sizes give 1.
                int spanCount = Math.min(3, product.sizes.size() > 0 ? product.sizes.size() : 1);
                layoutManager.setSpanCount(spanCount);
                // Sizes are set after the span count, so the new items are laid out with the new
                // column count.
                sizeAdapter.setItems(product.sizes);
            }
        }
    }

    /* ------------------------------------------------------------------------
       --------------- Interface  Callback ------------------------------------
    ------------------------------------------------------------------------ */

    public interface ImageSizeListener {
        /**
         * true when the custom field was picked and false when a listed size was picked; it is
         * always called before onSizeSelected.
         */
        void setCustomSelected(boolean customSelected);

        void onSizeSelected(ImageSize size);

        /**
         * Read on every onResume; a null product leaves the image and the grid unchanged.
         */
        Attachment getProduct();
    }
}
