/*
 * Shows a tree of ContentItems as a flat, expandable list: on expand, children are spliced into
 * the list right after their parent, and on collapse they are taken out again. A tap acts by
 * item.state. State 1 items first try their relation (URL, static page, category, product order,
 * price request, banner) through MainActivity, then either open their content or expand or
 * collapse their children; states 2 to 4 open the article, news or template page. The items list
 * is changed in place, so whoever holds it sees the same edits. After an expand, the listener gets
 * a position near the middle of the inserted children.
 */
package app.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.chapSohrabi.R;

import app.activity.MainActivity;
import app.holder.StaticPageHolder;
import app.model.ContentItem;
import app.util.AppUtils;
import androidx.appcompat.content.res.AppCompatResources;

import java.util.Iterator;
import java.util.List;

public class StaticPageAdapter extends RecyclerView.Adapter<StaticPageHolder> {

    public interface OnStaticPageSelectedListener {

        void onItemSelected(int position);

    }

    /**
     * Modified in place by insertChildren and removeChildren, so it must support add and removal
     * through its iterator.
     */
    private List<ContentItem> items;
    private Context context;
    private OnStaticPageSelectedListener listener;

    public StaticPageAdapter(Context context , List<ContentItem> items , OnStaticPageSelectedListener listener) {
        this.context=context;
        this.items=items;
        this.listener=listener;
    }

    @Override
    public void onBindViewHolder(StaticPageHolder holder, int position) {
        final ContentItem item= items.get(position);
        holder.titleText.setText(item.title);

        // The same drawable marks every item that has children, drawn at the end side.
        Drawable expandDrawable = AppCompatResources.getDrawable(context , R.drawable.ic_clear_all);

        // Relative compound drawables need API 17, so older devices get no indicator.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (item.children.size() < 1) {
                holder.titleText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
            } else {
                holder.titleText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, expandDrawable, null);
            }
        }

        holder.titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (item.state) {
                    case 1:

                        // Entered when relationType is positive or a url exists; a relationType
                        // outside 1 to 6, including 0 with a url, breaks out and falls through to
                        // the expand logic below.
                        if (item.relationType > 0 || item.url != null) {
                            switch (item.relationType) {
                                case 1:
                                    // openUrl receives item.url as it stands.
                                    AppUtils.openUrl(context, item.url);
                                    return;
                                case 2:
                                    ((MainActivity) context).showStaticPage(item.relationId);
                                    return;
                                case 3:
                                    ((MainActivity) context).showProductCategory(item.relationId , item.title);
                                    return;
                                case 4:
                                    ((MainActivity) context).showProductOrder(item.relationId);
                                    return;

                                case 5:
                                    ((MainActivity) context).showAskPriceCreate(item.relationId, item.title);
                                    return;

                                case 6:
                                    ((MainActivity) context).showProductBanner(item.relationId);
                                    return;
                                default:
                                    break;
                            }
                        }
                        // Items without a handled relation expand, collapse or open their content
                        if (item.children.size() < 1) {
                            // A leaf item collapses every open branch before its content is shown.
                            collapseAll();
                            ((MainActivity) context).showStaticPageContent(item);
                        } else {
                            if (item.expanded) {
                                // The item is re-read at the current adapter position, because
                                // expansions above it may have shifted its place.
                                removeChildren(holder.getAdapterPosition(), items.get(holder.getAdapterPosition()));
                            } else {
                                insertChildren(holder.getAdapterPosition(), item.children);
                            }
                            // Toggled after the list change, so expanded becomes true after an
                            // insert and false after a removal.
                            item.toggle();
                        }
                        break;
                    case 2:
                        ((MainActivity) context).showArticlePage();
                        break;
                    case 3:
                        ((MainActivity) context).showNewsPage();
                        break;
                    case 4:
                        ((MainActivity) context).showTemplatePage();
                        break;
                }
            }
        });
    }

    /**
     * Walks the whole list once and removes each direct child of rootItem (only when rootItem has
     * state 1), plus any item whose parent was just removed, marking each removed item collapsed.
     * Parents come before their children in the list, so one pass clears nested levels: root 1
     * with child 5 and grandchild 9 removes 5, then 9, for a counter of 2. The removed rows are
     * reported as one range starting right after position, which expects them to sit together
     * directly below it.
     */
    private void removeChildren(int position, ContentItem rootItem) {
        Iterator<ContentItem> iterator = items.iterator();
        int counter = 0;
        SparseBooleanArray ids = new SparseBooleanArray();

        while (iterator.hasNext()) {
            ContentItem item = iterator.next();
            if ((rootItem.state == 1 && item.parentId == rootItem.id) || ids.get(item.parentId)) {
                ids.put(item.id , true);
                item.expanded = false;
                iterator.remove();
                counter++;
            }
        }

        notifyItemRangeRemoved(position + 1 , counter);
    }

    private void insertChildren(int position , List<ContentItem> children) {
        int nextPosition = position + 1;
        // Children go in as one block right after the parent; these are the same objects held in
        // item.children.
        items.addAll(nextPosition , children);
        notifyItemRangeInserted(nextPosition , children.size());

        // Picks a row about halfway into the new children: 6 children give 6>>1 = 3, so
        // position+3, while one child gives position+1.
        int itemCount = (children.size() > 1)? children.size() >> 1 : 1;
        listener.onItemSelected(position + itemCount);
    }

    /**
     * Collapses every state-1 item. Rows removed for item i always come after index i, so the
     * indices already visited stay valid as the list shrinks.
     */
    public void collapseAll() {
        if (items == null) return;

        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).state == 1) {
                items.get(i).expanded = false;
                // When nothing is open under this item, counter stays 0 and an empty range is
                // reported.
                removeChildren(i , items.get(i));
            }
        }
    }

    @Override
    public StaticPageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView =  LayoutInflater.from(context).inflate(R.layout.holder_static_page,parent,false);
        return new StaticPageHolder(itemView);
    }

    @Override
    public void onViewRecycled(StaticPageHolder holder) {
        super.onViewRecycled(holder);
        // Lets the holder drop per-row state before reuse.
        holder.clear();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return  (items !=null)? items.size() : 0;
    }
}
