/*
 * Shows a form for submitting a check with an optional picture of the receipt. The picture is
 * picked through the host activity: a ResponseCallback is registered with setPickCallback before
 * the camera or gallery is opened, and its result only records the picked Uri. On submit, every
 * field is read into a Receipt, which validates itself and is then sent. Success shows a message
 * and leaves the page through onBackPressed.
 */
package app.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.chapSohrabi.R;
import com.chapiroos.app.chapiroos.core.component.persian.PersianButton;
import com.chapiroos.app.chapiroos.core.component.persian.PersianText;
import com.chapiroos.app.chapiroos.core.component.persian.PersianTextView;

import ir.hamsaa.persiandatepicker.PersianDatePickerDialog;
import ir.hamsaa.persiandatepicker.api.PersianPickerListener;
import ir.hamsaa.persiandatepicker.api.PersianPickerDate;
import app.model.ApiResult;
import app.model.Receipt;
import app.callback.ResponseCallback;
import app.util.AppUtils;
import app.util.JsonReader;

import java.util.List;

public class CheckSubmitFragment extends BaseFragment {

    private PersianText bankNameText;
    private PersianText branchCodeText;
    private PersianText amountText;
    private PersianText dateText;
    private PersianText accountOwnerText;
    private PersianText accountNumberText;
    private PersianText receiptNumberText;
    private PersianText descriptionText;
    private PersianButton submitButton;
    /**
     * Panel offering camera or gallery. Tapping the receipt uploader shows it; choosing a source
     * or the close button hides it.
     */
    private LinearLayout imageChooser;
    /**
     * Hidden until an image has been picked, then shown by showAttachedReceipt.
     */
    private RelativeLayout receiptUploadStateHolder;
    private PersianTextView uploadStateText;
    /**
     * Null until a camera or gallery pick succeeds. It is then passed to the Receipt as it is,
     * whether or not it is null.
     */
    private Uri receiptUri;


