/*
 * Reads the group id and title from its arguments, fetches that group's form, and enables
 * submitting only once the form is shown. Files are picked through the activity's chooser either
 * for one upload option, where they go into that option's group view, or as general attachments,
 * kept in a list with one removable row each. submit validates the fields and every option group,
 * requires a signed-in user, builds the description and a numbered file map, and sends them;
 * onSubmitted undoes the sending state and opens the ask price list. optionGroups and attachments
 * are the shared state that picking fills and submit reads.
 */
package app.askprice.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chapSohrabi.R;
import com.chapiroos.app.chapiroos.core.component.OptionGroup.OptionGroupFactory;
import com.chapiroos.app.chapiroos.core.component.OptionGroup.OptionGroupView;
import com.chapiroos.app.chapiroos.core.component.OptionGroup.OptionItem;
import com.chapiroos.app.chapiroos.core.component.OptionGroup.OptionListener;
import com.chapiroos.app.chapiroos.core.component.OptionGroup.UploadOptionGroup;
import com.chapiroos.app.chapiroos.core.component.persian.PersianButton;
import com.chapiroos.app.chapiroos.core.component.persian.PersianText;
import com.chapiroos.app.chapiroos.core.component.persian.PersianTextView;

import app.callback.ResponseCallback;
import app.fragment.BaseFragment;
import app.model.ApiResult;
import app.model.AskPrice;
import app.model.Attachment;
import app.model.ProductGroup;
import app.model.ProductOption;
import app.model.UploadItem;
import app.model.UserSession;
import app.network.AttachmentReader;
import app.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A new ask price for one special group: the group's form (title, description and its option
 * groups), attached files, then AskPrice.submit. The chosen options are written into the
 * description; the files of the file options and the attachments go with the request.
 */
public class AskPriceCreateFragment extends BaseFragment implements View.OnClickListener, OptionListener {

    private static final String ARG_GROUP_ID = "group_id";
    private static final String ARG_GROUP_TITLE = "group_title";

    private int groupId;
    private String groupTitle;
    /**
     * Null until onGroupLoaded succeeds; submit reads it, so the button must stay disabled until
     * then.
     */
    private ProductGroup group;

    private PersianText titleInput, contentInput;
    private LinearLayout optionsContainer, filesContainer;
    private PersianButton submitButton;

    /**
     * Filled only by addOptionGroups; findUploadGroup searches it and submit validates and reads
     * it.
     */
    private final List<OptionGroupView> optionGroups = new ArrayList<>();
    /**
     * General attachments in the order they were added, which decides their file keys on submit.
     */
    private final List<Attachment> attachments = new ArrayList<>();

    public static AskPriceCreateFragment newInstance(int groupId, String groupTitle) {
        AskPriceCreateFragment fragment = new AskPriceCreateFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_GROUP_ID, groupId);
        args.putString(ARG_GROUP_TITLE, groupTitle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = LayoutInflater.from(context).inflate(R.layout.frg_ask_price_create, container, false);
        // requireArguments throws when the fragment was not built through newInstance.
        groupId = requireArguments().getInt(ARG_GROUP_ID);
        groupTitle = requireArguments().getString(ARG_GROUP_TITLE);
        // A null title falls back to the generic ask price title.
        activity.setPageTitle(groupTitle != null ? groupTitle : getString(R.string.ask_price));

        bindViews();
        loadGroup();

        return rootView;
    }

    private void bindViews() {
        titleInput = rootView.findViewById(R.id.frg_ask_price_create_txt_title);
        contentInput = rootView.findViewById(R.id.frg_ask_price_create_txt_content);
        optionsContainer = rootView.findViewById(R.id.frg_ask_price_create_ll_options);
        filesContainer = rootView.findViewById(R.id.frg_ask_price_create_ll_files);
        submitButton = rootView.findViewById(R.id.frg_ask_price_create_btn_submit);
        rootView.findViewById(R.id.frg_ask_price_create_img_btn_attach).setOnClickListener(this);
        // Submitting waits for the group's form.
        submitButton.setEnabled(false);
        submitButton.setOnClickListener(this);
    }

