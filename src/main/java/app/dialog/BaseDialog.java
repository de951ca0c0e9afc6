/*
 * Every dialog here extends this class and builds its view in onCreateView. onCreate removes the
 * title bar using the subclass's theme. Results reach the host through findListener, which tries
 * the parent fragment, then the fragments of the manager, then the activity. Factory methods and
 * setters store their values through arguments() before show(). The shared yes/no layout comes
 * from confirmView.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.Fragment;

import com.chapSohrabi.R;

/**
 * Common base of the app's dialogs: a dialog without a title bar that finds its host's listener.
 */
abstract class BaseDialog extends AppCompatDialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getTheme() is virtual, so a subclass such as FullScreenImageDialog supplies its own
        // theme here. It has to run in onCreate, before the framework builds the dialog.
        setStyle(STYLE_NO_TITLE, getTheme());
    }

    /**
     * The host that implements the listener: the parent fragment when the dialog was shown on a
     * child manager, else a fragment of the manager it was shown on, else the activity; null when
     * none does.
     */
    <T> T findListener(Class<T> type) {
        if (type.isInstance(getParentFragment()))
            return type.cast(getParentFragment());
        // The first fragment in the manager's list that matches wins, so the order of the list
        // decides between several implementers.
        for (Fragment fragment : getParentFragmentManager().getFragments()) {
            if (type.isInstance(fragment))
                return type.cast(fragment);
        }
        if (type.isInstance(getActivity()))
            return type.cast(getActivity());
        return null;
    }

    /**
     * The arguments, created on first use so that setters can store values before show().
     */
    Bundle arguments() {
        // Calling setArguments after the fragment is attached would fail, so the bundle is created
        // on first use, while the dialog is still unshown.
        if (getArguments() == null)
            setArguments(new Bundle());
        return getArguments();
    }

    /**
     * The yes/no view of dialog_confirm. A null title hides the title line; yes runs onYes and
     * closes the dialog, no only closes it.
     */
    View confirmView(LayoutInflater inflater, ViewGroup container, String title, String message,
                     String yesText, final Runnable onYes) {
        View view = inflater.inflate(R.layout.dialog_confirm, container, false);
        TextView titleView = view.findViewById(R.id.dialog_confirm_title);
        if (title == null)
            titleView.setVisibility(View.GONE);
        else
            titleView.setText(title);
        ((TextView) view.findViewById(R.id.dialog_confirm_message)).setText(message);
        TextView yesButton = view.findViewById(R.id.dialog_confirm_yes);
        // A null yesText keeps whatever text the layout gives the button.
        if (yesText != null)
            yesButton.setText(yesText);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onYes runs before dismiss(), so a listener that findListener resolves is still
                // reachable from the dialog.
                onYes.run();
                dismiss();
            }
        });
        view.findViewById(R.id.dialog_confirm_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }
}
