/*
 * Serves the seven fixed steps of the banner order to a pager and remembers which fragment is live
 * at each position. instantiateItem records the fragment the base class actually uses and
 * destroyItem forgets it, so getItem gives back that live instance while it exists and builds a
 * new one only otherwise. Pages 3 and 5 are built with the type passed to the constructor, pages 1
 * and 6 with the product's id.
 */
package adapter;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.banner.ImageSizeFragment;
import app.banner.OptionsFragment;
import app.banner.PaymentFragment;
import app.model.BannerProduct;
import banner.DimensionsFragment;
import banner.PresetFragment;
import banner.ProductInfoFragment;
import banner.PunchFragment;

import java.util.ArrayList;

/**
 * The banner order's steps, run from the last page down to page 0: preset (6), product info (5),
 * image size (4), dimensions (3), punch (2), options (1, priced when submitted) and payment (0).
 * type is 0 for a new order, 1 when the product info page goes on to its final step and 2 after a
 * preset was applied; the pages that open on those (5 and 3) are built with it. getItem returns
 * the live page while it is shown, so the host can validate the current step.
 */
public class ProductPagerAdapter extends FragmentStatePagerAdapter {

    private final BannerProduct product;
    private final int type;
    /**
     * Maps a position to its live fragment; it only holds positions between instantiateItem and
     * destroyItem.
     */
    private final SparseArray<Fragment> pages = new SparseArray<>();

    public ProductPagerAdapter(FragmentManager fm, BannerProduct product, int behavior, int type) {
        super(fm, behavior);
        this.product = product;
        this.type = type;
    }

    @Override
    public int getCount() {
        // The count is fixed, whatever the product holds.
        return 7;
    }

    @Override
    public Fragment getItem(int position) {
        // The base class calls getItem only when it has no fragment for a position, so a hit here
        // mainly serves the host asking for the current page.
        Fragment page = pages.get(position);
        if (page != null) {
            return page;
        }
        switch (position) {
            case 0:
                return new PaymentFragment();
            case 1:
                // Passes a new ArrayList copy of the product's options, not the product's own
                // list.
                return OptionsFragment.newInstance(product.id, new ArrayList<>(product.options));
            case 2:
                return new PunchFragment();
            case 3:
                return DimensionsFragment.newInstance(type);
            case 4:
                return new ImageSizeFragment();
            case 5:
                return ProductInfoFragment.newInstance(type);
            // Covers position 6 and any position outside 0 to 5.
            default:
                return PresetFragment.newInstance(product.id);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The base class may return a fragment restored from saved state instead of one from
        // getItem, so the one it returns is the one cached.
        Fragment page = (Fragment) super.instantiateItem(container, position);
        pages.put(position, page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Forgotten before the base class destroys it, so the map never hands out a destroyed
        // page.
        pages.remove(position);
        super.destroyItem(container, position, object);
    }
}
