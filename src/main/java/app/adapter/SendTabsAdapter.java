/*
 * Backs a three-page ViewPager2: pages 0 and 1 are OrderStateFragments built with 2 and 1, and
 * page 2 is a DeliveryFragment. Created fragments for pages 0 and 1 are kept in a SparseArray by
 * position, and the delivery page in its own field, so refreshPage can reach them later.
 * createTabView inflates a tab label that takes its text from the fixed title array.
 */
package app.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.chapSohrabi.R;

import app.send.DeliveryFragment;
import app.send.OrderStateFragment;
import app.send.RefreshableFragment;

import java.util.ArrayList;
import java.util.List;

public class SendTabsAdapter extends FragmentStateAdapter {

    private String tabTitles[] = new String[] { "ارسال شده", "در حال ارسال", "آماده ارسال"};
    /**
     * Each created tab title view is appended here, and nothing removes them.
     */
    List<TextView> tabViews = new ArrayList<>();
    /**
     * Only positions 0 and 1 are stored; the delivery page never goes into this array.
     */
    SparseArray<Fragment> fragments = new SparseArray<>();
    private Context context;
    private DeliveryFragment deliveryFragment;

    public SendTabsAdapter(Context context , Fragment fragment) {
        super(fragment);
        this.context=context;

    }

    @Override
    public int getItemCount() {
        // Matches the three entries in tabTitles, so createTabView positions 0 to 2 stay in range.
        return 3;
    }

    @Override
    public Fragment createFragment(int position) {
        switch (position){
            case 0:
                OrderStateFragment sentPage = OrderStateFragment.newInstance(2);
                fragments.put(0,sentPage);
                return sentPage;
            case 1:
                OrderStateFragment sendingPage = OrderStateFragment.newInstance(1);
                fragments.put(1,sendingPage);
                return sendingPage;
            case 2:
                // Held separately so any refresh of a refreshable page also refreshes it.
                deliveryFragment = new DeliveryFragment();
                return deliveryFragment;
            default:
                return new DeliveryFragment();
        }
    }

    public View createTabView(int position){
        View tabView = LayoutInflater.from(context).inflate(R.layout.send_order_tab, null);
        TextView titleText = tabView.findViewById(R.id.tabTitle);
        tabViews.add(titleText);
        titleText.setText(tabTitles[position]);
        return tabView;
    }

    public void refreshPage(int position) {
        // fragments holds at most two entries, so position 3 returns here, while position 2 passes
        // this check, gets null from get and fails the instanceof test below.
        if (fragments.size() < position) return;
        Fragment fragment = fragments.get(position);
        // When the page is refreshable, the delivery page is refreshed first, then the page
        // itself.
        if (fragment instanceof RefreshableFragment) {
            if (deliveryFragment !=null) {
                deliveryFragment.refresh();
            }
            ((RefreshableFragment)fragment).refresh();
        }

    }
}
