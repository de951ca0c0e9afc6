/*
 * Shows gallery attachments as image tiles with a checkbox each, keeping the shared
 * GalleryCategory's galleries list in step with the user's ticks. On bind, each checkbox is
 * cleared, then ticked if its id is in selection.galleries; on tap, the item is added or removed,
 * and when selection.multi is false a new tick replaces the earlier single choice and redraws that
 * row. Tapping the image opens it full screen. Subclasses supply bindSelection, which runs when
 * the adapter attaches to a RecyclerView.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chapSohrabi.R;
import com.chapiroos.app.chapiroos.core.component.persian.PersianCheckbox;
import com.squareup.picasso.Picasso;

import app.util.AppUtils;

import app.dialog.FullScreenImageDialog;
import app.model.Attachment;
import app.model.GalleryCategory;

import app.holder.GalleryViewHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class GalleryAdapter extends RecyclerView.Adapter<GalleryViewHolder> {

    private List<Attachment> items;
    private GalleryCategory selection;
    private Context context;
    private int itemWidth = 0;
    private int itemHeight = 0;
    private FragmentManager fragmentManager;

    public GalleryAdapter(Context context, List<Attachment> items, GalleryCategory selection,
                          FragmentManager fragmentManager) {
        this.context = context;
        this.items = items;
        this.selection = selection;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public void onBindViewHolder(GalleryViewHolder holder, int position) {

        final Attachment item = items.get(position);
        holder.checkbox.setText(item.realName);

        // Fixed host plus the attachment path run through AppUtils.normalizePath; the full-screen
        // dialog below reuses this url.
        final String url = "https://client.shop.example/" + AppUtils.normalizePath(item.path);
        Picasso.get().load(url).into(holder.imageView);

        // Holders are reused, so both states are cleared first; otherwise a recycled row would
        // keep the previous item's tick.
        holder.checkbox.setSelected(false);
        holder.checkbox.setChecked(false);

        // Matching is by id, not by object, so a selection built from other Attachment objects
        // still ticks the right tiles.
        if (selection.galleries != null && selection.galleries.size() > 0) {
            for (Attachment attachment : selection.galleries) {
                if (item.id == attachment.id) {
                    holder.checkbox.setSelected(true);
                    holder.checkbox.setChecked(true);
                    break;
                }
            }
        }

        holder.checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox has already toggled when onClick runs, so this is the new state.
                boolean checked = ((PersianCheckbox) v).isChecked();
                // With nothing selected yet, the list is created if needed and the item added only
                // when checked; an uncheck has nothing to remove.
                if (selection.galleries == null || selection.galleries.size() == 0) {
                    if (selection.galleries == null) {
                        selection.galleries = new ArrayList<>();
                    }
                    if (checked) {
                        selection.galleries.add(item);
                    }
                } else if (checked) {
                    if (selection.multi){
                        selection.galleries.add(item);
                    }else{
                        // Single-choice mode: find the row of the one earlier choice so it can be
                        // redrawn; if that attachment is not in items, position stays -1.
                        int i = 0, position = -1, length = items.size();
                        for (; i < length; i++) {
                            if (items.get(i).id == selection.galleries.get(0).id) {
                                position = i;
                                break;
                            }
                        }
                        selection.galleries.clear();
                        selection.galleries.add(item);
                        // On rebind the earlier row no longer finds its id in galleries, so its
                        // tick is cleared.
                        notifyItemChanged(position);
                    }
                } else {
                    // An uncheck removes only the first entry with the same id.
                    for (int i = 0, length = selection.galleries.size(); i < length; i++) {
                        if (selection.galleries.get(i).id == item.id) {
                            selection.galleries.remove(i);
                            break;
                        }
                    }
                }
            }
        });
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FullScreenImageDialog imageDialog = new FullScreenImageDialog();
                imageDialog.setImageUrl(url);
                imageDialog.show(fragmentManager, "dialog_image_full_screen");
            }
        });
    }

    @Override
    public GalleryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.holder_order_gallery, parent, false);
        // Applies only to holders created after the setters run; 0 keeps the layout's size. E.g.
        // setItemWidth(300) with height 0 sets lp.width to 300 and leaves lp.height as inflated.
        if (itemHeight > 0 || itemWidth > 0) {
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
            if (itemHeight > 0) {
                lp.height = itemHeight;
            }
            if (itemWidth > 0) {
                lp.width = itemWidth;
            }
            view.setLayoutParams(lp);
        }
        return new GalleryViewHolder(view);
    }

    public abstract void bindSelection(GalleryCategory selection);

    @Override
    public void onViewRecycled(GalleryViewHolder holder) {
        super.onViewRecycled(holder);
        // Lets the holder release its content before the view is reused.
        holder.clear();
    }

    public void setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    @Override
    public int getItemCount() {
        return (items != null) ? items.size() : 0;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Hands the selection to the subclass each time the adapter is attached.
        bindSelection(selection);
    }

}
