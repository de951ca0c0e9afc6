/*
 * Shows the stored e-mail in an editable field. Send passes the edited, trimmed address to the
 * host's ConfirmEmailListener and closes the dialog; cancel only closes it.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.chapSohrabi.R;

/**
 * Tells that the user's e-mail is not confirmed yet and offers to send a confirmation code to the
 * address shown (which the user may correct).
 */
public class ConfirmEmailDialog extends BaseDialog {

    public static ConfirmEmailDialog newInstance(String email) {
        ConfirmEmailDialog dialog = new ConfirmEmailDialog();
        dialog.arguments().putString("email", email);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_confirm_email, container, false);
        final EditText emailInput = view.findViewById(R.id.dialog_email_input);
        // The address is filled in only on first creation; after recreation the field keeps the
        // user's edited text instead of reverting to the argument.
        if (savedInstanceState == null)
            emailInput.setText(arguments().getString("email"));

        view.findViewById(R.id.dialog_email_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfirmEmailListener listener = findListener(ConfirmEmailListener.class);
                if (listener != null)
                    listener.requestConfirmCode(emailInput.getText().toString().trim());
                dismiss();
            }
        });
        view.findViewById(R.id.dialog_email_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    public interface ConfirmEmailListener {
        void requestConfirmCode(String email);
    }
}
