/*
 * Payment step of checkout: it shows amounts formatted by the host, checks a discount code with
 * the server and hands the pay action to the host. The host activity must implement
 * PaymentListener; it keeps the totals and returns them as display strings, so the summary is
 * re-read on each resume and after each discount check. On success the host stores the checked
 * code and its discount; on failure both reset to an empty code and 0.0.
 */
package app.checkout;

import android.content.Context;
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
import app.model.PriceSummary;
import app.util.AppUtils;

public class PaymentFragment extends BaseFragment {

    private PaymentListener listener;
    private PersianText discountCodeInput;
    private PersianTextView discountAmountText;
    private PersianTextView totalPaidText;
    private PersianTextView sendTypePriceText;
    private PersianTextView paymentAmountText;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getActivity() instanceof PaymentListener) {
            listener = (PaymentListener) getActivity();
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Copies the host's four ready-to-show strings into the summary; it does nothing when no host
     * is attached.
     */
    private void updateSummary() {
        if (listener == null) {
            return;
        }

        totalPaidText.setText(listener.getTotalPaid());
        sendTypePriceText.setText(listener.getSendTypePrice());
        paymentAmountText.setText(listener.getPaymentAmount());
        discountAmountText.setText(listener.getDiscountAmount());
    }

    private void checkDiscountCode() {
        if (!isAdded()) {
            return;
        }

        // Null text returns without a message, while an empty code shows the must-not-be-empty
        // message and sends no request.
        if (discountCodeInput.getText() == null) {
            return;
        }

        if (discountCodeInput.getText().toString().equals("")) {
            AppUtils.showMessage(getContext(),
                    getString(R.string.discount_code_can_not_null));
            return;
        }

        // Kept in a final local so the callback reports the code that was sent, even if the field
        // changes while the request runs.
        final String discountCode = discountCodeInput.getText().toString();

        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {
                onDiscountChecked(result, discountCode);
            }

            @Override
            public void onResponse(String message) {

            }
        };

        PriceSummary.requestDiscount(getContext(), discountCode, callback);
    }

    /**
     * Applies the server's answer for discountCode, then refreshes the summary so the shown totals
     * match what the host now holds.
     */
    private void onDiscountChecked(ApiResult result, String discountCode) {
        if (!isAdded()) {
            return;
        }

        if (result.success) {
            PriceSummary summary = (PriceSummary) result.result;
            // The discount is shown formatted right away, then saved in the host together with the
            // code that produced it.
            discountAmountText.setText(AppUtils.formatPrice(getContext(), (float) summary.discountPrice, true));
            if (listener != null) {
                listener.saveDiscountCode(discountCode);
                listener.applyDiscount(summary.discountPrice);
            }
        } else {
            // Shows the first server error, or the generic invalid-code message when the error
            // list is empty. It then clears the code and zeroes the discount in the host, so a
            // rejected code replaces any earlier valid one.
            String msg = result.errors.size() > 0 ? result.errors.get(0) :
                    getString(R.string.code_is_not_valid);
            AppUtils.showMessage(getContext(), msg);
            if (listener != null) {
                listener.saveDiscountCode("");
                listener.applyDiscount(0.0);
            }
        }

        updateSummary();
        // Hides the keyboard after both outcomes.
        AppUtils.hideKeyboard(activity);
    }

    private void bindViews(View view) {
        PersianButton payButton = view.findViewById(R.id.paymentBtn);
        PersianButton checkDiscountButton = view.findViewById(R.id.checkDiscountCodeBtn);

        discountCodeInput = view.findViewById(R.id.discountCodeExt);
        discountAmountText = view.findViewById(R.id.discountAmountTxt);
        totalPaidText = view.findViewById(R.id.totalPaidTxt);
        sendTypePriceText = view.findViewById(R.id.sendTypePriceTxt);
        paymentAmountText = view.findViewById(R.id.userPaymentAmountTxt);

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Payment itself is left entirely to the host.
                    listener.pay();
                }
            }
        });

        checkDiscountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkDiscountCode();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_frg_cart_payment, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Host contract: the getters return display strings, while applyDiscount and saveDiscountCode
     * store what a discount check produced.
     */
    public interface PaymentListener {
        void pay();
        void applyDiscount(double amount);
        void saveDiscountCode(String discountCode);
        String getDiscountAmount();
        String getTotalPaid();
        String getSendTypePrice();
        String getPaymentAmount();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the host's amounts each time this step becomes visible again.
        updateSummary();
    }
}
