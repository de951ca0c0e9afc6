/*
 * Drives a receipt submission form. After the view is created, it binds the widgets, loads offline
 * banks asynchronously into the bank spinner and fills the payment-type spinner with fixed
 * choices. A chooser panel sends the user to the camera or the gallery through a pick callback
 * registered on the host activity, and a Persian date dialog writes into the date field. On
 * submit, every field is read into a Receipt, which validates itself before sendReceipt shows the
 * loader and hands it to Receipt.submit. Each asynchronous result first checks isAdded, because it
 * can arrive after the fragment has been detached.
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
import android.widget.Spinner;

import androidx.core.widget.NestedScrollView;

import com.chapSohrabi.R;
import com.chapiroos.app.chapiroos.core.component.persian.PersianText;
import com.chapiroos.app.chapiroos.core.component.persian.PersianTextView;

import app.model.ApiResult;
import app.model.BankModule;
import app.model.OfflineBank;
import app.model.Receipt;
import app.model.SpinnerItem;

import app.adapter.SpinnerItemAdapter;

import app.util.AppUtils;
import app.util.JsonReader;

import app.callback.ResponseCallback;

import ir.hamsaa.persiandatepicker.PersianDatePickerDialog;
import ir.hamsaa.persiandatepicker.api.PersianPickerDate;
import ir.hamsaa.persiandatepicker.api.PersianPickerListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The view fields are assigned only in bindViews, so every method that touches them depends on
 * onViewCreated having run first.
 */
public class ReceiptSubmitFragment extends BaseFragment {

