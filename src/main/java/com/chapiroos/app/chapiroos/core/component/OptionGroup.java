/*
 * Builds the views of a product order form's option groups and keeps each option's chosen value on
 * the option itself. The page, a Fragment that is also an OptionListener, asks OptionGroupFactory
 * for a view per group type, then gives it options through addOption and its title and required
 * flag through setGroupInfo. Every user change goes through BaseOptionGroup.select, which writes
 * the value onto the OptionItem and calls onValueChanged, so getSelectedOption and isValid read
 * the same values the page was told about. File options make a round trip: the group asks the page
 * for a file, and the page reports the upload's progress back through UploadOptionGroup's public
 * methods.
 */
package com.chapiroos.app.chapiroos.core.component;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.fragment.app.Fragment;

import com.chapSohrabi.R;
import com.chapiroos.app.chapiroos.core.component.persian.PersianButton;
import com.chapiroos.app.chapiroos.core.component.persian.PersianText;
import com.chapiroos.app.chapiroos.core.component.persian.PersianTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.model.UploadItem;

/**
 * The option groups of a product's order form: one view per group, built by OptionGroupFactory
 * from the group type, that keeps each option's value and reports every change to the page.
 */
public class OptionGroup {

    /**
     * One option of a group. A selected option holds a value: true for a choice, the text for a
     * text or number, the UploadItem for a file, the list of UploadItems for several files.
     */
    public interface OptionItem {
        /**
         * Used as the group's id by addOption and setGroupInfo, so every option of one group
         * should return the same value.
         */
        int getGroupId();

        String getGroupName();

        int getGroupType();

        String getOptionName();

        Object getValue();

        void setValue(Object value);

        /**
         * The key every group uses for an option: the id passed to the listener and, in
         * UploadOptionGroup, the key of its per-option maps.
         */
        default int getId() {
            return getOptionId();
        }

        /**
         * Stays 0 unless overridden, so options that keep this default all share id 0 and cannot
         * be told apart by getId.
         */
        default int getOptionId() {
            return 0;
        }

        default int getOptionPriceId() {
            return 0;
        }

        default int getType() {
            return getGroupType();
        }

        default String getTitle() {
            return getGroupName();
        }

        default String getDisplayValue() {
            return getOptionName();
        }

        default boolean isSpecial() {
            return false;
        }

        default boolean isHidden() {
            return false;
        }

        default int getMinCount() {
            return 0;
        }

        default boolean isGroupRequire() {
            return false;
        }

        /**
         * BaseOptionGroup reads this one; it falls back to isGroupRequire, so overriding either of
         * the two sets the flag.
         */
        default boolean isGroupRequired() {
            return isGroupRequire();
        }
    }

    /**
     * The page that shows the groups.
     */
    public interface OptionListener {
        /**
         * An option was selected (with its value) or cleared (selected false, value null).
         */
        void onValueChanged(int optionId, boolean selected, Object value);

        /**
         * The number of uploaded files of a several-files option changed.
         */
        void onItemsChanged(int optionId, int count);

        /**
         * The user wants to pick a file (several for type 8) for this option.
         */
        void onUploadRequested(OptionItem option);

        /**
         * The user removes an uploaded file of an option: uuid of its UploadItem, path on the
         * server.
         */
        void onRemoveRequested(int optionId, String uuid, String path);
    }

    /**
     * A group's view and state, filled by the page with addOption per option and setGroupInfo
     * once.
     */
    public interface OptionGroupView {
        void addOption(OptionItem option);

        /**
         * Takes the group's title and required flag from one of its options.
         */
        void setGroupInfo(OptionItem option);

        View getView();

        int getGroupId();

        /**
         * Returns the group's own list, in the order the options were added, not a copy.
         */
        List<OptionItem> getOption();

        /**
         * A required group needs a selected option; otherwise it shows an error and says false.
         */
        boolean isValid();

        /**
         * An option counts as selected while its value is not null; choices and empty fields store
         * null when cleared.
         */
        List<OptionItem> getSelectedOption();
    }

    /**
     * Group types: 1 several choices, 2 and 3 one choice, 4 a text, 5 a number, 6 one file, 8
     * several files. Other types have no view (null).
     */
    public static final class OptionGroupFactory {

