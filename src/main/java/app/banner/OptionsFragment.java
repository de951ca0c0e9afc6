/*
 * Arguments carry a product id and a list of OptionGroup. onCreate reads them, and onViewCreated
 * turns each group into a view from OptionGroupFactory and stacks those views in a container. An
 * upload starts at a group view, passes through onUploadRequested to the activity's image chooser,
 * and then each picked Uri is read, registered with its group and sent through ProductFile.
 * Results return to handleUploadResult or handleRemoveResult, which find the group by the option
 * id in result.code and update its state. selectedOption is shared state: the latest upload
 * request decides which option every later uploadImage call targets. The step host calls
 * isStepValid and submitStep, which read the built group views and pass all selected options to
 * the parent's OptionsListener.
 */
package app.banner;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.chapSohrabi.R;
import com.chapiroos.app.chapiroos.core.component.OptionGroup.OptionGroupFactory;
import com.chapiroos.app.chapiroos.core.component.OptionGroup.OptionGroupView;
import com.chapiroos.app.chapiroos.core.component.OptionGroup.OptionItem;
import com.chapiroos.app.chapiroos.core.component.OptionGroup.OptionListener;
import com.chapiroos.app.chapiroos.core.component.OptionGroup.UploadOptionGroup;

import app.model.ApiResult;
import app.model.ProductFile;
import app.model.OptionGroup;
import app.model.UploadItem;
import app.model.UploadedFile;
import app.fragment.BaseFragment;
import app.network.AttachmentReader;
import app.model.Attachment;
import app.callback.ResponseCallback;
import app.product.StepFragment;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds one option-group view per OptionGroup passed in the arguments. It also runs file
 * uploads and removals for upload options and reports the selected options when the step is
 * submitted.
 */
public class OptionsFragment extends BaseFragment implements OptionListener, StepFragment {
    /* ------------------------------------------------------------------------
       ---------------------------- fields ------------------------------------
    ------------------------------------------------------------------------ */
    private LinearLayout optionContainer;
    /**
     * Stays null until addOptionGroups runs with a non-empty list; isStepValid and submitStep both
     * treat null as having no groups.
     */
    private ArrayList<OptionGroupView> optionGroups;
    /**
     * Starts as an empty list so that bindViews still works when no arguments were set.
     */
    private List<OptionGroup> options = new ArrayList<>();
    /**
     * Stays 0 when no arguments were set; it is sent with every upload and remove request.
     */
    private int productId;

    private OptionsListener listener;
    /**
     * Set by onUploadRequested and read by each uploadImage call that follows.
     */
    private OptionItem selectedOption;

    /* ------------------------------------------------------------------------
       ---------------------------- initViews ---------------------------------
    ------------------------------------------------------------------------ */

    private void addOptionGroups(List<OptionGroup> options) {
        // An empty list returns before anything is cleared, so the container and optionGroups keep
        // whatever they held before (null on the first call).
        if (options.size() == 0)
            return;

        // Old views are removed first, so building again does not stack duplicate groups.
        optionContainer.removeAllViews();
        OptionGroupView optionGroupView;
        optionGroups = new ArrayList<>();
        for (OptionGroup current : options) {
            // The factory may return null for a type it does not build; such a group is skipped
            // and so takes no part in validation or submission.
            optionGroupView = OptionGroupFactory.create(current.type, this);
            if (optionGroupView != null) {
                for (int i = 0; i < current.options.size(); i++) {
                    optionGroupView.addOption(current.options.get(i));
                    // The first option of each group also supplies the group's info; a group with
                    // no options gets neither options nor group info.
                    if (i == 0)
                        optionGroupView.setGroupInfo(current.options.get(i));
                }
                optionGroups.add(optionGroupView);
            }
        }

        // Views are added only after every group is built, in the same order as the options list.
        for (OptionGroupView current : optionGroups) {
            optionContainer.addView(current.getView());
        }
    }

