/*
 * Walks the catalog pages. It goes from the category list into a category's products and then a
 * product's order page, and through the fast page's chain of spinners, where each selection adds
 * the next level. It also covers the fast page opened along a given category's path and each
 * page's connection error while offline. failsOffline clears earlier toasts, opens a page and
 * waits for the connection error. stickers finds the spinner whose second entry is the cut sticker
 * product.
 */
package app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.chapSohrabi.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import app.ShopHarness;
import app.model.SpinnerItem;

public class CatalogTest extends ShopHarness {

    @Test
    public void drawerCategoriesOpenACategoryAndItsProducts() {
        start();
        click(R.id.drawer_rl_container_drawer_item_categories);
        waitForText("Large format");
        assertTrue(page() instanceof CategoryFragment);
        clickText("Business cards");
        waitFor(() -> findText(activity.getWindow().getDecorView(), "Business card") != null);
        assertTrue(page() instanceof ProductCategoryFragment);
        clickText("Business card");
        waitFor(() -> page() instanceof ProductOrderFragment);
    }

    @Test
    public void fastCategoryDrillsDownToAProduct() {
        start();
        click(R.id.drawer_rl_container_drawer_item_categories_fast);
        ViewGroup chain = activity.findViewById(R.id.frg_product_category_fast_container);
        // Each selection appends one spinner to the chain, so the counts 1, 2 and 3 show each
        // level arriving.
        waitFor(() -> chain.getChildCount() == 1);
        select((Spinner) chain.getChildAt(0), 1);
        waitFor(() -> chain.getChildCount() == 2);
        select((Spinner) chain.getChildAt(1), 1);
        waitFor(() -> chain.getChildCount() == 3);
        // A product picked above the business cards' spinner drops it, and the button opens that product.
        select((Spinner) chain.getChildAt(1), 2);
        // Selecting a product on the second spinner removes the third spinner, leaving two, and
        // shows the open button.
        assertEquals(2, chain.getChildCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.frg_product_category_fast_btn).getVisibility());
        click(R.id.frg_product_category_fast_btn);
        waitFor(() -> page() instanceof ProductOrderFragment);
        waitFor(() -> findText(activity.getWindow().getDecorView(), "Flyer") != null);
    }

    @Test
    public void aTableCategoryOpensTheFastPageAlongItsPath() {
        start();
        // Opens the fast page for category 21 with the filter sticker, so its spinners are built
        // along the path to that category.
        activity.showCategoryFastFiltered(21, "sticker");
        waitFor(() -> activity.findViewById(R.id.frg_product_category_fast_container) != null);
        ViewGroup chain = activity.findViewById(R.id.frg_product_category_fast_container);
        waitFor(() -> findText(chain, "Large format") != null && findText(chain, "Stickers") != null && stickers(chain) != null);
        settle();
        Spinner stickers = (Spinner) chain.getChildAt(chain.getChildCount() - 1);
        assertSame(stickers(chain), stickers);
        // The path's spinners stand in the path's order: top level, then each child level.
        assertEquals(3, chain.getChildCount());
        assertTrue(findText(chain.getChildAt(0), "Large format") != null && findText(chain.getChildAt(1), "Stickers") != null);
        // The last spinner starts on position 0, and nothing is chosen until the test selects the
        // product at position 1.
        assertEquals(0, stickers.getSelectedItemPosition());
        select(stickers, 1);
        click(R.id.frg_product_category_fast_btn);
        waitFor(() -> page() instanceof ProductOrderFragment);
        waitForText("Cut sticker");
    }

    @Test
    public void catalogPagesShowANetworkFailureAndStopLoading() {
        start();
        goOffline();
        failsOffline(() -> click(R.id.drawer_rl_container_drawer_item_categories));
        assertFalse(shown(page().requireView(), R.id.component_loader_container));
        failsOffline(() -> activity.showProductCategory(1, "Offset printing"));
        failsOffline(() -> click(R.id.drawer_rl_container_drawer_item_categories_fast));
        // Clears the static category cache so the home page has to fetch again and fail while
        // offline.
        HomeFragment.categories = null;
        failsOffline(() -> activity.showMainFragment(true));
        assertTrue(page() instanceof HomeFragment);
        // The home page's progress bar must be hidden again after the failure.
        assertFalse(shown(page().requireView(), R.id.progressBar));
    }

    /** Opens a page with the network down: it tells the user so. */
    private void failsOffline(Runnable open) {
        ShadowToast.reset();
        open.run();
        waitForToast(string(R.string.error_connection));
    }

    /** The spinner of the sticker category's products. */
    private static Spinner stickers(ViewGroup chain) {
        for (int i = 0; i < chain.getChildCount(); i++) {
            Spinner spinner = (Spinner) chain.getChildAt(i);
            // A product spinner is recognized by having exactly two entries, with the cut sticker
            // product at position 1.
            if (spinner.getCount() == 2 && "Cut sticker".equals(((SpinnerItem) spinner.getItemAtPosition(1)).name)) return spinner;
        }
        return null;
    }
}
