/*
 * Fills the shared content list with design templates through TemplateItemAdapter, and opens a
 * selected template's file through AppUtils.openUrl.
 */
package content;

import androidx.recyclerview.widget.RecyclerView;

import com.chapSohrabi.R;

import app.adapter.TemplateItemAdapter;
import app.callback.ResponseCallback;
import app.model.Company;
import app.model.ContentItem;
import app.util.AppUtils;

import java.util.List;

/**
 * Design templates; the select button opens the template's file on the company's site.
 */
public class TemplatePageFragment extends ContentListFragment implements TemplateItemAdapter.OnItemSelectListener {

    @Override
    protected String getPageTitle() {
        return getString(R.string.templates);
    }

    @Override
    protected void requestItems(ResponseCallback callback) {
        // fetchList posts to the templates address.
        ContentItem.fetchList(context, callback);
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter(List<ContentItem> items) {
        return new TemplateItemAdapter(items, context, this);
    }

    @Override
    public void onItemSelected(String path) {
        // A template without a file shows a notice instead of opening an empty address.
        if (path == null || path.isEmpty()) {
            AppUtils.showMessage(context, getString(R.string.alert_no_file));
            return;
        }
        Company company = Company.loadCompanyInfo(context);
        String domain = company != null ? company.masterDomain : "";
        AppUtils.openUrl(context, path.contains("://") ? path : "http://" + domain + AppUtils.normalizePath(path));
    }
}
