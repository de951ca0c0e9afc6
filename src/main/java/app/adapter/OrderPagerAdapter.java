/*
 * Supplies a two-page pager: page 0 is an address fragment from
 * CartAddressFragment.newInstance(true, false), and page 1 is an OrderDetailFragment for the
 * detailType given at construction. The adapter keeps a reference to the detail page so that
 * selectDetailOption can forward an order id to it. That reference is set both when the page is
 * first created and when it is restored.
 */
package app.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.checkout.CartAddressFragment;
import app.send.DeliveryFragment;
import app.send.OrderDetailFragment;

public class OrderPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

    /**
     * Null until page 1 has been created or restored.
     */
    private OrderDetailFragment detailFragment;

    private int detailType;

    public OrderPagerAdapter(FragmentManager fm , int behavior , int detailType) {
        super(fm,behavior);
        this.detailType=detailType;
    }

    @Override
    public int getCount() {
        // Fixed at two, so the pager only asks getItem for positions 0 and 1.
        return 2;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return CartAddressFragment.newInstance(true, false);
            case 1:
                // Kept so selectDetailOption can reach this page.
                detailFragment = OrderDetailFragment.newInstance(detailType);
                return detailFragment;
            default:
                return new DeliveryFragment();
        }
    }

    // A fragment manager that restores page 1 after recreation hands it back here without calling
    // getItem, so the detail fragment is kept from this call too.
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object item = super.instantiateItem(container, position);
        if (position == 1) {
            detailFragment = (OrderDetailFragment) item;
        }
        return item;
    }

    /**
     * Does nothing until page 1 exists; calls made earlier are dropped, not queued.
     */
    public void selectDetailOption(int orderId) {
        if (detailFragment != null) {
            detailFragment.selectOption(orderId);
        }
    }
}
