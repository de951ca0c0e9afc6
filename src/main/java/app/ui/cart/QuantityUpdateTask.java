package app.ui.cart;

import android.os.Handler;
import android.os.Looper;

import java.util.TimerTask;

/**
 * Runs on the Timer's background thread, so it only hands the update off to the UI thread.
 */
class QuantityUpdateTask extends TimerTask {
    final CartFragment cartFragment;
    final int orderId;
    final int quantity;

    QuantityUpdateTask(CartFragment cartFragment, int orderId, int quantity) {
        this.cartFragment = cartFragment;
        this.orderId = orderId;
        this.quantity = quantity;
    }

    @Override
    public void run() {
        // Through the main looper, not the activity: the user may have left the cart meanwhile.
        new Handler(Looper.getMainLooper()).post(new QuantityUpdateRunnable(this));
    }
}
