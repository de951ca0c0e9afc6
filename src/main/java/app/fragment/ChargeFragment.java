/*
 * Lets the user top up their balance. loadBanks fills a spinner with the available bank modules,
 * and the submit button sends the typed amount and the chosen module through
 * UserSession.requestPayment. onChargeResult takes the returned payment id and opens the bank page
 * for it in a browser. While a payment request is out, the button shows a sending label and has no
 * click listener, so repeated taps send nothing, and onChargeResult restores both.
 */
package app.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.chapSohrabi.R;
import com.chapiroos.app.chapiroos.core.component.persian.PersianButton;
import com.chapiroos.app.chapiroos.core.component.persian.PersianText;

import app.adapter.SpinnerItemAdapter;
import app.model.ApiResult;
import app.model.BankModule;
import app.model.SpinnerItem;
import app.model.UserSession;
import app.callback.ResponseCallback;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own button listener, and onClick routes by view id.
 */
public class ChargeFragment extends BaseFragment implements View.OnClickListener {


    private Spinner bankSpinner;
    private PersianText amountText;
    private PersianButton submitButton;


    private void loadBanks(){
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResult(ApiResult apiResult) {
                onBanksLoaded(apiResult);
            }

            @Override
            public void onResponse(String errorMessage) {

            }
        };
        BankModule.fetchBankModules(context, responseCallback);
    }

    private void onChargeResult(ApiResult apiResult) {
        if (!isAdded())
            return;
        // Label and listener are restored before the success check, so the user can submit again
        // after either outcome. This step is skipped when the fragment was already detached.
        submitButton.setText(getString(R.string.charge));
        submitButton.setOnClickListener(this);
        if (apiResult.success) {
            // The result's string form becomes the id parameter of the bank page URL.
            Object paymentId = apiResult.result;
            // open payment page
            String domain = "https://core.printshop.example";
            String url = domain + "/frontend/web/bank?id=" + paymentId;
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // An ACTION_VIEW intent lets whichever app handles the URL open the page.
            context.startActivity(browserIntent);
        } else {
            if (apiResult.errors != null && apiResult.errors.size() > 0) {
                for (String errorMessage : apiResult.errors) {
                    AppUtils.showMessage(context, errorMessage);
                }
            }
        }
    }

    private void onBanksLoaded(ApiResult apiResult) {
        if (!isAdded()) // when fragment does not attach to Activity
            return;
        // The loader is hidden whether or not the bank list loaded.
        AppUtils.hideLoader(rootView, R.id.component_loader_container);
        if (apiResult.success) {
            List<BankModule> bankModules = (List<BankModule>) apiResult.result;
            // A null or empty list returns early, leaving the spinner without an adapter, so
            // submitCharge later finds no selection and shows canNotChargeString.
            if (bankModules == null || bankModules.size() == 0) {
                return;
            }
            List<SpinnerItem> spinnerItems = new ArrayList<>();
            for (BankModule bm: bankModules) {
                SpinnerItem spinnerItem = new SpinnerItem();
                spinnerItem.id = bm.id;
                // A null or blank title falls back to a name derived from the module type, and
                // name and description always get the same text.
                spinnerItem.name = (bm.title == null || bm.title.equals("")) ? BankModule.getBankModuleName(bm.type, context) : bm.title;
                spinnerItem.description = (bm.title == null || bm.title.equals("")) ? BankModule.getBankModuleName(bm.type, context): bm.title ;
                spinnerItems.add(spinnerItem);
            }
            SpinnerItemAdapter adapter = new SpinnerItemAdapter(context, spinnerItems);
            bankSpinner.setAdapter(adapter);
        } else {
            if (apiResult.errors != null && apiResult.errors.size() > 0) {
                for (String errorMessage : apiResult.errors) {
                    AppUtils.showMessage(context, errorMessage);
                }
            }
        }


    }

    private void initViews(){
        // init views
        bankSpinner = rootView.findViewById(R.id.frg_charge_spinner_banks);
        amountText = rootView.findViewById(R.id.frg_charge_txt_amount);
        submitButton = rootView.findViewById(R.id.frg_charge_btn_submit);
        submitButton.setOnClickListener(this);
    }
    private void submitCharge(){
        double amount = 0;
        // The amount must parse as a double. Empty text or "1,000" throws and ends the submit with
        // no message, while "1000" or "1000.5" passes.
        String amountString = amountText.getText() != null ? amountText.getText().toString() : "";
        try {
            amount = Double.parseDouble(amountString);
        } catch (Exception ex) {
            return;
        }
        int bankModuleId;

        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResult(ApiResult apiResult) {
                onChargeResult(apiResult);
            }

            @Override
            public void onResponse(String errorMessage) {

            }
        };

        // Checked before the button is disabled, so a missing bank leaves the button active.
        if (bankSpinner.getSelectedItem() == null) {
            AppUtils.showMessage(context, getString(R.string.canNotChargeString));
            return;
        } else {
            bankModuleId = ((SpinnerItem)bankSpinner.getSelectedItem()).id;
        }

        submitButton.setText(getString(R.string.in_sending));
        // Removing the listener is what blocks a second request while this one is out.
        submitButton.setOnClickListener(null);
        UserSession.requestPayment(amount, bankModuleId, context, responseCallback);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Defines the xml file for the fragment
        rootView = LayoutInflater.from(context).inflate(R.layout.frg_charge, container, false);
        activity.setPageTitle(getString(R.string.charge));
        initViews();
        loadBanks();
        return rootView;
    }

    @Override
    public void onClick(View view) {
        // Only the submit button is handled, and other ids match no case.
        int id = view.getId();
        switch (id){
            case R.id.frg_charge_btn_submit :
                submitCharge();
                break;
        }
    }
}
