/*
 * Handles the server's answer to selecting one product option, identified by the view id optionId.
 * Success enables the option with the returned data and marks it as uploaded. Failure disables it,
 * removes its progress container and lists any errors. The price is recalculated in both cases.
 */
package app.fragment;

import android.view.ViewManager;
import android.widget.RelativeLayout;

import com.chapSohrabi.R;
import com.chapiroos.app.chapiroos.core.component.persian.PersianTextView;

import app.model.ApiResult;
import app.callback.ResponseCallback;
import app.util.AppUtils;

import java.util.List;

class OptionSelectCallback implements ResponseCallback {
    final ProductOrderFragment owner;
    final int optionId;
    OptionSelectCallback(ProductOrderFragment owner, int optionId) {
        this.owner = owner;
        this.optionId = optionId;
    }
    @Override
    public void onResult(ApiResult result) {
        // The click listener is reinstalled before the result is checked, so the option can be
        // tapped again after either outcome.
        owner.rootView.findViewById(optionId).setOnClickListener(new OptionClickListener(this));

        if (result.success) {
            // result.result is passed on untyped; setOptionEnabled receives whatever the server
            // returned.
            owner.product.setOptionEnabled(optionId, true, result.result);
            PersianTextView stateText = owner.rootView.findViewWithTag(String.valueOf(optionId) + "_state_text_option");
            if (stateText != null)
                stateText.setText(owner.getString(R.string.selected_uploaded));
        } else {
            owner.product.setOptionEnabled(optionId, false, null);
            // For optionId 7 the tag is "7_state_container_option"; the success branch looks up
            // "7_state_text_option".
            RelativeLayout loader = owner.rootView.findViewWithTag(String.valueOf(optionId) + "_state_container_option");
            if (loader != null) {
                ViewManager parent = (ViewManager) loader.getParent();
                parent.removeView(loader);
            }
            List<String> errors = result.errors;
            // Unlike AttachmentUploadCallback, a failure with no errors shows no message.
            if (errors != null && errors.size() > 0) {
                for (String error : result.errors)
                    AppUtils.showMessage(owner.context, error);
            }
        }
        // Runs after either branch, so the price reflects the option's new enabled or disabled
        // state.
        owner.calculatePrice();
    }
    @Override public void onResponse(String message) { }
}
