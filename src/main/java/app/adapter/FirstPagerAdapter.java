/*
 * Serves a list of SlideItemFragment pages to a ViewPager; a null list counts as zero pages.
 */
package app.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.fragment.SlideItemFragment;

import java.util.List;

public class FirstPagerAdapter extends FragmentPagerAdapter {

    private List<SlideItemFragment> pages;

    public FirstPagerAdapter(FragmentManager fm, List<SlideItemFragment> pages) {
        super(fm);
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return (pages != null)?pages.size():0;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the supplied fragment instance itself; nothing new is created here.
        return pages.get(position);
    }

}
