/*
 * Gets the Contact found in the previous step through its arguments, shows its label and offers
 * one radio option for each contact channel that has a value. The mobile option is preselected,
 * else the e-mail one; when neither exists, the submit button is hidden. Submitting asks
 * UserSession.sendCode for a code sent to the chosen channel, with the label as the account, and
 * on success moves to the change password page. The two code type constants are shared with
 * MobileActivationFragment's resend.
 */
package account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.chapSohrabi.R;
import com.chapiroos.app.chapiroos.core.component.persian.PersianButton;
import com.chapiroos.app.chapiroos.core.component.persian.PersianTextView;

import app.callback.ResponseCallback;
import app.fragment.BaseFragment;
import app.model.ApiResult;
import app.model.Contact;
import app.model.UserSession;
import app.util.AppUtils;

/**
 * Second step of password recovery: the user picks the masked mobile or e-mail and a reset code
 * is sent there (code type 1 = mobile, 2 = e-mail).
 */
public class PasswordRecoveryFragment extends BaseFragment implements View.OnClickListener {
    private static final String ARG_CONTACT = "contact";
    public static final int CODE_TYPE_MOBILE = 1;
    public static final int CODE_TYPE_EMAIL = 2;

    private Contact contact;
    private RadioButton mobileOption;
    private RadioButton emailOption;
    private PersianButton submitButton;

    /**
     * The Contact goes into the arguments as a Serializable, so it survives the fragment being
     * recreated; this factory is the only place arguments are set.
     */
    public static PasswordRecoveryFragment newInstance(Contact contact) {
        PasswordRecoveryFragment fragment = new PasswordRecoveryFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_CONTACT, contact);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments contact stays null, and every contact call in onCreateView then fails,
        // so the fragment has to be built with newInstance.
        if (getArguments() != null) {
            contact = (Contact) getArguments().getSerializable(ARG_CONTACT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(context).inflate(R.layout.frg_password_recovery, container, false);

        activity.setPageTitle(getString(R.string.page_title_password_recovery));

        PersianTextView usernameText = rootView.findViewById(R.id.frg_password_recovery_txt_username);
        mobileOption = rootView.findViewById(R.id.frg_password_recovery_rb_mobile);
        emailOption = rootView.findViewById(R.id.frg_password_recovery_rb_email);
        submitButton = rootView.findViewById(R.id.frg_password_recovery_btn_submit);
        submitButton.setOnClickListener(this);

        // The same label is later sent as the account to sendCode.
        usernameText.setText(contact.getLabel());
        bindOption(mobileOption, R.string.send_code_to_mobile, contact.getMobile());
        bindOption(emailOption, R.string.send_code_to_email, contact.getEmail());
        // The preselection follows visibility set by bindOption: for example, with a null mobile
        // and an e-mail present, only the e-mail option is visible and it is checked.
        if (mobileOption.getVisibility() == View.VISIBLE) {
            mobileOption.setChecked(true);
        } else if (emailOption.getVisibility() == View.VISIBLE) {
            emailOption.setChecked(true);
        } else {
            // With no channel, hiding the button is what stops a code request from this page.
            submitButton.setVisibility(View.GONE);
            AppUtils.showMessage(context, getString(R.string.error_no_recovery_contact));
        }

        return rootView;
    }

    /**
     * Hides the option when value is null or "", otherwise fills the format string with it; an
     * option is only ever hidden here, never shown again.
     */
    private void bindOption(RadioButton option, int format, String value) {
        if (value == null || value.equals("")) {
            option.setVisibility(View.GONE);
        } else {
            option.setText(getString(format, value));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.frg_password_recovery_btn_submit) {
            // Anything but a checked mobile option gives the e-mail type, so with only the e-mail
            // shown the request uses 2.
            sendCode(mobileOption.isChecked() ? CODE_TYPE_MOBILE : CODE_TYPE_EMAIL);
        }
    }

    private void sendCode(int codeType) {
        AppUtils.showLoader(rootView, R.id.component_loader_container);
        // Blocks repeat requests until onCodeSent puts the listener back.
        submitButton.setOnClickListener(null);

        UserSession.sendCode(contact.getLabel(), codeType, context, new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {
                onCodeSent(result);
            }

            @Override
            public void onResponse(String message) {

            }
        });
    }

    private void onCodeSent(ApiResult result) {
        // A reply that comes after the fragment is detached is dropped, since getString would
        // throw.
        if (!isAdded()) {
            return;
        }

        AppUtils.hideLoader(rootView, R.id.component_loader_container);
        submitButton.setOnClickListener(this);

        if (result.success) {
            AppUtils.showMessage(context, getString(R.string.alert_code_sent));
            // The change password page is opened only after a code was sent successfully.
            activity.showChangePassword();
        } else if (result.errors.size() > 0) {
            AppUtils.showMessage(context, result.errors.get(0));
        }
    }
}
