/*
 * A yes/no dialog built on confirmView with no title line and the layout's default yes text. The
 * message defaults to a remove-item question built from item_title; setMessage replaces it. Only a
 * yes click produces a result, and it goes to exactly one receiver: the callback when one is set,
 * otherwise the host's Listener.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chapSohrabi.R;

import app.callback.ResponseCallback;
import app.model.ApiResult;

/**
 * A yes/no question. Yes goes to the callback when one is set (as a successful ApiResult), else to
 * the host's Listener.
 */
public class ConfirmDialog extends BaseDialog {

    /**
     * This is a plain field, not an argument, so a dialog recreated by the framework has it as
     * null and a yes goes to the Listener.
     */
    private ResponseCallback callback;

    /**
     * Asks whether the item with this title is to be removed.
     */
    public static ConfirmDialog newInstance(String itemTitle) {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.arguments().putString("item_title", itemTitle);
        return dialog;
    }

    /**
     * Call this before show(); onCreateView gives this text priority over the item title.
     */
    public void setMessage(String message) {
        arguments().putString("message", message);
    }

    public void setCallback(ResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String message = arguments().getString("message");
        if (message == null)
            message = getString(R.string.dialog_remove_item_message, arguments().getString("item_title"));

        return confirmView(inflater, container, null, message, null, new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    // The callback receives a result with only success set and no payload;
                    // returning here keeps the Listener from also being notified.
                    ApiResult result = new ApiResult();
                    result.success = true;
                    callback.onResult(result);
                    return;
                }
                Listener listener = findListener(Listener.class);
                if (listener != null)
                    listener.onRemoveConfirmed();
            }
        });
    }

    public interface Listener {
        void onRemoveConfirmed();
    }
}
