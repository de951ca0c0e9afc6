/*
 * Collects a title, a required description and an optional image attachment, and sends them
 * through ProductSubmitter.submit. The image comes from the activity's camera or gallery once a
 * pick callback is registered. The chosen Uri is kept in attachmentUri, and the attachment icon's
 * background marks that one is set. While a send is pending, the submit button shows a sending
 * label and has no click listener. onFeedbackSent restores the button, clears the attachment and
 * leaves the page on success. A 403 result opens a ConfirmEmailDialog, and its requestConfirmCode
 * call asks UserSession to send a code to that email.
 */
package app.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.chapSohrabi.R;
import com.chapiroos.app.chapiroos.core.component.persian.PersianButton;
import com.chapiroos.app.chapiroos.core.component.persian.PersianText;

import app.callback.ResponseCallback;
import app.dialog.ConfirmEmailDialog;
import app.model.ApiResult;
import app.model.ProductSubmitter;
import app.model.UserSession;
import app.util.AppUtils;

public class FeedbackFragment extends BaseFragment implements View.OnClickListener, ConfirmEmailDialog.ConfirmEmailListener, BackPressHandler {
    private PersianText titleText;
    private PersianText descriptionText;
    private PersianButton submitButton;

    private LinearLayout imageChooser;
    private ImageView attachmentImage;
    /**
     * Null when no image is chosen. It is passed as-is to ProductSubmitter.submit and reset to
     * null after every send result.
     */
    private Uri attachmentUri;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(context).inflate(R.layout.frg_feedback, container, false);

        // No request runs until submit, so the loader starts hidden.
        AppUtils.hideLoader(rootView, R.id.component_loader_container);
        

        activity.setPageTitle(getString(R.string.page_title_feedback));

        bindViews();

        return rootView;
    }

    @Override
    public boolean handleBackPress() {
        // Back first closes an open image chooser and consumes the press by returning true.
        // Otherwise it returns false and the activity handles the press.
        if (imageChooser.getVisibility() == View.VISIBLE) {
            imageChooser.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frg_feedback_btn_submit:
                submitFeedback();
                break;
            case R.id.frg_feedback_attachment_file_img:
                imageChooser.setVisibility(View.VISIBLE);
                // The keyboard is hidden when the chooser opens, and this step is skipped if the
                // fragment has no activity.
                if (getActivity() != null) AppUtils.hideKeyboard(getActivity());
                break;
        }
    }

    private void pickFromCamera() {
        imageChooser.setVisibility(View.GONE);

        // The callback is registered before openCamera so it is in place when the result comes
        // back. The isAdded guard drops results that arrive after the fragment is detached. The
        // camera result's res.result is used directly as the Uri.
        activity.setPickCallback(new ResponseCallback() {
            @Override
            public void onResult(ApiResult res) {
                if (!isAdded()) return;

                if (res.success) {
                    setAttachment((Uri) res.result);
                }
            }

            @Override
            public void onResponse(String errorMessage) {
            }
        });

        activity.openCamera();
    }

    private void pickFromGallery() {
        imageChooser.setVisibility(View.GONE);

        activity.setPickCallback(new ResponseCallback() {
            @Override
            public void onResult(ApiResult res) {
                if (!isAdded()) return;

                if (res.success) {
                    // The gallery result carries an Intent rather than a Uri, and its getData()
                    // becomes the attachment.
                    Intent data = (Intent) res.result;
                    setAttachment(data.getData());
                }
            }

            @Override
            public void onResponse(String errorMessage) {
            }
        });

        activity.openGallery();
    }

    @Override
    public void requestConfirmCode(String email) {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResult res) {
                onConfirmCodeSent(res);
            }

            @Override
            public void onResponse(String errorMessage) {

            }
        };

        // Only a successful result produces a message in onConfirmCodeSent. Failures show nothing,
        // since onResponse is empty.
        UserSession.requestEmailChange(context, email, callback);
    }

    private void onConfirmCodeSent(ApiResult res) {
        if (!isAdded()) return;

        if (res.success) {
            AppUtils.showMessage(getContext(), getString(R.string.emailWithConfirmCodeSendString));
        }
    }

    private void setAttachment(Uri uri) {
        this.attachmentUri = uri;

        // This background marks an attached image. onFeedbackSent clears it with
        // setBackground(null).
        attachmentImage.setBackgroundResource(R.drawable.background_circle_blue_light);
    }

    private void onFeedbackSent(ApiResult res) {
        if (!isAdded()) return;

        // The label and click listener are restored before success is checked, which undoes
        // submitFeedback's lock on failure too.
        submitButton.setText(getString(R.string.send));
        submitButton.setOnClickListener(FeedbackFragment.this);

        attachmentImage.setBackground(null);
        attachmentUri = null;

        AppUtils.hideLoader(rootView, R.id.component_loader_container);

        if (res.success) {
            AppUtils.showMessage(context, getString(R.string.alert_feedback_send));

            // On success the page is left through the activity's back handling.
            activity.onBackPressed();
        } else if (res.errors != null && res.errors.size() > 0) {
            for (String error : res.errors) {
                AppUtils.showMessage(context, error);
            }
        }

        // Checked separately from success. For a 403 result, res.result is cast to the email
        // String, which is passed to the dialog.
        if (res.statusCode == 403) {
            String email = (String) res.result;
            ConfirmEmailDialog dialog = ConfirmEmailDialog.newInstance(email);
            dialog.show(
                    getChildFragmentManager(), "confirm_email_dialog");
        }
    }

    private void submitFeedback() {
        // A null text becomes "". Only the description is required, so the title may be empty.
        String title = titleText.getText() != null ? titleText.getText().toString() : "";

        String description = descriptionText.getText() != null ? descriptionText.getText().toString() : "";

        // This is an emptiness test only, so a description of just spaces passes.
        if (description.equalsIgnoreCase("")) {
            AppUtils.showMessage(context, getString(R.string.error_no_description));
            return;
        }

        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResult res) {
                onFeedbackSent(res);
            }

            @Override
            public void onResponse(String errorMessage) {

            }
        };

        // The loader and the button lock are set before the request starts. With the listener
        // removed, a second tap cannot send a duplicate while this one is pending.
        AppUtils.showLoader(rootView, R.id.component_loader_container);

        submitButton.setText(getString(R.string.in_sending));
        submitButton.setOnClickListener(null);

        ProductSubmitter.submit(title, description, context, attachmentUri, callback);

    }

    private void bindViews() {
        titleText = rootView.findViewById(R.id.frg_feedback_txt_title);
        descriptionText = rootView.findViewById(R.id.frg_feedback_txt_description);
        submitButton = rootView.findViewById(R.id.frg_feedback_btn_submit);
        attachmentImage = rootView.findViewById(R.id.frg_feedback_attachment_file_img);
        imageChooser = rootView.findViewById(R.id.imageChooser);
        LinearLayout chooseFromGallery = rootView.findViewById(R.id.chooseFromGallery);
        LinearLayout chooseFromCamera = rootView.findViewById(R.id.chooseFromCamera);
        ImageView closeChooser = rootView.findViewById(R.id.closeChooser);

        // Taps on the submit button and the attachment icon are routed through onClick's switch.
        // The chooser's own buttons use the separate listeners below.
        submitButton.setOnClickListener(this);

        attachmentImage.setOnClickListener(this);

        chooseFromCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickFromCamera();
            }
        });

        chooseFromGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickFromGallery();
            }
        });

        closeChooser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageChooser.setVisibility(View.GONE);
            }
        });
    }

}
