package app.ui.cart;

import java.util.TimerTask;

/**
 * Runs on the Timer's background thread, so it only hands the update off to the UI thread.
 */
class QuantityUpdateTask extends TimerTask {
    final CartFragment cartFragment;
    final int position;
    final int quantity;

    QuantityUpdateTask(CartFragment cartFragment, int position, int quantity) {
        this.cartFragment = cartFragment;
        this.position = position;
        this.quantity = quantity;
    }

    @Override
    public void run() {
        cartFragment.getActivity().runOnUiThread(new QuantityUpdateRunnable(this));
    }
}
