/*
 * Fills the shared content list with the company's articles, using ArticleAdapter for the rows.
 */
package content;

import androidx.recyclerview.widget.RecyclerView;

import com.chapSohrabi.R;

import app.adapter.ArticleAdapter;
import app.callback.ResponseCallback;
import app.model.ContentItem;

import java.util.List;

/**
 * The company's articles; a row opens the article as a static page.
 */
public class ArticlePageFragment extends ContentListFragment implements ArticleAdapter.ArticleClickListener {

    @Override
    protected String getPageTitle() {
        return getString(R.string.articles);
    }

    @Override
    protected void requestItems(ResponseCallback callback) {
        // fetchPages posts to the articles address.
        ContentItem.fetchPages(context, callback);
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter(List<ContentItem> items) {
        // The fragment itself is handed to the adapter as its row click listener, and a new
        // adapter is built on every load or refresh.
        return new ArticleAdapter(items, context, this);
    }
}