    /* ------------------------------------------------------------------------
       ---------------------------- SupportCall back --------------------------------
    ------------------------------------------------------------------------ */
    private void handleUploadResult(ApiResult result) {
        // A result can arrive after the fragment has left its activity, and getString would then
        // throw, so late results are dropped.
        if (!isAdded())
            return;

        if (result.success) {
            // On both success and failure, result.code carries the option id that the upload
            // belonged to.
            UploadedFile uploadedFile = (UploadedFile) result.result;

            // A success with no file is treated like a failure for the group: its state is reset
            // and it is given the server message.
            if (uploadedFile == null) {
                OptionGroupView group = findGroupByOptionId(optionGroups, result.code);
                if (group != null) {
                    ((UploadOptionGroup) group).resetState(result.code, result.message);
                }
                return;
            }
            OptionGroupView group = findGroupByOptionId(optionGroups, result.code);
            if (group != null) {
                // 2: uploaded state
                ((UploadOptionGroup) group).setUploadState(result.code, result.message, 2, uploadedFile.path);
                // The success message appears only when a matching group was found.
                AppUtils.showMessage(getContext(), getString(R.string.successfullyUploaded));
            }

        } else {
            // On failure, the group is reset and each error string is passed to showMessage
            // separately, one call per error.
            OptionGroupView group = findGroupByOptionId(optionGroups, result.code);
            if (group != null) {
                ((UploadOptionGroup) group).resetState(result.code, result.message);
            }
            if (result.errors != null && result.errors.size() > 0) {
                for (String current : result.errors) {
                    AppUtils.showMessage(getContext(), current);
                }
            }
        }
    }

    /**
     * Linear search that returns the first group whose getGroupId matches, or null if none does.
     */
    private OptionGroupView findGroupById(List<OptionGroupView> groups, int groupId) {
        for (OptionGroupView current : groups) {

            if (current.getGroupId() == groupId)
                return current;

        }
        return null;
    }

    /**
     * Searches the options inside each group, skipping groups whose getOption is null; the first
     * group that holds the option id wins, and null means none held it.
     */
    private OptionGroupView findGroupByOptionId(List<OptionGroupView> groups, int optionId) {
        for (OptionGroupView current : groups) {
            if(current.getOption() != null)
            for (OptionItem option : current.getOption()) {
                if (option.getId() == optionId) {
                    return current;
                }
            }
        }
        return null;
    }

    /**
     * @param productId : the id of selected product
     * @param options   : the list of available option for current product
     * @return OptionsFragment
     */
    public static OptionsFragment newInstance(int productId, List<OptionGroup> options) {
        OptionsFragment frg = new OptionsFragment();

        Bundle args = new Bundle();
        // The raw cast requires the caller to pass an ArrayList, and the items must be Parcelable;
        // the keys here must match the ones read in onCreate.
        args.putParcelableArrayList("options", (ArrayList) options);
        args.putInt("product_id", productId);
        frg.setArguments(args);

        return frg;
    }

    /**
     * Only a successful result whose boolean payload is true changes anything; a failed or refused
     * removal leaves the group as it was and shows no message.
     */
    private void handleRemoveResult(ApiResult result) {
        if (!isAdded())
            return;

        if (result.success) {
            // Unboxes the payload, so a successful result must carry a non-null Boolean.
            boolean isRemoved = (boolean) result.result;
            if (isRemoved) {
                OptionGroupView group = findGroupByOptionId(optionGroups, result.code);
                if (group != null) {
                    ((UploadOptionGroup) group).resetState(result.code, result.message);
                    AppUtils.showMessage(getContext(), getString(R.string.succssfully_removed));
                }
            }
        }
    }

    private void uploadImage(Uri uri) {

        // try to read image to find exception.
        Attachment image = new AttachmentReader(getContext()).read(uri, false);
        // A null read means the file could not be read; the user is told and nothing is registered
        // or sent.
        if (image == null) {
            AppUtils.showMessage(getContext(), getString(R.string.errorReadImages));
            return;
        }

        // find related group for current option to send upload request
        OptionGroupView correspondingGroup = findGroupById(optionGroups, selectedOption.getGroupId());
        // With no group for the selected option, the file is dropped without any message.
        if(correspondingGroup == null)
            return;

        // register the upload item with its group
        UploadItem uploadItem = new UploadItem(uri, image.fileName);
        // Only an UploadOptionGroup gets the item registered, but the request below is sent for
        // any matching group.
        if(correspondingGroup instanceof UploadOptionGroup)
            ((UploadOptionGroup) correspondingGroup).setUploadItem(selectedOption.getId(), uploadItem);


        // send upload request
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {
                handleUploadResult(result);
            }

            @Override
            public void onResponse(String messageId) {
            }
        };

