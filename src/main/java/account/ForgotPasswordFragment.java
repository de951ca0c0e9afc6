/*
 * Looks up a trimmed username with UserSession.fetchDetails and, on success, passes the returned
 * Contact to activity.showPasswordRecovery, which opens the next recovery step. An empty username
 * stops with a message before any request is made.
 */
package account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chapSohrabi.R;
import com.chapiroos.app.chapiroos.core.component.persian.PersianButton;
import com.chapiroos.app.chapiroos.core.component.persian.PersianText;

import app.callback.ResponseCallback;
import app.fragment.BaseFragment;
import app.model.ApiResult;
import app.model.Contact;
import app.model.UserSession;
import app.util.AppUtils;

/**
 * First step of password recovery: the username is looked up and its masked mobile and e-mail
 * are handed to the recovery page.
 */
public class ForgotPasswordFragment extends BaseFragment implements View.OnClickListener {
    private PersianText usernameText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(context).inflate(R.layout.frg_forgot_password, container, false);

        activity.setPageTitle(getString(R.string.page_title_forgot_password));

        usernameText = rootView.findViewById(R.id.frg_forgot_password_txt_username);
        PersianButton submitButton = rootView.findViewById(R.id.frg_forgot_password_btn_submit);
        // The button stays local because its listener is never removed, so each tap during a
        // lookup starts another fetchDetails call.
        submitButton.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.frg_forgot_password_btn_submit) {
            findContact();
        }
    }

    private void findContact() {
        String username = usernameText.getText() != null ? usernameText.getText().toString().trim() : "";
        if (username.equals("")) {
            AppUtils.showMessage(context, getString(R.string.error_no_username));
            return;
        }

        AppUtils.showLoader(rootView, R.id.component_loader_container);
        UserSession.fetchDetails(username, context, new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {
                onContactLoaded(result);
            }

            @Override
            public void onResponse(String message) {

            }
        });
    }

    private void onContactLoaded(ApiResult result) {
        // Skips the reply if the fragment is no longer attached, since getString and the activity
        // calls below need it attached.
        if (!isAdded()) {
            return;
        }

        AppUtils.hideLoader(rootView, R.id.component_loader_container);

        if (result.success) {
            // Relies on result.result being a Contact whenever success is true.
            activity.showPasswordRecovery((Contact) result.result);
        } else if (result.errors.size() > 0) {
            AppUtils.showMessage(context, result.errors.get(0));
        }
    }
}
