/*
 * Builds a confirm dialog from an offer id and its text, both kept in the arguments bundle. The
 * yes button looks up the host's OnAcceptListener and passes it the offer id; BaseDialog closes
 * the dialog either way.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chapSohrabi.R;

/**
 * Shows an offer of a price request and asks whether to accept it; accepting hands the offer id
 * to the host.
 */
public class AcceptOfferDialog extends BaseDialog {

    /**
     * The values go into the fragment arguments rather than fields, so they are still there when
     * the framework recreates the dialog.
     */
    public static AcceptOfferDialog newInstance(int offerId, String content) {
        AcceptOfferDialog dialog = new AcceptOfferDialog();
        Bundle args = dialog.arguments();
        args.putInt("offer_id", offerId);
        args.putString("content", content);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Bundle args = arguments();

        return confirmView(inflater, container, getString(R.string.dialog_accept_offer_title),
                args.getString("content"), getString(R.string.dialog_accept_offer_button), new Runnable() {
                    @Override
                    public void run() {
                        // The listener is found at click time, not when the view is built. With no
                        // host implementing it, the click only closes the dialog.
                        OnAcceptListener listener = findListener(OnAcceptListener.class);
                        if (listener != null)
                            listener.onOfferSelected(args.getInt("offer_id"));
                    }
                });
    }

    public interface OnAcceptListener {
        void onOfferSelected(int offerId);
    }
}
