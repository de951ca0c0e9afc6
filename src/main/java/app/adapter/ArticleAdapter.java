/*
 * Binds a list of ContentItem rows into article_item views for a RecyclerView, showing each item's
 * title, its content with HTML tags stripped, its creation date and a picture loaded by Picasso.
 * Tapping a row passes the item at the row's current position to
 * MainActivity.showStaticPageContent, so the context given to the constructor must be a
 * MainActivity or the cast throws ClassCastException. setItems swaps in a new list and redraws
 * every row.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.chapSohrabi.R;
import com.squareup.picasso.Picasso;

import app.activity.MainActivity;
import app.model.ContentItem;

import app.util.AppUtils;

import app.holder.ArticleViewHolder;

import java.util.List;

public class ArticleAdapter extends RecyclerView.Adapter<ArticleViewHolder> {

    private Context context;
    private List<ContentItem> items;
    private ArticleClickListener listener;

    public interface ArticleClickListener {
    }
    public ArticleAdapter(List<ContentItem> items, Context context, ArticleClickListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public ArticleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.article_item, parent, false);
        return new ArticleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ArticleViewHolder holder, int position) {

        final ContentItem item = items.get(position);

        holder.titleText.setText(item.title);
        holder.contentText.setText(AppUtils.stripHtml(item.content));
        holder.dateText.setText(item.createDate);
        // The picture URL is the fixed host prefix followed by item.pic, and Picasso scales it to
        // exactly 1024 by 768 pixels before display.
        Picasso
                .get()
                .load("https://client.example/" + item.pic)
                .resize(1024, 768)
                .into(holder.image);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContentItem selectedItem = items.get(holder.getAdapterPosition());
                ((MainActivity) context).showStaticPageContent(selectedItem);
            }
        });
    }

    /**
     * Only the list reference is replaced, and notifyDataSetChanged makes every visible row bind
     * again because no per-item diff is computed.
     */
    public void setItems(List<ContentItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The list must be non-null, since size is called on it directly.
        return items.size();
    }

}