    private void loadGroup() {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {
                onGroupLoaded(result);
            }

            @Override
            public void onResponse(String message) {
            }
        };
        ProductGroup.fetchGroupsByCategory(groupId, context, callback);
    }

    private void onGroupLoaded(ApiResult result) {
        // Ignores a reply that arrives after the fragment was detached.
        if (!isAdded())
            return;
        AppUtils.hideLoader(rootView, R.id.component_loader_container);

        // On failure submit stays disabled, so the form cannot be sent from this page.
        if (!result.success || result.result == null) {
            showFirstError(result);
            return;
        }
        group = (ProductGroup) result.result;

        // With the title hidden, submit uses the group's name as the title instead.
        titleInput.setVisibility(group.titleDisable ? View.GONE : View.VISIBLE);
        // A required description is marked by " *" after the hint.
        contentInput.setHint(getString(R.string.hint_ask_price_content) + (group.contentRequire ? " *" : ""));
        addOptionGroups(group.options);
        submitButton.setEnabled(true);
    }

    /**
     * One view per option group, in the order the groups first appear; types without a view are
     * skipped.
     */
    private void addOptionGroups(List<ProductOption> options) {
        if (options == null)
            return;
        // LinkedHashMap keeps the order in which groups first appear: options with group ids 5, 3,
        // 5 give group 5 with two options, then group 3.
        Map<Integer, List<ProductOption>> byGroup = new LinkedHashMap<>();
        for (ProductOption option : options) {
            if (!byGroup.containsKey(option.getGroupId()))
                byGroup.put(option.getGroupId(), new ArrayList<ProductOption>());
            byGroup.get(option.getGroupId()).add(option);
        }
        for (List<ProductOption> groupOptions : byGroup.values()) {
            // The group's type and info come from its first option.
            OptionGroupView groupView = OptionGroupFactory.create(groupOptions.get(0).getGroupType(), this);
            if (groupView == null)
                continue;
            for (ProductOption option : groupOptions)
                groupView.addOption(option);
            groupView.setGroupInfo(groupOptions.get(0));
            optionGroups.add(groupView);
            optionsContainer.addView(groupView.getView());
        }
    }

    // ########---ATTACHMENTS---#########

    private void pickFiles(final OptionItem option) {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {
                // A cancelled or failed pick, or a detached fragment, adds nothing.
                if (!isAdded() || !result.success)
                    return;
                for (Uri uri : pickedUris(result.result)) {
                    // Each file is read on its own, so one unreadable file shows a message and the
                    // rest are still added.
                    Attachment attachment = new AttachmentReader(context).read(uri);
                    if (attachment == null) {
                        AppUtils.showMessage(context, getString(R.string.errorReadImages));
                        continue;
                    }
                    // With an option the file goes into that option's group; without one it
                    // becomes a general attachment.
                    if (option != null) {
                        attachToOption(option, uri, attachment);
                    } else {
                        addAttachment(attachment);
                    }
                }
            }

            @Override
            public void onResponse(String message) {
            }
        };
        // General attachments and options of type 8 allow several files; other options allow one.
        boolean multiple = option == null || option.getType() == 8;
        activity.showImageChooser(multiple, callback, option != null ? option.getTitle() : getString(R.string.lbl_attachment));
    }

    /**
     * A camera capture gives a Uri; the gallery gives an Intent with one Uri or several.
     */
    private List<Uri> pickedUris(Object picked) {
        List<Uri> uris = new ArrayList<>();
        if (picked instanceof Uri) {
            uris.add((Uri) picked);
        } else if (picked instanceof Intent) {
            Intent data = (Intent) picked;
            // Multiple selections come as ClipData and take priority; otherwise the single data
            // Uri is used, and with neither the list is empty and nothing is added.
            if (data.getClipData() != null) {
                for (int i = 0; i < data.getClipData().getItemCount(); i++)
                    uris.add(data.getClipData().getItemAt(i).getUri());
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
        }
        return uris;
    }

    /**
     * The file is sent with the request, so it is ready once read: its local path marks it done.
     */
    private void attachToOption(OptionItem option, Uri uri, Attachment attachment) {
        // A file for an option that no upload group holds is dropped without a message.
        UploadOptionGroup groupView = findUploadGroup(option.getId());
        if (groupView == null)
            return;
        UploadItem item = new UploadItem(uri, attachment.file, attachment.mimeType, attachment.fileName);
        groupView.setUploadItem(option.getId(), item);
        groupView.setUploadState(option.getId(), item.getUuid(), 2, attachment.file.getAbsolutePath());
    }

    /**
     * Returns the first upload group holding the option id; other group kinds are skipped.
     */
    private UploadOptionGroup findUploadGroup(int optionId) {
        for (OptionGroupView groupView : optionGroups) {
            if (!(groupView instanceof UploadOptionGroup))
                continue;
            for (OptionItem option : groupView.getOption()) {
                if (option.getId() == optionId)
                    return (UploadOptionGroup) groupView;
            }
        }
        return null;
    }

    private void addAttachment(final Attachment attachment) {
        // The list entry and its row are added together, and the remove button removes both, so
        // the list always matches the rows shown.
        attachments.add(attachment);

        final LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        TextView name = new PersianTextView(context);
        name.setText(attachment.fileName);
        // Zero width with weight 1 lets the name take the space the remove button leaves.
        row.addView(name, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        PersianButton removeButton = new PersianButton(context);
        removeButton.setText(R.string.option_remove_file);
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attachments.remove(attachment);
                filesContainer.removeView(row);
            }
        });
        row.addView(removeButton);
        filesContainer.addView(row);
    }

    // ########---SUBMIT---#########

    private void submit() {
        String title = titleInput.getText() != null ? titleInput.getText().toString().trim() : "";
        String content = contentInput.getText() != null ? contentInput.getText().toString().trim() : "";

        // Every check runs instead of stopping at the first failure, so all messages show and
        // every option group's isValid is called.
        boolean valid = true;
        if (!group.titleDisable && title.isEmpty()) {
            valid = false;
            AppUtils.showMessage(context, getString(R.string.error_no_title));
        }
        if (group.contentRequire && content.isEmpty()) {
            valid = false;
            AppUtils.showMessage(context, getString(R.string.error_no_description));
        }
        for (OptionGroupView groupView : optionGroups) {
            if (!groupView.isValid())
                valid = false;
        }
        if (!valid)
            return;

        // AskPrice.submit neither sends nor answers without a signed-in user.
        if (UserSession.loadCurrentUser(context) == null) {
            AppUtils.showMessage(context, getString(R.string.alert_login_required));
            activity.showLogin();
            return;
        }

        // The group's name is used when it is non-empty, otherwise the title from the arguments.
        String specialTitle = group.name != null && !group.name.isEmpty() ? group.name : groupTitle;
        if (group.titleDisable)
            title = specialTitle;

        // The description starts with the typed content and gets one line per chosen non-file
        // option.
        StringBuilder description = new StringBuilder(content);
        HashMap<String, File> files = new HashMap<>();
        for (OptionGroupView groupView : optionGroups) {
            for (OptionItem option : groupView.getSelectedOption()) {
                Object value = option.getValue();
                // File values, a single UploadItem or a list of them, go only into the file map
                // and never into the description; list elements must be UploadItems.
                if (value instanceof UploadItem || value instanceof List) {
                    List<?> items = value instanceof List ? (List<?>) value : Collections.singletonList(value);
                    for (Object item : items)
                        files.put("file_" + (files.size() + 1), ((UploadItem) item).getFile());
                    continue;
                }
                // A line break is added only after earlier text: content "Hi" and an option "Size"
                // named "Large" with the string value "2" give "Hi\nSize: Large 2".
                if (description.length() > 0)
                    description.append('\n');
                description.append(option.getTitle()).append(": ").append(option.getOptionName());
                if (value instanceof String)
                    description.append(" ").append(value);
            }
        }
        // Attachments are numbered after the option files.
        for (Attachment attachment : attachments)
            files.put("file_" + (files.size() + 1), attachment.file);

        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {
                onSubmitted(result);
            }

            @Override
            public void onResponse(String message) {
            }
        };
        AskPrice.submit(title, description.toString(), specialTitle, files, context, callback);

        // Blocks a second submission until the answer comes.
        submitButton.setText(getString(R.string.in_sending));
        submitButton.setEnabled(false);
        AppUtils.showLoader(rootView, R.id.component_loader_container);
    }

    private void onSubmitted(ApiResult result) {
        if (!isAdded())
            return;
        AppUtils.hideLoader(rootView, R.id.component_loader_container);
        // Text and enabled state are restored on both success and failure.
        submitButton.setText(getString(R.string.btn_submit_ask_price));
        submitButton.setEnabled(true);

        if (!result.success) {
            showFirstError(result);
            return;
        }
        AppUtils.showMessage(context, getString(R.string.alert_ask_price_submit_success));
        // The list reads its cache first; the new ask price is only on the server.
        AskPrice.cacheLoaded = false;
        activity.showAskPriceList();
    }

    /**
     * A failure with no error text shows nothing.
     */
    private void showFirstError(ApiResult result) {
        if (result.errors.size() > 0)
            AppUtils.showMessage(context, result.errors.get(0));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Two separate checks, but the ids differ, so at most one action runs per click.
        if (id == R.id.frg_ask_price_create_btn_submit) {
            submit();
        }
        if (id == R.id.frg_ask_price_create_img_btn_attach) {
            pickFiles(null);
        }
    }

    // ########---OPTION GROUPS---#########

    @Override
    public void onValueChanged(int optionId, boolean selected, Object value) {
        // Values stay on the options and are read on submit.
    }

    @Override
    public void onItemsChanged(int optionId, int count) {
    }

    @Override
    public void onUploadRequested(OptionItem option) {
        // An upload option asks for files the same way as the attach button, but tied to that
        // option.
        pickFiles(option);
    }

    @Override
    public void onRemoveRequested(int optionId, String uuid, String path) {
        // Only the option's group state is reset by uuid; general attachments are not touched and
        // the path is not used.
        UploadOptionGroup groupView = findUploadGroup(optionId);
        if (groupView != null)
            groupView.resetState(optionId, uuid);
    }
}
