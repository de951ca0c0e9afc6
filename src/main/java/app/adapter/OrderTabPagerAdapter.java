package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.chapSohrabi.R;

import app.model.DrawerItem;
import app.orders.SendListFragment;

import java.util.List;

/**
 * Pages and titles come from the DrawerItem list, so tabs must be non-null and fixes the page
 * count.
 */
public class OrderTabPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

    private String tabTitles[] = new String[] { "اماده تحویل", "در حال انجام", "در انتظار تایید"};
    private Context context;
    private List<DrawerItem> tabs;

    public OrderTabPagerAdapter(FragmentManager fm , int behavior , Context context , List<DrawerItem> tabs) {
        super(fm,behavior);
        this.context=context;
        this.tabs=tabs;
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs.get(position).getTitle();
    }

    @Override
    public Fragment getItem(int position) {
        // Each page is a SendListFragment built from its tab's getIdText value (the order status).
        return SendListFragment.newInstance(tabs.get(position).getIdText());
    }

    /**
     * Builds a custom tab: the title, plus a badge whose background is the tab icon and whose text
     * is getCountText.
     */
    public View createTabView(int position){
        // With a null parent, layout_* attributes on the custom_tab root are not applied.
        View tabView = LayoutInflater.from(context).inflate(R.layout.custom_tab, null);
        TextView titleText = tabView.findViewById(R.id.tabTitle);

        TextView countText = tabView.findViewById(R.id.countNotifyCircle);

        countText.setBackground(tabs.get(position).getIcon());
        countText.setText(tabs.get(position).getCountText());
        titleText.setText(getPageTitle(position));

        return tabView;
    }
}
