/*
 * Builds the banner's finishing options at run time from the parent's option groups. Edge
 * whitening gets a checkbox per side, and punch and sleeve get a count row per side. Each control
 * is prefilled from the selections the parent already stores. Every change goes straight to the
 * parent through PunchListener, keyed by the option item's id, so the values live in the parent
 * and are read back whenever the view is rebuilt. A fixed checkbox toggles four-corner punching,
 * and an empty-state text appears only when none of the three groups exists.
 */
package banner;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.chapSohrabi.R;
import com.chapiroos.app.chapiroos.core.component.persian.PersianCheckbox;
import com.chapiroos.app.chapiroos.core.component.persian.PersianText;
import com.chapiroos.app.chapiroos.core.component.persian.PersianTextView;

import app.fragment.BaseFragment;
import app.model.ProductOptionItem;
import app.util.AppUtils;
import app.util.JsonReader;

import java.util.List;

/**
 * The banner's finishing per side: edge whitening (a tick per side), punch (four corners, or a
 * count per side) and sleeve (a count per side), each side being an item of the product's special
 * option group of that key. Choices go to the parent at once, keyed by the item's id. The parent
 * fragment must implement PunchListener.
 */
public class PunchFragment extends BaseFragment {

    /**
     * Group keys asked of the parent. bindCounts sends counts for any group other than punch to
     * the sleeve setter.
     */
    public static final String GROUP_WHITE = "white";
    public static final String GROUP_PUNCH = "punch";
    public static final String GROUP_SLEEVE = "lifa";

    /**
     * Set from the parent in onAttach and cleared in onDetach; every callback checks it for null.
     */
    private PunchListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getParentFragment() instanceof PunchListener) {
            listener = (PunchListener) getParentFragment();
        } else {
            throw new RuntimeException(context.toString() + " must implement PunchListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return rootView = inflater.inflate(R.layout.frg_banner_punch, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        boolean hasWhite = bindSides();
        // Each bind returns whether its group exists, which feeds the empty-state text below.
        // Stored counts are read from the parent so the rows refill when the view is rebuilt.
        boolean hasPunch = bindCounts(GROUP_PUNCH, R.id.frg_banner_punch_holder, R.id.frg_banner_punch_container, listener.getClampCounts());
        boolean hasSleeve = bindCounts(GROUP_SLEEVE, R.id.frg_banner_sleeve_holder, R.id.frg_banner_sleeve_container, listener.getSleeveCounts());

        PersianCheckbox fourPunch = rootView.findViewById(R.id.frg_banner_punch_check_four);
        fourPunch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (listener != null)
                    listener.setPunchSelected(isChecked);
            }
        });
        // Reported once right away, so the parent holds the checkbox's state even if the user
        // never toggles it.
        listener.setPunchSelected(fourPunch.isChecked());

        // The empty note shows only when all three groups are missing; any one present group hides
        // it.
        rootView.findViewById(R.id.frg_banner_punch_txt_empty).setVisibility(hasWhite || hasPunch || hasSleeve ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A custom size is priced by the server only, so the per-side prices are not shown then.
        rootView.findViewById(R.id.frg_banner_punch_txt_price_note)
                .setVisibility(listener != null && listener.isCustomSelected() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    private String itemTitle(ProductOptionItem item) {
        // A side priced above 0 shows its price in brackets, unless a custom size is selected. A
        // free side, or any side under a custom size, shows just the name. This uses the listener
        // unchecked, so it must run while attached.
        if (item.price > 0 && !listener.isCustomSelected())
            return String.format("%s (%s)", item.optionName, AppUtils.formatPrice(context, item.price, true));
        return item.optionName;
    }

    private boolean bindSides() {
        View holder = rootView.findViewById(R.id.frg_banner_white_holder);
        if (!listener.containsGroup(GROUP_WHITE)) {
            holder.setVisibility(View.GONE);
            return false;
        }
        LinearLayout container = rootView.findViewById(R.id.frg_banner_white_container);
        // Ticks come from the parent's stored map keyed by option id; a side absent from it starts
        // unticked.
        SparseBooleanArray selected = listener.getSelectedSides();
        for (final ProductOptionItem item : listener.getGroupItems(GROUP_WHITE)) {
            // One checkbox is built in code per side and added in the group's item order.
            PersianCheckbox check = new PersianCheckbox(context, null);
            check.setText(itemTitle(item));
            // The tick is restored before the listener is attached, so restoring it does not send
            // it back to the parent.
            check.setChecked(selected.get(item.id, false));
            check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The item is captured per checkbox, so each one reports its own option id.
                    if (listener != null)
                        listener.setSideSelected(item.id, isChecked);
                }
            });
            container.addView(check);
        }
        return true;
    }

    /**
     * One count field per side; an empty field or 0 drops the side.
     */
    private boolean bindCounts(final String groupKey, int holderId, int containerId, SparseIntArray counts) {
        View holder = rootView.findViewById(holderId);
        if (!listener.containsGroup(groupKey)) {
            holder.setVisibility(View.GONE);
            return false;
        }
        LinearLayout container = rootView.findViewById(containerId);
        LayoutInflater inflater = LayoutInflater.from(context);
        for (final ProductOptionItem item : listener.getGroupItems(groupKey)) {
            // The row is inflated without attaching to the container, then added explicitly below.
            View row = inflater.inflate(R.layout.frg_banner_punch_row, container, false);
            ((PersianTextView) row.findViewById(R.id.frg_banner_punch_row_title)).setText(itemTitle(item));
            PersianText input = row.findViewById(R.id.frg_banner_punch_row_count);
            input.setInputType(InputType.TYPE_CLASS_NUMBER);
            // Only counts above 0 are prefilled; a missing or 0 entry leaves the field blank.
            int count = counts.get(item.id, 0);
            if (count > 0)
                input.setText(String.valueOf(count));
            // The watcher is added after the prefill, so restoring a count does not resend it.
            input.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (listener == null)
                        return;
                    // The text goes through JsonReader.parseInt and back to a string, so the
                    // parent receives the parsed number's text rather than the raw input.
                    String value = String.valueOf(JsonReader.parseInt(s.toString().trim()));
                    // Only punch goes to the clamp setter; every other group, here the sleeve,
                    // goes to setSleeveCount.
                    if (GROUP_PUNCH.equals(groupKey))
                        listener.setClampCount(item.id, value);
                    else
                        listener.setSleeveCount(item.id, value);
                }
            });
            container.addView(row);
        }
        return true;
    }

    /**
     * Implemented by the parent fragment, which holds all finishing choices keyed by option id and
     * supplies them back on rebuild.
     */
    public interface PunchListener {
        boolean containsGroup(String groupKey);

        List<ProductOptionItem> getGroupItems(String groupKey);

        void setPunchSelected(boolean selected);

        void setClampCount(int optionId, String count);

        void setSleeveCount(int optionId, String count);

        SparseIntArray getClampCounts();

        SparseIntArray getSleeveCounts();

        SparseBooleanArray getSelectedSides();

        void setSideSelected(int optionId, boolean selected);

        boolean isCustomSelected();
    }
}
