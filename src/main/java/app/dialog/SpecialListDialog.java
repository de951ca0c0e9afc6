/*
 * Lists product groups and closes as soon as one is tapped. The groups come from the host's cache
 * through getAskPrices when it holds them. Otherwise ProductGroup.fetchGroups loads them, and
 * onGroupsLoaded stores them back with setAskPrices, so a later opening skips the request.
 * showGroups builds the adapter, and each tap forwards the group's id and title to the host.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chapSohrabi.R;

import java.util.List;

import app.adapter.CategoryAdapter;
import app.callback.ResponseCallback;
import app.model.ApiResult;
import app.model.ProductGroup;
import app.util.AppUtils;

/**
 * Lets the user pick the special product group of a new price request. The groups are fetched
 * once and kept by the host; the pick goes to the host.
 */
public class SpecialListDialog extends BaseDialog {

    private View progress;
    private RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_list, container, false);
        ((TextView) view.findViewById(R.id.dialog_list_title)).setText(R.string.dialog_special_list_title);
        progress = view.findViewById(R.id.dialog_list_progress);
        recyclerView = view.findViewById(R.id.dialog_list_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // There is no confirm step; a tap on a group is the choice.
        view.findViewById(R.id.dialog_list_confirm).setVisibility(View.GONE);

        OnDialogItemListener listener = findListener(OnDialogItemListener.class);
        // A host without the listener, or with an empty cache, makes the dialog fetch the groups.
        // Without the listener the fetched list is not kept anywhere.
        if (listener != null && listener.getAskPrices() != null) {
            showGroups(listener.getAskPrices());
        } else {
            ProductGroup.fetchGroups(requireContext(), new ResponseCallback() {
                @Override
                public void onResult(ApiResult result) {
                    onGroupsLoaded(result);
                }

                @Override
                public void onResponse(String response) {
                }
            });
        }
        return view;
    }

    private void onGroupsLoaded(ApiResult result) {
        // The fetch may finish after the dialog is gone; then nothing is shown or cached.
        if (!isAdded())
            return;

        if (!result.success) {
            progress.setVisibility(View.GONE);
            if (result.errors.size() > 0)
                AppUtils.showMessage(getContext(), result.errors.get(0));
            return;
        }

        // The cast relies on fetchGroups putting a list of ProductGroup into result.result. The
        // host keeps the list for later openings.
        List<ProductGroup> groups = (List<ProductGroup>) result.result;
        OnDialogItemListener listener = findListener(OnDialogItemListener.class);
        if (listener != null)
            listener.setAskPrices(groups);
        showGroups(groups);
    }

    private void showGroups(List<ProductGroup> groups) {
        // Also reached directly from the cached path, where the spinner is hidden without waiting.
        progress.setVisibility(View.GONE);
        recyclerView.setAdapter(new CategoryAdapter(getContext(), groups, new CategoryAdapter.CategoryListener() {
            @Override
            public void onCategoryClick(int id, String title) {
                OnDialogItemListener listener = findListener(OnDialogItemListener.class);
                if (listener != null)
                    listener.onDialogItemChosen(id, title);
                // The dialog closes after the pick even when no host listener was found.
                dismiss();
            }
        }));
    }

    /**
     * Besides receiving the pick, the host owns the group cache that this dialog reads and fills.
     */
    public interface OnDialogItemListener {
        void onDialogItemChosen(int item, String title);

        void setAskPrices(List<ProductGroup> askPrices);

        List<ProductGroup> getAskPrices();
    }
}
