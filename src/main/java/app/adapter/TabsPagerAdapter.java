/*
 * Provides the two fixed pages of a login/register tab screen: position 0 is TabOneFragment and 1
 * is TabTwoFragment, titled from the titles array in that order. Each getItem call creates a new
 * fragment. createTabView builds a custom tab label and keeps its TextView in tabViews.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.chapSohrabi.R;

import register.TabOneFragment;
import register.TabTwoFragment;

import java.util.ArrayList;
import java.util.List;

public class TabsPagerAdapter extends FragmentPagerAdapter {

    private Context context;
    private String[] titles = {"ورود" , "ثبت نام"};

    List<TextView> tabViews = new ArrayList<>();

    public TabsPagerAdapter(FragmentManager fm, int behavior, Context context) {
        super(fm, behavior);
        this.context = context;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // titles has two entries, so any position above 1 throws.
        return titles[position];
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new TabOneFragment();
            case 1:
                return new TabTwoFragment();
            default:
                return new TabOneFragment();
        }
    }

    public View createTabView(final int position) {
        // Inflated without a parent, so the layout's root parameters are not applied until the
        // caller attaches it.
        View tabView = LayoutInflater.from(this.context).inflate(R.layout.login_register_tab_layout, null);

        TextView tabTextView = tabView.findViewById(R.id.tabTitle);

        tabTextView.setText(getPageTitle(position));

        // Each call appends, so calling twice for one position stores two TextViews.
        tabViews.add(tabTextView);

        return tabView;
    }
}
