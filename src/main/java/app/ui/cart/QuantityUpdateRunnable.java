package app.ui.cart;

/**
 * Runs on the UI thread with the order id and quantity captured when the update was scheduled.
 */
class QuantityUpdateRunnable implements Runnable {

    final QuantityUpdateTask quantityTask;

    QuantityUpdateRunnable(QuantityUpdateTask quantityTask) {
        this.quantityTask = quantityTask;
    }

    @Override
    public void run() {
        quantityTask.cartFragment.updateQuantity(quantityTask.orderId, quantityTask.quantity);
    }

}
