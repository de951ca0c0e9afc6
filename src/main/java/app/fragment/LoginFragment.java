/*
 * Takes a username and password, checks that both are non-empty, and sends them to
 * UserSession.login. While the request is pending, the submit button shows a sending label and has
 * no listener, and onLoginResult restores it. On success it hides the keyboard, rebuilds the
 * activity's drawer, toolbar, cart and notifications, and goes back. On failure it shows the first
 * error. The forgot-password link opens the activity's recovery page.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chapSohrabi.R;
import com.chapiroos.app.chapiroos.core.component.persian.PersianButton;
import com.chapiroos.app.chapiroos.core.component.persian.PersianText;

import app.callback.ResponseCallback;
import app.model.ApiResult;
import app.model.UserSession;
import app.util.AppUtils;

public class LoginFragment extends BaseFragment implements View.OnClickListener {
    private PersianText usernameText;
    private PersianText passwordText;
    private PersianButton submitButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(context).inflate(R.layout.frg_login, container, false);

        activity.setPageTitle(getString(R.string.login));
        bindViews();

        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frg_login_btn_submit:
                submitLogin();
                break;
            case R.id.forgetPass:
                onForgetPassword();
                break;
        }
    }

    private void onForgetPassword() {
        activity.showForgotPassword();
    }

    private void submitLogin() {
        // Both fields are checked without stopping early, so both error messages can appear.
        if (!validateInputs()) return;

        String username = usernameText.getText() != null ? usernameText.getText().toString() : "";
        String password = passwordText.getText() != null ? passwordText.getText().toString() : "";

        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResult res) {
                onLoginResult(res);
            }

            @Override
            public void onResponse(String errorMessage) {

            }
        };

        UserSession.login(username, password, context, callback);

        // With the listener removed, another tap cannot start a second login while this one is
        // pending.
        submitButton.setText(getString(R.string.in_sending));
        submitButton.setOnClickListener(null);
    }

    private void onLoginResult(ApiResult res) {
        // Nothing is restored or shown once the fragment is detached.
        if (isAdded()) {
            submitButton.setText(getString(R.string.login));
            submitButton.setOnClickListener(LoginFragment.this);

            // On failure only res.errors.get(0) is shown, so a failed result is expected to carry
            // at least one error.
            if (res.success) {
                if (getActivity() != null)
                    AppUtils.hideKeyboard(getActivity());

                AppUtils.showMessage(context, getString(R.string.alert_login_done));

                // The activity's drawer, toolbar, cart and notifications are rebuilt for the
                // logged-in user before the page is left.
                activity.initDrawer();
                activity.initToolbar();
                activity.initCart();
                activity.initNotification();
                activity.onBackPressed();
            } else
                AppUtils.showMessage(context, res.errors.get(0));
        }
    }

    private void bindViews() {
        usernameText = rootView.findViewById(R.id.frg_login_txt_username);
        passwordText = rootView.findViewById(R.id.frg_login_txt_password);
        submitButton = rootView.findViewById(R.id.frg_login_btn_submit);
        TextView forgetPassBtn = rootView.findViewById(R.id.forgetPass);

        submitButton.setOnClickListener(this);
        forgetPassBtn.setOnClickListener(this);
    }

    private boolean validateInputs() {
        String username = usernameText.getText() != null ? usernameText.getText().toString() : "";

        String password = passwordText.getText() != null ? passwordText.getText().toString() : "";

        boolean isValid = true;

        // An emptiness test only, so input of just spaces passes.
        if (username.equalsIgnoreCase("")) {
            AppUtils.showMessage(context, getString(R.string.error_no_username));
            isValid = false;
        }

        if (password.equalsIgnoreCase("")) {
            AppUtils.showMessage(context, getString(R.string.error_no_password));
            isValid = false;
        }

        return isValid;
    }
}
