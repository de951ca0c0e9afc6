/*
 * Takes the new user's mobile through setMobile, shows it in the page's label and uses it both to
 * verify the typed code with UserSession.verifyCode and to ask again for a code with
 * UserSession.sendCode. Verifying removes the submit listener until the answer comes; resending
 * leaves the button alone and only shows the loader. A successful verification leads to main and
 * then login; a successful resend stays on this page.
 */
package account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chapSohrabi.R;
import com.chapiroos.app.chapiroos.core.component.persian.PersianButton;
import com.chapiroos.app.chapiroos.core.component.persian.PersianText;
import com.chapiroos.app.chapiroos.core.component.persian.PersianTextView;

import app.callback.ResponseCallback;
import app.fragment.BaseFragment;
import app.model.ApiResult;
import app.model.UserSession;
import app.util.AppUtils;

/**
 * After registration: the code sent to the new user's mobile activates the account.
 */
public class MobileActivationFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Starts as "" so the label and both requests always get a non-null string, even when
     * setMobile was never called.
     */
    private String mobile = "";
    private PersianText codeText;
    private PersianButton submitButton;

    /**
     * Has to be called before onCreateView, the only place the label is filled. The value is a
     * plain field, not a fragment argument, so a fragment recreated by the system starts again
     * with "".
     */
    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(context).inflate(R.layout.frg_mobile_activation, container, false);

        activity.setPageTitle(getString(R.string.page_title_mobile_activation));

        PersianTextView mobileText = rootView.findViewById(R.id.frg_mobile_activation_txt_mobile);
        codeText = rootView.findViewById(R.id.frg_mobile_activation_txt_code);
        submitButton = rootView.findViewById(R.id.frg_mobile_activation_btn_submit);
        PersianTextView resendText = rootView.findViewById(R.id.frg_mobile_activation_txt_resend);

        // The string resource is formatted with the mobile, which fills its placeholder.
        mobileText.setText(getString(R.string.activation_code_sent_to, mobile));
        submitButton.setOnClickListener(this);
        resendText.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.frg_mobile_activation_btn_submit) {
            verify();
        } else if (id == R.id.frg_mobile_activation_txt_resend) {
            resend();
        }
    }

    private void verify() {
        // The code is trimmed, so a code typed with spaces around it is sent without them.
        String code = codeText.getText() != null ? codeText.getText().toString().trim() : "";
        if (code.equals("")) {
            AppUtils.showMessage(context, getString(R.string.error_no_code));
            return;
        }

        AppUtils.showLoader(rootView, R.id.component_loader_container);
        // Blocks repeat verifications until onVerified puts the listener back.
        submitButton.setOnClickListener(null);

        UserSession.verifyCode(mobile, code, context, new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {
                onVerified(result);
            }

            @Override
            public void onResponse(String message) {

            }
        });
    }

    private void onVerified(ApiResult result) {
        // Ignores an answer that arrives after the fragment was detached, because getString would
        // throw.
        if (!isAdded()) {
            return;
        }

        AppUtils.hideLoader(rootView, R.id.component_loader_container);
        submitButton.setOnClickListener(this);

        if (result.success) {
            AppUtils.showMessage(context, getString(R.string.alert_mobile_activated));
            activity.showMain();
            activity.showLogin();
        } else if (result.errors.size() > 0) {
            AppUtils.showMessage(context, result.errors.get(0));
        }
    }

    private void resend() {
        AppUtils.showLoader(rootView, R.id.component_loader_container);

        // Reuses the recovery page's mobile code type (1), so the resend goes to the mobile, as on
        // that page.
        UserSession.sendCode(mobile, PasswordRecoveryFragment.CODE_TYPE_MOBILE, context, new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {
                onResent(result);
            }

            @Override
            public void onResponse(String message) {

            }
        });
    }

    /**
     * Only reports the outcome; the typed code and the page stay as they are.
     */
    private void onResent(ApiResult result) {
        if (!isAdded()) {
            return;
        }

        AppUtils.hideLoader(rootView, R.id.component_loader_container);

        if (result.success) {
            AppUtils.showMessage(context, getString(R.string.alert_code_sent));
        } else if (result.errors.size() > 0) {
            AppUtils.showMessage(context, result.errors.get(0));
        }
    }
}
