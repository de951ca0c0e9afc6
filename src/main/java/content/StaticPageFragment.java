/*
 * Shows a single content page. The caller sets either a ContentItem or just a page id before the
 * fragment is shown. An item with content is drawn at once; otherwise the page is fetched by id
 * and drawn from the reply. Drawing fills the title and HTML body and shows or hides the picture
 * and the file button, building their addresses from the stored company's master domain.
 */
package content;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chapSohrabi.R;
import com.squareup.picasso.Picasso;

import app.callback.ResponseCallback;
import app.fragment.BaseFragment;
import app.model.ApiResult;
import app.model.Company;
import app.model.ContentItem;
import app.util.AppUtils;

/**
 * One static page: its title, picture, HTML content and attached file. It shows the item it was
 * given, or loads the page by id when it has no item or the item carries no content.
 */
public class StaticPageFragment extends BaseFragment {

    /**
     * This is used only when no item was set; if left unset, it stays 0.
     */
    private int pageId;
    private ContentItem contentItem;

    private TextView titleText, contentText;
    private ImageView image;
    private View fileButton;

    public void setPageId(int pageId) {
        this.pageId = pageId;
    }

    public void setContentItem(ContentItem contentItem) {
        this.contentItem = contentItem;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(context).inflate(R.layout.frg_static_page, container, false);
        // A page opened by id alone has an empty title until the fetch returns.
        activity.setPageTitle(contentItem != null ? contentItem.title : "");

        bindViews();

        if (contentItem != null && contentItem.content != null && !contentItem.content.isEmpty()) {
            showItem(contentItem);
        } else {
            // An item without content is reloaded by its own id, so setPageId has no effect
            // whenever an item is set.
            loadPage(contentItem != null ? contentItem.id : pageId);
        }

        return rootView;
    }

    private void bindViews() {
        titleText = rootView.findViewById(R.id.frg_static_page_txt_title);
        contentText = rootView.findViewById(R.id.frg_static_page_txt_content);
        image = rootView.findViewById(R.id.frg_static_page_img);
        fileButton = rootView.findViewById(R.id.frg_static_page_btn_file);
    }

    private void loadPage(int id) {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {
                onPageLoaded(result);
            }

            @Override
            public void onResponse(String message) {
            }
        };
        ContentItem.fetchById(context, callback, id);
    }

    private void onPageLoaded(ApiResult result) {
        // A reply after the fragment has left the screen is ignored.
        if (!isAdded())
            return;
        AppUtils.hideLoader(rootView, R.id.component_loader_container);

        // A failed or empty reply leaves the views empty, as bound.
        if (!result.success || result.result == null) {
            if (result.errors.size() > 0)
                AppUtils.showMessage(context, result.errors.get(0));
            return;
        }
        // The fetched item replaces the stored one, so later drawing uses the full content.
        contentItem = (ContentItem) result.result;
        activity.setPageTitle(contentItem.title);
        showItem(contentItem);
    }

    private void showItem(final ContentItem item) {
        // The loader is hidden here too, because the direct path never goes through onPageLoaded.
        AppUtils.hideLoader(rootView, R.id.component_loader_container);

        Company company = Company.loadCompanyInfo(context);
        // Without stored company info the domain is empty, so the picture and file addresses
        // become just the http prefix followed by the path.
        final String domain = company != null ? company.masterDomain : "";

        titleText.setText(item.title);
        AppUtils.setHtmlText(contentText, item.content, domain, context);

        if (item.pic != null && !item.pic.isEmpty()) {
            image.setVisibility(View.VISIBLE);
            Picasso.get()
                    .load("http://" + domain + AppUtils.normalizePath(item.pic))
                    .into(image);
        } else {
            image.setVisibility(View.GONE);
        }

        if (item.file != null && !item.file.isEmpty()) {
            fileButton.setVisibility(View.VISIBLE);
            fileButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A file value containing :// is opened as given; any other value is treated
                    // as a path on the company domain, like the picture.
                    AppUtils.openUrl(context, item.file.contains("://") ? item.file : "http://" + domain + AppUtils.normalizePath(item.file));
                }
            });
        } else {
            fileButton.setVisibility(View.GONE);
        }
    }
}
