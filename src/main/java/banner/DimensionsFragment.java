/*
 * One step in a step flow that reads two sizes from text inputs. onAttach binds the parent as the
 * listener or throws, and onDetach clears it. onResume refills both inputs from
 * listener.getDimensions each time the page returns. The host asks isStepValid, then calls
 * submitStep, which writes the parsed numbers back through setWidth and setDepth. The restart
 * button asks the parent to reset the flow.
 */
package banner;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chapSohrabi.R;
import com.chapiroos.app.chapiroos.core.component.persian.PersianText;
import com.chapiroos.app.chapiroos.core.component.persian.PersianTextView;

import app.fragment.BaseFragment;
import app.model.ImageSize;
import app.product.StepFragment;
import app.util.AppUtils;

/**
 * The banner's width and depth, in metres. They start from the size the earlier steps chose
 * (type 2: the uploaded design's own size) and go to the parent when the step is submitted. The
 * parent fragment must implement DimensionsListener.
 */
public class DimensionsFragment extends BaseFragment implements StepFragment {

    private static final String ARG_TYPE = "type";
    /**
     * Only this type gets the preset hint. Every other value shows the general hint.
     */
    private static final int TYPE_PRESET = 2;

    private int type;
    private DimensionsListener listener;
    private PersianText widthInput;
    private PersianText depthInput;

    public static DimensionsFragment newInstance(int type) {
        DimensionsFragment fragment = new DimensionsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getParentFragment() instanceof DimensionsListener) {
            listener = (DimensionsListener) getParentFragment();
        } else {
            // Thrown so a wrong host fails as soon as the page is attached, not on the first
            // submit.
            throw new RuntimeException(context.toString() + " must implement DimensionsListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments, type stays 0 and the general hint is shown.
            type = getArguments().getInt(ARG_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return rootView = inflater.inflate(R.layout.frg_banner_dimensions, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        widthInput = rootView.findViewById(R.id.frg_banner_dimensions_txt_width);
        depthInput = rootView.findViewById(R.id.frg_banner_dimensions_txt_depth);
        PersianTextView hintText = rootView.findViewById(R.id.frg_banner_dimensions_txt_hint);
        // The type changes only the hint text. Reading and validation are the same for both.
        hintText.setText(type == TYPE_PRESET ? R.string.dimensions_hint_preset : R.string.dimensions_hint);

        rootView.findViewById(R.id.frg_banner_dimensions_btn_restart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.reset();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The size may have been chosen on another page while this one was kept alive.
        ImageSize size = listener != null ? listener.getDimensions() : null;
        // A zero or negative size leaves its input empty, so the user must type a value instead of
        // submitting 0.
        if (size != null) {
            // setWidth stores into the width and setDepth into the height, so they are read back
            // the same way.
            widthInput.setText(size.width > 0 ? AppUtils.formatNumber(size.width) : "");
            depthInput.setText(size.height > 0 ? AppUtils.formatNumber(size.height) : "");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a detached page keeps no reference to its parent.
        listener = null;
    }

    private double readValue(PersianText input) {
        try {
            // Commas are removed first, so "1,250.5" (as formatNumber writes it) reads back as
            // 1250.5. Empty or non-numeric text gives 0.
            return Double.parseDouble(input.getText() != null ? input.getText().toString().trim().replace(",", "") : "");
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    @Override
    public boolean isStepValid() {
        // Zero, negative and unreadable entries all fail with a message. Width is checked before
        // depth, so only one message shows at a time.
        if (readValue(widthInput) <= 0) {
            AppUtils.showMessage(context, getString(R.string.error_no_width));
            return false;
        }
        if (readValue(depthInput) <= 0) {
            AppUtils.showMessage(context, getString(R.string.error_no_height));
            return false;
        }
        // Also false, with no message, when the parent has no dimensions object or the page is
        // already detached.
        return listener != null && listener.getDimensions() != null;
    }

    @Override
    public void submitStep() {
        // Depends on isStepValid having passed, which guarantees a listener and positive values.
        // The inputs are read again here, not cached.
        listener.setWidth(readValue(widthInput));
        listener.setDepth(readValue(depthInput));
    }

    /**
     * The parent owns the size. getDimensions gives the object that onResume and isStepValid read,
     * and reset restarts the flow.
     */
    public interface DimensionsListener {
        void setWidth(double width);

        void setDepth(double depth);

        ImageSize getDimensions();

        void reset();
    }
}
