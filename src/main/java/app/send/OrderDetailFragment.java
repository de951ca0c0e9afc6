/*
 * Lets a pager build the order detail page up front with an order id saved in its arguments.
 * onCreate hands that id to the parent through setOrderId, and selectOption changes both the
 * arguments and the parent's id.
 */
package app.send;

import android.os.Bundle;

/**
 * The order detail page opened on a given order, for pagers that build their pages up front.
 */
public class OrderDetailFragment extends app.orders.OrderDetailFragment {

    private static final String ARG_ORDER_ID = "order_id";

    public static OrderDetailFragment newInstance(int orderId) {
        OrderDetailFragment fragment = new OrderDetailFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_ORDER_ID, orderId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            setOrderId(getArguments().getInt(ARG_ORDER_ID));
        }
    }

    /**
     * Picks the order shown; it is loaded when the page's view is built.
     */
    public void selectOption(int orderId) {
        // The id is written into the arguments as well, so a copy recreated from its arguments
        // opens the order picked last instead of the first one.
        if (getArguments() != null)
            getArguments().putInt(ARG_ORDER_ID, orderId);
        setOrderId(orderId);
    }
}
