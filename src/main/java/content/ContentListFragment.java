/*
 * Provides the shared screen behind the article, news and template pages. Subclasses give a title,
 * a request and an adapter. This class inflates the layout, runs the request when the view is
 * created and on each pull-to-refresh, and installs a fresh adapter built from the returned items.
 */
package content;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chapSohrabi.R;

import app.callback.ResponseCallback;
import app.fragment.BaseFragment;
import app.model.ApiResult;
import app.model.ContentItem;
import app.util.AppUtils;

import java.util.List;

/**
 * A list of content items (articles, news, templates) with pull-to-refresh. Each page names its
 * request and its adapter.
 */
public abstract class ContentListFragment extends BaseFragment {

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private TextView emptyText;

    protected abstract String getPageTitle();

    protected abstract void requestItems(ResponseCallback callback);

    protected abstract RecyclerView.Adapter<?> createAdapter(List<ContentItem> items);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        rootView = LayoutInflater.from(context).inflate(R.layout.frg_content_list, container, false);
        activity.setPageTitle(getPageTitle());

        bindViews();
        // Items load each time the view is created, so returning to the page requests them again.
        loadItems();

        return rootView;
    }

    private void bindViews() {
        refreshLayout = rootView.findViewById(R.id.frg_content_list_swipe_refresh);
        recyclerView = rootView.findViewById(R.id.frg_content_list_recycle);
        emptyText = rootView.findViewById(R.id.frg_content_list_txt_empty);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh also shows the shared loader, which onItemsLoaded hides.
                AppUtils.showLoader(rootView, R.id.component_loader_container);
                loadItems();
            }
        });
    }

    private void loadItems() {
        requestItems(new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {
                onItemsLoaded(result);
            }

            @Override
            public void onResponse(String message) {
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void onItemsLoaded(ApiResult result) {
        // A reply after the fragment was detached is dropped before any view is touched.
        if (!isAdded())
            return;
        AppUtils.hideLoader(rootView, R.id.component_loader_container);
        // The spinner stops before the success check, so a failed refresh does not keep spinning.
        refreshLayout.setRefreshing(false);

        // A result that is not a list, or is a null list, lands in the catch and shows its
        // exception message.
        try {
            if (!result.success) {
                if (result.errors.size() > 0)
                    AppUtils.showMessage(context, result.errors.get(0));
                return;
            }
            List<ContentItem> items = (List<ContentItem>) result.result;
            emptyText.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
            recyclerView.setAdapter(createAdapter(items));
        } catch (Exception ex) {
            AppUtils.showMessage(context, ex.getMessage());
        }
    }
}