        /**
         * The host is both the Fragment that gives the Context and the listener of every change;
         * requireContext throws IllegalStateException when the fragment is not attached.
         */
        public static <T extends Fragment & OptionListener> OptionGroupView create(int type, T host) {
            Context context = host.requireContext();
            switch (type) {
                case 1:
                    return new ChoiceOptionGroup(context, host, false);
                case 2:
                case 3:
                    return new ChoiceOptionGroup(context, host, true);
                case 4:
                    return new TextOptionGroup(context, host, false);
                case 5:
                    return new TextOptionGroup(context, host, true);
                case 6:
                    return new UploadOptionGroup(context, host, false);
                case 8:
                    return new UploadOptionGroup(context, host, true);
                // Callers must handle null, for example for type 7, which gets no view.
                default:
                    return null;
            }
        }
    }

    /**
     * Keeps the layout shared by all types: the title at index 0, the option views in the middle
     * and the error line always last.
     */
    private abstract static class BaseOptionGroup implements OptionGroupView {
        final Context context;
        final OptionListener listener;
        /**
         * Filled only by addOption; it is the source for getOption, getSelectedOption and isValid.
         */
        final List<OptionItem> options = new ArrayList<>();
        final LinearLayout root;
        private final TextView titleView;
        private final TextView errorView;
        private int groupId;
        /**
         * Stays false until setGroupInfo, so before that call isValid always returns true.
         */
        private boolean required;
        private String title;

        BaseOptionGroup(Context context, OptionListener listener) {
            this.context = context;
            this.listener = listener;
            root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            int padding = dp(8);
            // dp(8) turns 8 density-independent pixels into pixels, for example 21 at a density of
            // 2.625.
            root.setPadding(padding, padding, padding, padding);

            titleView = new PersianTextView(context);
            root.addView(titleView);

            errorView = new PersianTextView(context);
            errorView.setTextColor(Color.RED);
            errorView.setVisibility(View.GONE);
            root.addView(errorView);
        }

        /**
         * Makes the widget for one option; subclasses read the option's current value here to
         * restore it.
         */
        abstract View createOptionView(OptionItem option);

        @Override
        public void addOption(OptionItem option) {
            options.add(option);
            // Kept up to date from each added option, so getGroupId works even when setGroupInfo
            // is never called.
            groupId = option.getGroupId();
            // The options go above the error line.
            root.addView(createOptionView(option), root.getChildCount() - 1);
        }

        @Override
        public void setGroupInfo(OptionItem option) {
            groupId = option.getGroupId();
            title = option.getTitle();
            // The title shown gets " *" appended for a required group, for example "Paper" becomes
            // "Paper *".
            required = option.isGroupRequired();
            titleView.setText(required ? title + " *" : title);
        }

        @Override
        public View getView() {
            return root;
        }

        @Override
        public int getGroupId() {
            return groupId;
        }

        @Override
        public List<OptionItem> getOption() {
            return options;
        }

        @Override
        public List<OptionItem> getSelectedOption() {
            List<OptionItem> selected = new ArrayList<>();
            for (OptionItem option : options) {
                if (option.getValue() != null)
                    selected.add(option);
            }
            return selected;
        }

        @Override
        public boolean isValid() {
            // Example: a required group whose options all have null values has no selected option,
            // so valid is false and the error line shows.
            boolean valid = !required || getSelectedOption().size() > 0;
            // The text is set on every call, but it is only visible when the group is invalid; a
            // valid call hides it again.
            errorView.setText(context.getString(R.string.option_group_required, title));
            errorView.setVisibility(valid ? View.GONE : View.VISIBLE);
            return valid;
        }

        /**
         * Keeps the value on the option and tells the page; a null value clears the option.
         */
        void select(OptionItem option, Object value) {
            option.setValue(value);
            // The listener gets the option's getId, and selected is true exactly when the value is
            // not null.
            listener.onValueChanged(option.getId(), value != null, value);
        }

        int dp(int value) {
            // Rounds to the nearest pixel, for example 8 at density 1.5 gives 12.
            return Math.round(value * context.getResources().getDisplayMetrics().density);
        }
    }

    /**
     * Check boxes, or radio buttons when only one option may be chosen.
     */
    private static class ChoiceOptionGroup extends BaseOptionGroup {
        private final boolean single;
        /**
         * Every button of the group, walked by the single-choice listener to uncheck the others.
         */
        private final List<CompoundButton> buttons = new ArrayList<>();

        ChoiceOptionGroup(Context context, OptionListener listener, boolean single) {
            super(context, listener);
            this.single = single;
        }

