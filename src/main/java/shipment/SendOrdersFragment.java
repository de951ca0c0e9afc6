/*
 * Hosts a three-page ViewPager2 whose tab headers come from SendTabsAdapter.createTabView through
 * a TabLayoutMediator. The tab to open first travels in the arguments under ARG_TYPE, is read in
 * onCreate and applied at the end of onCreateView. onSendCartCreated is the entry point for the
 * pages: it reloads the "sending" page through the adapter and switches to it. It only works after
 * onCreateView has built the pager and adapter.
 */
package shipment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager2.widget.ViewPager2;

import com.chapSohrabi.R;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import app.adapter.SendTabsAdapter;
import app.fragment.BaseFragment;

/**
 * Sending finished orders: the tabs "sent" (0), "sending" (1) and "ready to send" (2). The type
 * given picks the tab shown first. A send cart made on the last tab moves the user to "sending".
 */
public class SendOrdersFragment extends BaseFragment {

    private static final String ARG_TYPE = "type";
    private static final int TAB_SENDING = 1;

    /**
     * Stays 0 when no arguments were set, so newInstance is the way to open another tab.
     */
    private int type;
    private ViewPager2 viewPager;
    private SendTabsAdapter tabsAdapter;

    public static SendOrdersFragment newInstance(int type) {
        SendOrdersFragment fragment = new SendOrdersFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getInt(ARG_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frg_send_orders, container, false);
        activity.setPageTitle(getString(R.string.drawer_item_send_orders));

        TabLayout tabLayout = rootView.findViewById(R.id.frg_send_orders_tabs);
        viewPager = rootView.findViewById(R.id.frg_send_orders_pager);
        tabsAdapter = new SendTabsAdapter(context, this);
        viewPager.setAdapter(tabsAdapter);
        // Every tab is built at once, so refreshPage reaches the other tabs after a send.
        viewPager.setOffscreenPageLimit(2);
        new TabLayoutMediator(tabLayout, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                tab.setCustomView(tabsAdapter.createTabView(position));
            }
        }).attach();

        // An index outside the adapter's range is ignored and the pager stays on page 0; with
        // three pages, type 5 or -1 opens "sent".
        if (type >= 0 && type < tabsAdapter.getItemCount())
            viewPager.setCurrentItem(type, false);
        return rootView;
    }

    /**
     * The new send cart shows on the "sending" tab, and the ready list loses its orders.
     */
    public void onSendCartCreated() {
        // Before onCreateView the adapter and pager are still null, so a call that early does
        // nothing.
        if (tabsAdapter == null)
            return;
        tabsAdapter.refreshPage(TAB_SENDING);
        // Unlike the jump in onCreateView, this one animates, since the user watches the move to
        // "sending".
        viewPager.setCurrentItem(TAB_SENDING);
    }
}