    /**
     * The chooser is hidden before the camera opens. For the camera, the callback's result is the
     * Uri itself.
     */
    private void pickFromCamera(){
        imageChooser.setVisibility(View.GONE);
        // Pick image from camera
        ResponseCallback responseCallback=new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {
                // Nothing is shown when isAdded() is false.
                if(!isAdded())
                    return;
                if(result.success) {
                    Uri uri = (Uri)result.result;
                    showAttachedReceipt(uri);
                }
            }
            @Override
            public void onResponse(String errorMessage) { }
        };
        // The callback must be registered before openCamera, so the activity can hand the picked
        // image back to this fragment.
        activity.setPickCallback(responseCallback);
        activity.openCamera();

    }

    /**
     * Works like pickFromCamera, except that the gallery result arrives as an Intent whose data
     * holds the Uri.
     */
    private void pickFromGallery(){
        // Select image from gallery
        imageChooser.setVisibility(View.GONE);

        ResponseCallback responseCallback=new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {
                if(!isAdded())
                    return;


                if(result.success) {
                    Intent data = (Intent)result.result;
                    final Uri selectedUri = data.getData();
                    showAttachedReceipt(selectedUri);
                }
            }
            @Override
            public void onResponse(String errorMessage) { }
        };
        // This replaces whatever pick callback was registered before, so only the most recent pick
        // request gets the result.
        activity.setPickCallback(responseCallback);
        activity.openGallery();
    }

    /**
     * Completes submitCheck on the way back from the server. Nothing is touched unless the
     * fragment is still attached.
     */
    private void handleSubmitResult(ApiResult result){
        if(!isAdded())
            return;
        // The loader is hidden and the button label restored on success and failure alike, undoing
        // what submitCheck set up.
        AppUtils.hideLoader(rootView, R.id.component_loader_container);
        submitButton.setText(getString(R.string.submitCheckString));
        if(result.success) {
            AppUtils.showMessage(getContext(), getString(R.string.check_successfully_submited));
            activity.onBackPressed();
        } else {
            // A failure with a null or empty error list shows no message; only the loader and
            // button are reset.
            List<String> errors = result.errors;
            if (errors != null && errors.size() > 0) {
                for (String error : result.errors) {
                    AppUtils.showMessage(context, error);
                }
            }
        }
    }
    /**
     * Records the picked image and shows the attached state. The file itself is only sent later,
     * with the Receipt.
     */
    private void showAttachedReceipt(Uri uri){
        receiptUri = uri;
        receiptUploadStateHolder.setVisibility(View.VISIBLE);
        uploadStateText.setText(R.string.file_attached_successfully);
    }
    /**
     * Called only after receipt.validate has passed. The result comes back through
     * handleSubmitResult.
     */
    private void submitCheck(Receipt receipt){
        ResponseCallback responseCallback=new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {
                handleSubmitResult(result);
            }
            @Override
            public void onResponse(String errorMessage) { }
        };
        // The button text and loader are set before submitting. showLogin runs only when
        // submit returns true.
        submitButton.setText(getString(R.string.in_sending));
        AppUtils.showLoader(rootView, R.id.component_loader_container);
        if ( receipt.submit( getContext(), responseCallback) )
            activity.showLogin();
    }
    /**
     * Looks up every form view from the inflated layout, keeping the ones later methods need in
     * fields. It also wires the date picker, the image chooser and the submit button.
     */
    private void bindViews(View view){

        bankNameText = view.findViewById(R.id.checkBankNameExt);
        branchCodeText = view.findViewById(R.id.checkBranchCodeExt);

        amountText = view.findViewById(R.id.checkAmountExt);
        Button dateButton = view.findViewById(R.id.checkDateBtn);
        dateText = view.findViewById(R.id.checkDateExt);
        accountOwnerText = view.findViewById(R.id.checkAccountOwner);
        accountNumberText = view.findViewById(R.id.accountNumberExt);
        receiptNumberText = view.findViewById(R.id.receiptNumberExt);

        RelativeLayout receiptPicUploader = view.findViewById(R.id.receiptPicUploader);
        receiptUploadStateHolder = view.findViewById(R.id.receiptUploadStateHolder);
        uploadStateText = view.findViewById(R.id.checkUploadStateTxt);

        descriptionText = view.findViewById(R.id.checkDescriptionExt);
        submitButton = view.findViewById(R.id.checkSubmitBtn);
        imageChooser = view.findViewById(R.id.imageChooser);

        LinearLayout chooseFromGallery = view.findViewById(R.id.chooseFromGallery);
        LinearLayout chooseFromCamera = view.findViewById(R.id.chooseFromCamera);

        ImageView closeChooser = view.findViewById(R.id.closeChooser);

        // Each tap builds a new date picker dialog. The selected date is written to dateText as
        // text, not stored as a date value.
        dateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersianDatePickerDialog datePicker = new PersianDatePickerDialog(context);
                datePicker.setPositiveButtonString(getString(R.string.ok))
                        .setNegativeButton(getString(R.string.canceled))
                        .setTodayButton(getString(R.string.today))
                        .setTodayButtonVisible(true)
                        .setMaxYear(-1)
                        .setMinYear(1300)
                        .setActionTextColor(Color.GRAY)
                        .setListener(new PersianPickerListener() {
                            @Override
                            public void onDateSelected(PersianPickerDate persianDate) {
                                // Year, month and day are joined with slashes and no zero padding.
                                // This is the string validateAndSubmit later reads back from
                                // dateText.
                                dateText.setText(String.format("%s/%s/%s", persianDate.getPersianYear(), persianDate.getPersianMonth(), persianDate.getPersianDay()));
                            }
                        }).show();

            }
        });
        receiptPicUploader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageChooser.setVisibility(View.VISIBLE);
            }
        });
        chooseFromCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickFromCamera();
            }
        });
        chooseFromGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickFromGallery();
            }
        });
        closeChooser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageChooser.setVisibility(View.GONE);
            }
        });
        // Submitting runs validation first; nothing is sent unless Receipt.validate returns true.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateAndSubmit();
            }
        });
    }

    /**
     * Reads every field, using 0 for the amount and an empty string for any text whose getText is
     * null. It builds a Receipt from them and the picked Uri, and submits it only if validation
     * passes.
     */
    private void validateAndSubmit() {
        int amount = 0;
        if(amountText.getText() != null)
            amount = JsonReader.parseInt(amountText.getText().toString());
        String bankName = "";
        if( bankNameText.getText() != null)
            bankName = bankNameText.getText().toString();
        String date = "";
        if( dateText.getText() != null)
            date = dateText.getText().toString();
        String code = "";
        if( branchCodeText.getText() != null)
            code = branchCodeText.getText().toString();
        String accountOwner = "";
        if( accountOwnerText.getText() != null)
            accountOwner = accountOwnerText.getText().toString();
        String accountNumber = "";
        if( accountNumberText.getText() != null)
            accountNumber = accountNumberText.getText().toString();
        String receiptNumber = "";
        if( receiptNumberText.getText() != null)
            receiptNumber = receiptNumberText.getText().toString();
        String description = "";
        if( descriptionText.getText() != null)
            description = descriptionText.getText().toString();
        Receipt receipt = new Receipt(
                1,
                amount,
                bankName,
                date,
                code,
                accountOwner,
                accountNumber,
                receiptNumber,
                description,
                receiptUri
        );
        // Validation belongs to Receipt, which takes the context for its own use. A failed check
        // ends here without changing the loader or the button.
        if ( receipt.validate(getContext() )){
            submitCheck(receipt);
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // Assigns the BaseFragment rootView field as well as returning it, because the loader
        // helpers look up their container inside rootView.
        return rootView = inflater.inflate(R.layout.fragment_dialog_submit_check, container, false);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Views are bound here, after inflation, rather than in onCreateView.
        super.onViewCreated(view, savedInstanceState);
        // The page title is set once the view exists, and the listeners are attached to the
        // freshly inflated views.
        activity.setPageTitle(getString(R.string.submit_check));
        bindViews(view);
    }


}
