/*
 * Shows addresses as RecyclerView rows, writing username, phone, ostanName, cityName and address
 * text into each holder, and passes delete and edit taps to an AddressListener. The adapter does
 * not delete anything itself: the listener gets the id, position and username, and the caller
 * calls removeItem later with that position.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.chapSohrabi.R;

import app.model.Address;

import app.holder.AddressViewHolder;

import java.util.ArrayList;
import java.util.List;

public class AddressAdapter extends RecyclerView.Adapter<AddressViewHolder> {

    private Context context;
    private List<Address> items = new ArrayList<>();
    private AddressListener listener;

    public AddressAdapter(Context context, List<Address> items, AddressListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(final AddressViewHolder holder, int position) {
        // The click handlers capture this Address object, so they act on the record that was
        // bound, whatever happens to positions afterwards.
        final Address address = items.get(position);
        holder.usernameText.setText(address.username);
        holder.phoneText.setText(address.phone);
        holder.ostanText.setText(address.ostanName);
        holder.cityText.setText(address.cityName);
        holder.addressText.setText(address.address);
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens, not at bind time, so it matches the
                // list after earlier removals; it is -1 (NO_POSITION) if the row is already
                // leaving.
                listener.onDelete(address.id, holder.getAdapterPosition(), address.username);
            }
        });
        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole address is passed on to the edit form.
                listener.onEdit(address);
            }
        });
    }

    @Override
    public AddressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_address_item_holder, parent, false);
        return new AddressViewHolder(view);
    }

    /**
     * Removes from the list reference held since construction or setItems, so any caller holding
     * that list sees the removal too; a position of -1 throws IndexOutOfBoundsException.
     */
    public void removeItem(int position){
        items.remove(position);
        notifyItemRemoved(position);
    }

    public void setItems(List<Address> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface AddressListener {
        void onDelete(int id, int position, String username);
        void onEdit(Address address);
    }

}