        // The item's uuid goes with the request, which ties the server file to the item registered
        // with the group above.
        ProductFile.uploadOptionFileNamed(productId, selectedOption.getId(), uploadItem.getUuid(), image, activity, callback);
    }

    /* ------------------------------------------------------------------------
       ---------------------------- bindViews -----------------------------------
    ------------------------------------------------------------------------ */

    private void bindViews() {
        optionContainer = rootView.findViewById(R.id.optionContainer);
        // Runs from onViewCreated, after onCreate has already filled options from the arguments.
        addOptionGroups(options);
    }

    /* ------------------------------------------------------------------------
       ---------------------------- Life Cycle --------------------------------
    ------------------------------------------------------------------------ */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return rootView = inflater.inflate(R.layout.fragment_frg_banner_options, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Like the other step fragments, this one throws unless its parent fragment implements the
        // callback.
        if (getParentFragment() instanceof OptionsListener) {
            listener = (OptionsListener) getParentFragment();
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read in onCreate, which runs before onViewCreated, so bindViews sees the
        // real list.
        if (getArguments() != null) {
            options = getArguments().getParcelableArrayList("options");
            productId = getArguments().getInt("product_id");
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that submitStep after detaching does not report to the old parent.
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /* ------------------------------------------------------------------------
       --------------- OptionListener Implementation ------------------
    ------------------------------------------------------------------------ */

    @Override
    public void onValueChanged(int optionId, boolean selected, Object value) {

    }

    @Override
    public void onItemsChanged(int optionId, int count) {

    }

    @Override
    public void onUploadRequested(final OptionItem option) {
        // Stored rather than passed on, because the chooser result arrives later through the
        // callback below.
        this.selectedOption = option;
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {
                if (result.success) {
                    // The chooser returns either a single Uri or an Intent. An Intent with
                    // ClipData means several files were picked, and each one is uploaded in order;
                    // otherwise its single data Uri is used, and if neither is present nothing
                    // happens.
                    if (result.result instanceof Uri) {
                        Uri uri = (Uri) result.result;

                        uploadImage(uri);


                    } else {
                        Intent data = (Intent) result.result;
                        if (data.getClipData() != null) {
                            int total = data.getClipData().getItemCount();
                            for (int i = 0; i < total; i++) {
                                Uri current = data.getClipData().getItemAt(i).getUri();
                                // Each call reads selectedOption when it runs, so every file in
                                // one pick goes to the same option.
                                uploadImage(current);
                            }
                        } else if (data.getData() != null) {
                            Uri current = data.getData();
                            uploadImage(current);
                        }
                    }
                }
            }

            @Override
            public void onResponse(String messageId) {
            }
        };

        // option type 8 permits picking several files
        activity.showImageChooser(option.getType() == 8, callback, option.getTitle());
    }

    @Override
    public void onRemoveRequested(int optionId, String uuid, String path) {

        // Only onResult is used; the outcome is handled by handleRemoveResult.
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {
                handleRemoveResult(result);
            }

            @Override
            public void onResponse(String messageId) {
            }
        };

        // The uuid and path are passed on as the group gave them; this fragment keeps no record of
        // uploaded files itself.
        ProductFile.removeOptionFile(productId, optionId, uuid, path, activity, callback);
    }

    /* ------------------------------------------------------------------------
       --------------- StepFragment Implementation ------------------
    ------------------------------------------------------------------------ */

    @Override
    public boolean isStepValid() {
        // With no groups built, the step counts as valid.
        if (optionGroups == null)
            return true;

        boolean isValid = true;
        // The loop does not stop at the first invalid group, so isValid is called on every group.
        for (int i = 0; i < optionGroups.size(); i++) {
            if (!optionGroups.get(i).isValid()) {
                isValid = false;
            }
        }

        return isValid;
    }

    @Override
    public void submitStep() {
        List<OptionItem> selectedOptions = new ArrayList<>();

        // With no groups built, it returns before calling the listener, so the parent is not
        // notified at all.
        if (optionGroups == null)
            return;

        // Selections are collected in group order, each group contributing its own list.
        for (int i = 0; i < optionGroups.size(); i++)
            selectedOptions.addAll(optionGroups.get(i).getSelectedOption());

        if (listener != null)
            listener.onOptionsChanged(selectedOptions);

    }


    /**
     * Callback implemented by the parent fragment.
     */

    public interface OptionsListener {
        /**
         * Receives the combined selections of all groups each time submitStep runs with groups
         * built.
         */
        void onOptionsChanged(List<OptionItem> options);

    }
}
