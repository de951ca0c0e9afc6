/*
 * Adapts a list of SpinnerItems for a Spinner, showing each item's name in both the closed view
 * and the drop-down. Every call inflates a new view, and ids are derived from item ids. Observer
 * registration does nothing and isEmpty always returns false, whatever the list holds.
 */
package app.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;

import com.chapSohrabi.R;
import com.chapiroos.app.chapiroos.core.component.persian.PersianTextView;

import app.model.SpinnerItem;

import java.util.List;

public class SpinnerItemAdapter implements SpinnerAdapter {

    private Context context;
    private List<SpinnerItem> items;

    public SpinnerItemAdapter(Context context, List<SpinnerItem> items) {
        this.items = items;
        this.context = context;
    }

    public SpinnerItem getItem(int position) {
        return items.get(position);
    }

    public List<SpinnerItem> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return (items != null) ? items.size() : 0;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused, so each call inflates a new row.
        View view = LayoutInflater.from(context).inflate(R.layout.spinner_simple_list_item, parent, false);
        PersianTextView name = view.findViewById(R.id.spinner_simple_txt);
        name.setText(items.get(position).name);
        return view;
    }

    @Override
    public long getItemId(int position) {
        // Negative positions give 0; otherwise a positive item id is returned as-is and 0 or below
        // becomes 1, e.g. id -3 gives 1.
        if (position < 0) {
            return 0;
        }
        int id = items.get(position).id;
        if (id > 0) {
            return id;
        } else {
            return 1;
        }
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.spinner_simple, parent, false);
        PersianTextView name = view.findViewById(R.id.spinner_simple_txt);
        name.setText(items.get(position).name);
        return view;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public boolean hasStableIds() {
        // Tells the Spinner that getItemId stays tied to the same item.
        return true;
    }

}