    private Spinner bankSpinner ;
    private Spinner paymentTypeSpinner ;
    private PersianText amountText ;
    private PersianText dateText ;
    private PersianText numberText ;
    private RelativeLayout uploadStateHolder ;
    private PersianTextView uploadStateText ;
    private NestedScrollView receiptHolder ;
    private PersianText descriptionText ;
    private Button submitButton;
    /**
     * Null until a camera or gallery pick succeeds, and passed unchanged into the Receipt, so a
     * form without an attachment submits null.
     */
    private Uri attachedUri ;
    private LinearLayout imageChooser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept on the base class because the later callbacks look up the loader
        // container inside it.
        rootView = inflater.inflate(R.layout.fragment_frg_submit_recepits, container, false);
        activity.setPageTitle(getString(R.string.receipt_submited));
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bindViews must come first: loadPaymentTypes sets an adapter on paymentTypeSpinner at
        // once, and onBanksLoaded later uses bankSpinner and receiptHolder.
        bindViews(view);
        loadBanks();
        loadPaymentTypes();
    }

    private void openCameraPicker(){
        // Hides the chooser, then replaces any pick callback set earlier on the activity with one
        // that expects the result to be a Uri.
        imageChooser.setVisibility(View.GONE);
        activity.setPickCallback(new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {
                // The result comes back after the camera screen closes; if the fragment is no
                // longer attached, getString and the view updates in showAttachedFile would fail,
                // so the result is dropped.
                if (!isAdded()) return;

                // A failed pick leaves attachedUri unchanged and shows nothing, because onResponse
                // below is empty.
                if(result.success){
                    Uri uri = (Uri) result.result ;
                    showAttachedFile(uri);
                }
            }

            @Override
            public void onResponse(String error) {

            }
        });
        activity.openCamera();
    }

    private void openGalleryPicker(){
        imageChooser.setVisibility(View.GONE);
        activity.setPickCallback(new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {
                if (!isAdded()) return;

                if(result.success){
                    // Gallery results arrive as the returned Intent, whose data is the chosen Uri,
                    // while the camera path delivers the Uri itself.
                    Intent intent = (Intent) result.result ;
                    Uri uri = intent.getData();
                    showAttachedFile(uri);
                }
            }
            @Override
            public void onResponse(String error) {

            }
        });
        activity.openGallery();
    }

    private void loadBanks(){
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) { onBanksLoaded(result); }

            @Override
            public void onResponse(String error) { }
        };
        // The list comes back through onBanksLoaded; replies through the empty onResponse are
        // ignored.
        OfflineBank.loadOfflineBanks(context, callback);
    }

    private void onBanksLoaded(ApiResult result){
        if (!isAdded()) return;

        // These steps come before the success check, so a failed load still hides the loader and
        // reveals the form.
        AppUtils.hideLoader(rootView, R.id.component_loader_container);
        receiptHolder.setVisibility(View.VISIBLE);
        if(result.success){
            List<OfflineBank> banks = (List<OfflineBank>) result.result;
            // A null or empty list leaves bankSpinner with no adapter; submitReceipt then finds no
            // children and sends bankId 0.
            if(banks == null || banks.size() == 0) return;
            List<SpinnerItem> data = new ArrayList<SpinnerItem>();
            for(OfflineBank bank : banks){
                SpinnerItem item = new SpinnerItem();
                // The item id is the bank's typeId, which submitReceipt later reads back as
                // bankId.
                item.id = bank.typeId;
                // an empty name falls back to the bank module's name
                item.name = bank.name == null || bank.name.equals("") ? BankModule.getBankModuleName(bank.type, context) : bank.name;
                // The description uses the same fallback as the name, so both hold the same text.
                item.description = bank.name == null || bank.name.equals("") ? BankModule.getBankModuleName(bank.type, context) : bank.name;
                data.add(item);
            }
            SpinnerItemAdapter adapter = new SpinnerItemAdapter(context, data);
            bankSpinner.setAdapter(adapter);
        } else {

            // Each error is shown as its own message; a failure that carries no errors shows
            // nothing at all.
            if(result.errors != null && result.errors.size() > 0){
                for(String error : result.errors){
                    AppUtils.showMessage(context, error);
                }
            }
        }
    }

    private void loadPaymentTypes(){
        List<SpinnerItem> data = new ArrayList<SpinnerItem>();
        // The first entry, id 0, is labelled with the payment_type title and is selected by
        // default, so an untouched spinner submits paymentType 0; ids 2 and 3 carry the two named
        // methods.
        data.add(new SpinnerItem(0, getString(R.string.payment_type), getString(R.string.payment_type)));
        data.add(new SpinnerItem(2, getString(R.string.bank_bill_string), getString(R.string.bank_bill_string)));
        data.add(new SpinnerItem(3, getString(R.string.card_to_card_string), getString(R.string.card_to_card_string)));
        SpinnerItemAdapter adapter = new SpinnerItemAdapter(context, data);
        paymentTypeSpinner.setAdapter(adapter);
    }

    private void bindViews(View view){
        bankSpinner = view.findViewById(R.id.frg_receipt_spinner_banks);
        paymentTypeSpinner = view.findViewById(R.id.frg_receipt_spinner_paymentType);
        amountText = view.findViewById(R.id.receiptAmountExt);
        dateText = view.findViewById(R.id.receiptDateExt);
        numberText = view.findViewById(R.id.receiptNumber);
        // selectDate, uploader, the two chooser options and closeChooser are needed only to attach
        // click listeners, so they stay local.
        Button selectDate = view.findViewById(R.id.receiptDateBtn);
        RelativeLayout uploader = view.findViewById(R.id.receiptPicUploader);
        uploadStateHolder = view.findViewById(R.id.receiptUploadStateHolder);
        uploadStateText = view.findViewById(R.id.receiptUploadStateTxt);
        descriptionText = view.findViewById(R.id.receiptDescriptionExt);
        submitButton = view.findViewById(R.id.receiptSubmitBtn);
        imageChooser = view.findViewById(R.id.imageChooser);
        LinearLayout chooseFromGallery = view.findViewById(R.id.chooseFromGallery);
        LinearLayout chooseFromCamera = view.findViewById(R.id.chooseFromCamera);
        ImageView closeChooser = view.findViewById(R.id.closeChooser);
        receiptHolder = view.findViewById(R.id.receiptHolder);

        selectDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersianDatePickerDialog datePicker = new PersianDatePickerDialog(context);
                datePicker.setPositiveButtonString(getString(R.string.ok)).setNegativeButton(getString(R.string.canceled)).setTodayButton(getString(R.string.today)).setTodayButtonVisible(true).setMaxYear(-1).setMinYear(1300).setActionTextColor(Color.GRAY).setListener(new PersianPickerListener() {
                    @Override
                    public void onDateSelected(PersianPickerDate persianDate) {
                        // Formats year, month and day joined by slashes with no zero padding, so a
                        // single-digit month or day stays one character wide.
                        dateText.setText(String.format("%s/%s/%s", persianDate.getPersianYear(), persianDate.getPersianMonth(), persianDate.getPersianDay()));
                    }
                }).show();
            }
        });

        uploader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only reveals the chooser panel; the pick itself starts when the camera or
                // gallery option is tapped.
                imageChooser.setVisibility(View.VISIBLE);
            }
        });

        chooseFromCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCameraPicker();
            }
        });

        chooseFromGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGalleryPicker();
            }
        });

        closeChooser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageChooser.setVisibility(View.GONE);
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitReceipt();
            }
        });

    }

    private void showAttachedFile(Uri uri){
        // Overwrites any earlier attachment, so only the latest pick is submitted.
        this.attachedUri = uri;
        uploadStateHolder.setVisibility(View.VISIBLE);
        uploadStateText.setText(getString(R.string.fileAttached));
    }

    private void submitReceipt(){
        // The child-count check guards the cast when no bank adapter was set, since
        // getSelectedItem would then yield no SpinnerItem; in that case bankId is 0.
        int bankId = bankSpinner.getChildCount() > 0 ?  ((SpinnerItem) bankSpinner.getSelectedItem()).id : 0;
        // No guard is needed here, since loadPaymentTypes always installs three items.
        int paymentType = ((SpinnerItem) paymentTypeSpinner.getSelectedItem()).id;
        // The null check covers only a missing Editable; the text itself, even when empty, goes to
        // JsonReader.parseInt untrimmed.
        int amount = amountText.getText() != null ? JsonReader.parseInt(amountText.getText().toString()) : 0;
        String date = dateText.getText() != null ? dateText.getText().toString() : "";
        String number = numberText.getText() != null ? numberText.getText().toString() : "";
        String desc = descriptionText.getText() != null ? descriptionText.getText().toString() : "";

        Receipt receipt = new Receipt(paymentType,bankId, amount, date, number, desc, this.attachedUri);
        // Receipt.validate decides whether anything is sent; when it returns false, nothing more
        // runs, so the loader and the button label stay as they were.
        if(receipt.validate(this.getContext())){
            sendReceipt(receipt);
        }

    }

    /**
     * The loader and the "sending" label are set before the call. onReceiptSubmitted restores
     * both, and showLogin runs only when submit returns true.
     */
    private void sendReceipt(Receipt receipt){
        // Only onResult is routed on to onReceiptSubmitted; onResponse is left empty.
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) { onReceiptSubmitted(result); }

            @Override
            public void onResponse(String error) { }
        };
        AppUtils.showLoader(rootView, R.id.component_loader_container);
        submitButton.setText(getString(R.string.in_sending));
        boolean needsLogin = receipt.submit(getContext(), callback);
        if(needsLogin){
            activity.showLogin();
        }
    }

    private void onReceiptSubmitted(ApiResult result){
        if (!isAdded()) return;
        // The loader and label are restored before branching, so after a failure the form is ready
        // for another attempt with the entered values still in place.
        AppUtils.hideLoader(rootView, R.id.component_loader_container);
        submitButton.setText(getString(R.string.submitReceiptString));
        if(result.success){
            AppUtils.showMessage(this.getContext(), getString(R.string.Receipt_successfully_submited));
            // After a success, the fragment leaves the screen by triggering the activity's back
            // navigation.
            activity.onBackPressed();
        } else {

            if(result.errors != null && result.errors.size() > 0){
                for(String error : result.errors){
                    AppUtils.showMessage(context, error);
                }
            }
        }
    }

}
