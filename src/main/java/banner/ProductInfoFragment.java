/*
 * Shows the banner's quantity field and up to three option spinners for colour, size and design
 * side. Each choice goes straight to the parent fragment through ProductInfoListener, and the
 * parent also supplies the option lists. onAttach takes the parent as the listener and onCreate
 * reads the type argument. onViewCreated then seeds the quantity with 1 and selects the first item
 * of every group that exists, so the parent holds a full set of values before the user touches
 * anything. With type 1, a next button checks the quantity and hands the parent an empty custom
 * ImageSize.
 */
package banner;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.chapSohrabi.R;
import com.chapiroos.app.chapiroos.core.component.persian.PersianText;

import app.adapter.SpinnerItemAdapter;
import app.banner.ImageSizeFragment;
import app.fragment.BaseFragment;
import app.model.ImageSize;
import app.model.ProductOptionItem;
import app.model.SpinnerItem;
import app.util.AppUtils;
import app.util.JsonReader;

import java.util.ArrayList;
import java.util.List;

/**
 * The banner's quantity, colour, size and design side, the last three from the product's special
 * options grouped by their key. Every choice goes to the parent at once, so the defaults hold even
 * when the steps pass this page by. Built with type 1 it is the step of an order without a design:
 * going on asks for a custom size. The parent fragment must implement ProductInfoListener (and
 * ImageSizeListener for that last move).
 */
public class ProductInfoFragment extends BaseFragment {

    /**
     * Group keys asked of the parent. selectItem compares against them, and any key other than
     * colour or size is treated as the design side.
     */
    public static final String GROUP_COLOR = "color";
    public static final String GROUP_SIZE = "size";
    public static final String GROUP_DIRECTION = "direction";

    /**
     * Argument key, and the only type value that shows the next button. Any other value hides it,
     * including the 0 left when no arguments were set.
     */
    private static final String ARG_TYPE = "type";
    private static final int TYPE_FINAL_STEP = 1;

    /**
     * Read once in onCreate; it stays 0 if the fragment was created without arguments.
     */
    private int type;
    private ProductInfoListener listener;
    private PersianText quantityInput;

    /**
     * Building through this method puts the type in the arguments, so it survives the fragment
     * being recreated.
     */
    public static ProductInfoFragment newInstance(int type) {
        ProductInfoFragment fragment = new ProductInfoFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The parent fragment, not the activity, must be the listener. Attaching under anything
        // else fails at once.
        if (getParentFragment() instanceof ProductInfoListener) {
            listener = (ProductInfoListener) getParentFragment();
        } else {
            throw new RuntimeException(context.toString() + " must implement ProductInfoListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getInt(ARG_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return rootView = inflater.inflate(R.layout.frg_banner_product_info, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        quantityInput = rootView.findViewById(R.id.frg_banner_info_txt_quantity);
        // The text is set before the watcher is added, so this initial value does not fire
        // afterTextChanged. The explicit setQuantity(1) gives the parent the same value directly.
        quantityInput.setText("1");
        listener.setQuantity(1);
        quantityInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The listener is cleared in onDetach, so late text events are ignored. The
                // trimmed text is turned into a number by JsonReader.parseInt.
                if (listener != null)
                    listener.setQuantity(JsonReader.parseInt(s.toString().trim()));
            }
        });

        // Each bind touches only its own row and group, so their order does not matter. They must
        // run after the listener is attached, since they query it directly.
        bindGroup(GROUP_COLOR, R.id.frg_banner_info_color_holder, R.id.frg_banner_info_spinner_color);
        bindGroup(GROUP_SIZE, R.id.frg_banner_info_size_holder, R.id.frg_banner_info_spinner_size);
        bindGroup(GROUP_DIRECTION, R.id.frg_banner_info_direction_holder, R.id.frg_banner_info_spinner_direction);

        View nextButton = rootView.findViewById(R.id.frg_banner_info_btn_next);
        // Only the final-step type offers this button; otherwise this page has no way forward of
        // its own.
        nextButton.setVisibility(type == TYPE_FINAL_STEP ? View.VISIBLE : View.GONE);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToSize();
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so spinner and text callbacks arriving after detach see null and do nothing.
        listener = null;
    }

    /**
     * A group the product lacks hides its row; otherwise its first item is chosen to begin with.
     */
    private void bindGroup(final String groupKey, int holderId, int spinnerId) {
        View holder = rootView.findViewById(holderId);
        // A missing group hides its whole row and sends nothing for that group to the parent.
        if (!listener.containsGroup(groupKey)) {
            holder.setVisibility(View.GONE);
            return;
        }
        holder.setVisibility(View.VISIBLE);

        final List<ProductOptionItem> items = listener.getGroupItems(groupKey);
        List<SpinnerItem> spinnerItems = new ArrayList<>();
        // Spinner item ids are list positions, so the position in onItemSelected indexes straight
        // back into items.
        for (int i = 0; i < items.size(); i++) {
            ProductOptionItem item = items.get(i);
            SpinnerItem spinnerItem = new SpinnerItem(i, item.optionName, item.optionDescription);
            spinnerItems.add(spinnerItem);
        }
        Spinner spinner = rootView.findViewById(spinnerId);
        spinner.setAdapter(new SpinnerItemAdapter(context, spinnerItems));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // items is the list captured above, so position 2 selects items.get(2).
                selectItem(groupKey, items.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The first item is sent here directly rather than waiting for the spinner's own selection
        // callback. An empty group sends nothing.
        if (items.size() > 0)
            selectItem(groupKey, items.get(0));
    }

    private void selectItem(String groupKey, ProductOptionItem item) {
        // Guards the spinner callback, which can fire after onDetach cleared the listener.
        if (listener == null)
            return;
        // Colour and size send the option's name, while the design side sends its preDefinedValue
        // as an int.
        if (GROUP_COLOR.equals(groupKey)) {
            listener.setColor(item.optionName);
        } else if (GROUP_SIZE.equals(groupKey)) {
            listener.setSize(item.optionName);
        } else {
            listener.setDesignSide(item.preDefinedValue);
        }
    }

    /**
     * With no design there is no preset size: the size is typed on the dimensions step.
     */
    private void goToSize() {
        // A null text counts as empty. A parsed value below 1, such as 0, shows the message and
        // keeps the user on this step.
        if (JsonReader.parseInt(quantityInput.getText() != null ? quantityInput.getText().toString().trim() : "") < 1) {
            AppUtils.showMessage(context, getString(R.string.countCannotBeLessThenOne));
            return;
        }
        // If the parent does not implement ImageSizeListener, the click does nothing after the
        // quantity check.
        if (getParentFragment() instanceof ImageSizeFragment.ImageSizeListener) {
            ImageSizeFragment.ImageSizeListener sizeListener = (ImageSizeFragment.ImageSizeListener) getParentFragment();
            // The custom flag is set first, then an empty ImageSize is passed on, leaving the
            // dimensions to the next step.
            sizeListener.setCustomSelected(true);
            sizeListener.onSizeSelected(new ImageSize());
        }
    }

    /**
     * Implemented by the parent fragment. getGroupItems is only called for keys that containsGroup
     * accepted.
     */
    public interface ProductInfoListener {
        boolean containsGroup(String groupKey);

        List<ProductOptionItem> getGroupItems(String groupKey);

        void setDesignSide(int side);

        void setSize(String size);

        void setQuantity(int quantity);

        void setColor(String color);
    }
}
