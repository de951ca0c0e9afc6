/*
 * Fills the shared content list with the company's news, reusing ArticleAdapter for the rows.
 */
package content;

import androidx.recyclerview.widget.RecyclerView;

import com.chapSohrabi.R;

import app.adapter.ArticleAdapter;
import app.callback.ResponseCallback;
import app.model.ContentItem;

import java.util.List;

/**
 * The company's news, shown as articles; a row opens the item as a static page.
 */
public class NewsPageFragment extends ContentListFragment implements ArticleAdapter.ArticleClickListener {

    @Override
    protected String getPageTitle() {
        return getString(R.string.news);
    }

    @Override
    protected void requestItems(ResponseCallback callback) {
        // fetchTree posts to the news address.
        ContentItem.fetchTree(context, callback);
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter(List<ContentItem> items) {
        // The fragment itself is the row click listener, and each load builds a new adapter over
        // the returned items.
        return new ArticleAdapter(items, context, this);
    }
}
