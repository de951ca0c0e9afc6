/*
 * Offers two buttons after an item is added to the cart. "Show cart" takes its own path and is
 * never reported as a dismissal. Every other way of closing ends in reportDismissed: the continue
 * button calls it directly, and back or a tap outside reaches it through onCancel. Each close
 * therefore notifies the host at most once.
 */
package app.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.chapSohrabi.R;

import app.activity.MainActivity;

/**
 * Tells that the order went into the cart. "Show cart" goes to the host's Listener (or, with
 * none, opens the cart); the user's other ways of closing it (the button, back, a tap outside)
 * are reported to the Listener as a dismissal.
 */
public class CartAddedDialog extends BaseDialog {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_cart_added, container, false);

        view.findViewById(R.id.dialog_cart_show).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host's Listener takes precedence. MainActivity.showCart is only a fallback,
                // and with neither present the dialog just closes.
                Listener listener = findListener(Listener.class);
                if (listener != null)
                    listener.onShowCartSelected();
                else if (getActivity() instanceof MainActivity)
                    ((MainActivity) getActivity()).showCart();
                // dismiss() does not trigger onCancel, so this path never reaches reportDismissed.
                dismiss();
            }
        });
        view.findViewById(R.id.dialog_cart_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The continue button reports explicitly, because a programmatic dismiss() skips
                // onCancel.
                dismiss();
                reportDismissed();
            }
        });
        return view;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        reportDismissed();
    }

    private void reportDismissed() {
        Listener listener = findListener(Listener.class);
        if (listener != null)
            listener.onCartDialogDismissed();
    }

    public interface Listener {
        void onCartDialogDismissed();

        void onShowCartSelected();
    }
}