        @Override
        View createOptionView(final OptionItem option) {
            // The radio buttons are not in a RadioGroup, so only the listener below keeps one
            // choice at a time.
            final CompoundButton button = single ? new AppCompatRadioButton(context) : new AppCompatCheckBox(context);
            PersianTextView.applyFont(button, context);
            button.setText(option.getOptionName());
            // Restores a stored choice before the listener is attached, so restoring reports
            // nothing to the page.
            button.setChecked(option.getValue() != null);
            buttons.add(button);

            button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton view, boolean checked) {
                    // The other choice is cleared (and reported) before this one is reported.
                    if (single && checked) {
                        for (CompoundButton other : buttons) {
                            if (other != view)
                                other.setChecked(false);
                        }
                    }
                    // A chosen option holds Boolean.TRUE; unchecking stores null, which clears it.
                    select(option, checked ? Boolean.TRUE : null);
                }
            });
            return button;
        }
    }

    /**
     * One field per option, for a text or a number; an empty field clears the option.
     */
    private static class TextOptionGroup extends BaseOptionGroup {
        private final boolean number;

        TextOptionGroup(Context context, OptionListener listener, boolean number) {
            super(context, listener);
            this.number = number;
        }

        @Override
        View createOptionView(final OptionItem option) {
            PersianText field = new PersianText(context);
            field.setHint(option.getOptionName());
            field.setInputType(number ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_TEXT);
            // The stored text is put in before the watcher is attached, so restoring a value does
            // not call select.
            if (option.getValue() != null)
                field.setText(String.valueOf(option.getValue()));

            field.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Only the trimmed text is stored: " 12 " becomes "12", and a field of only
                    // spaces clears the option.
                    String text = s.toString().trim();
                    select(option, text.length() > 0 ? text : null);
                }
            });
            return field;
        }
    }

    /**
     * The file options: a button that asks the page for a file and a row per file with its state.
     * The page uploads the file and reports back through setUploadItem (picked), setUploadState
     * (uploaded, with its path on the server) and resetState (failed or removed). An option's
     * value is its uploaded UploadItem (type 6) or the list of them (type 8).
     */
    public static class UploadOptionGroup extends BaseOptionGroup {
        private final boolean multiple;
        /**
         * Per option id, every file shown for that option, whether still uploading or uploaded.
         */
        private final SparseArray<List<UploadItem>> items = new SparseArray<>();
        /**
         * Per option id, the container that holds one row per file; each row is tagged with its
         * file's uuid.
         */
        private final SparseArray<LinearLayout> rows = new SparseArray<>();
        /**
         * Per option id, the pick button, hidden by updatePickButton for a one-file option that
         * has a file.
         */
        private final SparseArray<View> pickButtons = new SparseArray<>();

        UploadOptionGroup(Context context, OptionListener listener, boolean multiple) {
            super(context, listener);
            this.multiple = multiple;
        }

        @Override
        View createOptionView(final OptionItem option) {
            LinearLayout view = new LinearLayout(context);
            view.setOrientation(LinearLayout.VERTICAL);

            LinearLayout header = new LinearLayout(context);
            header.setOrientation(LinearLayout.HORIZONTAL);
            TextView name = new PersianTextView(context);
            name.setText(option.getOptionName());
            header.addView(name, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            PersianButton pickButton = new PersianButton(context);
            pickButton.setText(R.string.option_pick_file);
            pickButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onUploadRequested(option);
                }
            });
            header.addView(pickButton);
            view.addView(header);

            LinearLayout optionRows = new LinearLayout(context);
            optionRows.setOrientation(LinearLayout.VERTICAL);
            view.addView(optionRows);

            int optionId = option.getId();
            // The maps must be filled before addItem below, which looks up both the list and the
            // row container by id.
            items.put(optionId, new ArrayList<UploadItem>());
            rows.put(optionId, optionRows);
            pickButtons.put(optionId, pickButton);

            // Files uploaded while an earlier view of this form was shown.
            Object value = option.getValue();
            // Accepts either stored shape, a list (type 8) or a single UploadItem (type 6); other
            // entries of a list are skipped.
            List<?> uploaded = value instanceof List ? (List<?>) value : null;
            if (value instanceof UploadItem) {
                uploaded = Collections.singletonList(value);
            }
            if (uploaded != null) {
                for (Object item : uploaded) {
                    if (item instanceof UploadItem)
                        addItem(optionId, (UploadItem) item);
                }
            }
            return view;
        }

        /**
         * A file picked for the option, now being uploaded.
         */
        public void setUploadItem(int optionId, UploadItem item) {
            // Ignores ids for which no option view was made in this group.
            if (items.get(optionId) == null)
                return;
            addItem(optionId, item);
        }

        /**
         * The upload of the file with this uuid ended in the given state (2: uploaded) with its
         * path on the server.
         */
        public void setUploadState(int optionId, String uuid, int state, String path) {
            // Unknown option ids and uuids are ignored.
            UploadItem item = findItem(optionId, uuid);
            if (item == null)
                return;
            item.setPath(path);
            item.setType(state);
            // The row is found by its uuid tag; with a path set, showState hides the uploading
            // text and shows the remove button.
            showState(rows.get(optionId).findViewWithTag(uuid), optionId, item);
            // Recomputes the option's value from the uploaded files and reports it to the page.
            updateValue(optionId);
        }

        /**
         * Drops the file with this uuid (its upload failed, or it was removed on the server).
         */
        public void resetState(int optionId, String uuid) {
            UploadItem item = findItem(optionId, uuid);
            if (item == null)
                return;
            items.get(optionId).remove(item);
            // The row is looked up by the same uuid tag set in addItem.
            rows.get(optionId).removeView(rows.get(optionId).findViewWithTag(uuid));
            // For a one-file option this brings the pick button back once its list is empty.
            updatePickButton(optionId);
            updateValue(optionId);
        }

        private void addItem(final int optionId, final UploadItem item) {
            items.get(optionId).add(item);

            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            // The tag lets setUploadState and resetState find this row again by uuid.
            row.setTag(item.getUuid());

            TextView name = new PersianTextView(context);
            Uri uri = item.getUri();
            // The name falls back to the last segment of the file's Uri, then to an empty text
            // when neither is set.
            name.setText(item.getName() != null ? item.getName() : uri != null ? uri.getLastPathSegment() : "");
            row.addView(name, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

            // The row's children keep this order: name at 0, state text at 1, remove button at 2;
            // showState depends on these positions.
            TextView state = new PersianTextView(context);
            state.setText(R.string.option_uploading);
            row.addView(state);

            PersianButton removeButton = new PersianButton(context);
            removeButton.setText(R.string.option_remove_file);
            removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The remove button is only visible once the file has a path, so the page is
                    // asked to remove uploaded files only.
                    listener.onRemoveRequested(optionId, item.getUuid(), item.getPath());
                }
            });
            row.addView(removeButton);

            rows.get(optionId).addView(row);
            showState(row, optionId, item);
            // Hides the pick button of a one-file option as soon as a file is added, even while it
            // is still uploading.
            updatePickButton(optionId);
        }

        /**
         * An uploaded file can be removed; one still uploading shows that it is.
         */
        private void showState(View row, int optionId, UploadItem item) {
            // A null row is skipped, which happens when no row with the uuid tag is found.
            if (row == null)
                return;
            LinearLayout line = (LinearLayout) row;
            // A file counts as uploaded once it has a path, whatever state was set on it.
            boolean uploaded = item.getPath() != null;
            line.getChildAt(1).setVisibility(uploaded ? View.GONE : View.VISIBLE);
            line.getChildAt(2).setVisibility(uploaded ? View.VISIBLE : View.GONE);
        }

        /**
         * A one-file option takes no other file while it has one.
         */
        private void updatePickButton(int optionId) {
            // A several-files option always keeps its pick button.
            if (!multiple)
                pickButtons.get(optionId).setVisibility(items.get(optionId).isEmpty() ? View.VISIBLE : View.GONE);
        }

        private void updateValue(int optionId) {
            OptionItem option = null;
            // If two options share an id, the last one in the list is used.
            for (OptionItem current : options) {
                if (current.getId() == optionId)
                    option = current;
            }
            if (option == null)
                return;

            // Files still uploading (no path) are left out of the value.
            List<UploadItem> uploaded = new ArrayList<>();
            for (UploadItem item : items.get(optionId)) {
                if (item.getPath() != null)
                    uploaded.add(item);
            }

            if (multiple) {
                // Example: three files of which two are uploaded give a list of two as the value
                // and a count of 2.
                select(option, uploaded.isEmpty() ? null : uploaded);
                listener.onItemsChanged(optionId, uploaded.size());
            } else {
                // A one-file option holds the first uploaded file itself, not a list.
                select(option, uploaded.isEmpty() ? null : uploaded.get(0));
            }
        }

        private UploadItem findItem(int optionId, String uuid) {
            List<UploadItem> list = items.get(optionId);
            if (list == null)
                return null;
            for (UploadItem item : list) {
                // Files without a uuid are never matched.
                if (item.getUuid() != null && item.getUuid().equals(uuid))
                    return item;
            }
            return null;
        }
    }
}
