/*
 * A login form as a dialog. onClick checks that neither field is empty, calls UserSession.login
 * with a callback and locks the submit button. When the result arrives, onLoginResult unlocks the
 * button, shows a message and refreshes MainActivity's drawer, toolbar, cart and notifications,
 * but only while the dialog is still attached. It then always forwards the result to
 * loginListener, and on success closes the dialog. The listener and the views are kept in fields
 * between these calls.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.chapSohrabi.R;

import app.activity.MainActivity;
import app.callback.ResponseCallback;
import app.model.ApiResult;
import app.model.UserSession;
import app.util.AppUtils;

/**
 * The login form as a dialog, for pages that need a signed-in user in the middle of an order.
 * It signs in as the login page does, hands every result to the login listener and closes on
 * success.
 */
public class LoginFragment extends BaseDialog implements View.OnClickListener {

    /**
     * Held only in a field, so it must be set after creation and before show(). It receives every
     * login result, successful or not.
     */
    private ResponseCallback loginListener;
    private EditText usernameText;
    private EditText passwordText;
    private TextView submitButton;

    public void setLoginListener(ResponseCallback loginListener) {
        this.loginListener = loginListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_login, container, false);
        usernameText = view.findViewById(R.id.dialog_login_username);
        passwordText = view.findViewById(R.id.dialog_login_password);
        submitButton = view.findViewById(R.id.dialog_login_submit);
        submitButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        String username = usernameText.getText().toString();
        String password = passwordText.getText().toString();

        // Only an exactly empty field is rejected; a username or password of spaces is sent as
        // typed.
        if (username.equals("")) {
            AppUtils.showMessage(getContext(), getString(R.string.error_no_username));
            return;
        }
        if (password.equals("")) {
            AppUtils.showMessage(getContext(), getString(R.string.error_no_password));
            return;
        }

        // Only the parsed result is used; the raw response is ignored.
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {
                onLoginResult(result);
            }

            @Override
            public void onResponse(String response) {
            }
        };

        UserSession.login(username, password, requireContext(), callback);

        // No second request while this one is pending; onLoginResult restores the button.
        submitButton.setText(getString(R.string.in_sending));
        submitButton.setOnClickListener(null);
    }

    private void onLoginResult(ApiResult result) {
        // The result can arrive after the dialog has closed. In that case no view or context is
        // touched, but the listener below is still told.
        if (isAdded()) {
            submitButton.setText(getString(R.string.login));
            submitButton.setOnClickListener(this);

            if (result.success) {
                AppUtils.showMessage(getContext(), getString(R.string.alert_login_done));
                if (getActivity() instanceof MainActivity) {
                    MainActivity activity = (MainActivity) getActivity();
                    // Refreshes the parts of MainActivity that depend on the signed-in user. Any
                    // other host activity gets only the message.
                    activity.initDrawer();
                    activity.initToolbar();
                    activity.initCart();
                    activity.initNotification();
                }
            } else if (result.errors.size() > 0) {
                AppUtils.showMessage(getContext(), result.errors.get(0));
            }
        }

        if (loginListener != null)
            loginListener.onResult(result);

        // Closing happens after the listener has run, so the listener still sees the dialog
        // attached.
        if (result.success && isAdded())
            dismiss();
    }
}
