/*
 * Reads a reset code and a new password typed twice, checks them locally, and only then calls
 * UserSession.resetPassword with the password and code. While the request runs, the loader is
 * shown and the submit button has no listener, so further taps send nothing; onPasswordReset
 * restores both. On success the activity shows main and then login; on failure the first server
 * error, if there is one, is shown.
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
import app.model.UserSession;
import app.util.AppUtils;

/**
 * Last step of password recovery: the code that was sent and the new password, twice.
 */
public class ChangePasswordFragment extends BaseFragment implements View.OnClickListener {
    private PersianText codeText;
    private PersianText passwordText;
    private PersianText passwordConfirmText;
    private PersianButton submitButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(context).inflate(R.layout.frg_change_password, container, false);

        activity.setPageTitle(getString(R.string.page_title_change_password));

        codeText = rootView.findViewById(R.id.frg_change_password_txt_code);
        passwordText = rootView.findViewById(R.id.frg_change_password_txt_password);
        passwordConfirmText = rootView.findViewById(R.id.frg_change_password_txt_password_confirm);
        submitButton = rootView.findViewById(R.id.frg_change_password_btn_submit);
        submitButton.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.frg_change_password_btn_submit) {
            submit();
        }
    }

    /**
     * Gives "" when the field holds no text, so callers can compare with equals without a null
     * check.
     */
    private static String read(PersianText field) {
        return field.getText() != null ? field.getText().toString() : "";
    }

    private void submit() {
        String code = read(codeText).trim();
        // Unlike the code, the passwords are not trimmed, so leading or trailing spaces stay part
        // of them.
        String password = read(passwordText);
        String passwordConfirm = read(passwordConfirmText);

        // Each check shows its message and returns, so one tap reports only the first problem:
        // code, then password, then confirmation, then mismatch.
        if (code.equals("")) {
            AppUtils.showMessage(context, getString(R.string.error_no_code));
            return;
        }
        if (password.equals("")) {
            AppUtils.showMessage(context, getString(R.string.error_no_password));
            return;
        }
        if (passwordConfirm.equals("")) {
            AppUtils.showMessage(context, getString(R.string.error_no_password_confirm));
            return;
        }
        // An exact comparison: "abc " and "abc" count as different because neither side is
        // trimmed.
        if (!password.equals(passwordConfirm)) {
            AppUtils.showMessage(context, getString(R.string.error_password_invalid));
            return;
        }

        AppUtils.showLoader(rootView, R.id.component_loader_container);
        submitButton.setOnClickListener(null);

        UserSession.resetPassword(password, code, context, new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {
                onPasswordReset(result);
            }

            @Override
            public void onResponse(String message) {

            }
        });
    }

    private void onPasswordReset(ApiResult result) {
        // The answer can arrive after the fragment left its activity, and getString would then
        // throw, so nothing is touched.
        if (!isAdded()) {
            return;
        }

        AppUtils.hideLoader(rootView, R.id.component_loader_container);
        submitButton.setOnClickListener(this);

        if (result.success) {
            AppUtils.showMessage(context, getString(R.string.alert_password_changed));
            activity.showMain();
            activity.showLogin();
        } else if (result.errors.size() > 0) {
            AppUtils.showMessage(context, result.errors.get(0));
        }
    }
}
