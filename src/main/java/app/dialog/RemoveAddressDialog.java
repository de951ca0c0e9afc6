/*
 * A confirm dialog for removing an address. The id, the list position and the title are kept in
 * the arguments. The title goes into the message, and a yes hands the id and the position to the
 * host's OnAddressRemoveListener.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chapSohrabi.R;

/**
 * Asks whether an address is to be removed; yes hands its id and list position to the host.
 */
public class RemoveAddressDialog extends BaseDialog {

    /**
     * index is the address's position in the host's list; it is returned unchanged so that the
     * host can remove that row.
     */
    public static RemoveAddressDialog newInstance(int addressId, int index, String addressTitle) {
        RemoveAddressDialog dialog = new RemoveAddressDialog();
        Bundle args = dialog.arguments();
        args.putInt("address_id", addressId);
        args.putInt("index", index);
        args.putString("address_title", addressTitle);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Bundle args = arguments();
        String message = getString(R.string.dialog_remove_address_message, args.getString("address_title"));

        // The null yesText keeps the layout's default label for the yes button.
        return confirmView(inflater, container, getString(R.string.dialog_remove_title), message, null, new Runnable() {
            @Override
            public void run() {
                // With no listener the dialog still closes, because confirmView dismisses after
                // this runs.
                OnAddressRemoveListener listener = findListener(OnAddressRemoveListener.class);
                if (listener != null)
                    listener.onAddressRemove(args.getInt("address_id"), args.getInt("index"));
            }
        });
    }

    public interface OnAddressRemoveListener {
        void onAddressRemove(int addressId, int index);
    }
}
