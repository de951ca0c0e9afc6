/*
 * Drives the price-list page against the seeded fake backend through the shared harness. One test
 * opens categories by their visible text, checks prices and back navigation, then presses a row's
 * select button to reach a product order page. The other test clears the company's dynamic_list
 * flag and checks that the page offers a price file to open instead. Any backend change is made
 * before start(), which launches the activity.
 */
package catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chapSohrabi.R;

import org.junit.Test;

import app.ShopHarness;
import app.fragment.ProductOrderFragment;

public class PriceListFragmentTest extends ShopHarness {

    @Test
    public void priceCategoriesOpenTheirDynamicListAndAProductOrder() {
        start();
        click(R.id.drawer_rl_container_drawer_item_price_list);
        waitForText("Large format");
        assertTrue(page() instanceof PriceListFragment);
        clickText("Large format");
        waitForText("Large format - Flex banner");
        assertTrue(screen(), screen().contains("30,000 Rial"));
        // Back returns to the price list. Waiting for both the page type and the "Offset" text
        // makes sure the list has redrawn before clickText looks for it.
        activity.onBackPressed();
        waitFor(() -> page() instanceof PriceListFragment && screen().contains("Offset"));
        clickText("Offset");
        waitForText("Flyer");
        assertTrue(page() instanceof DynamicListFragment);
        assertTrue(screen(), screen().contains("150,000 Rial") && screen().contains("5,000 Rial"));
        assertTrue(screen(), screen().contains("|Offset printing - Business cards - Business card|"));
        assertTrue(!screen().contains("Partner card"));
        RecyclerView rows = activity.findViewById(R.id.frg_dynamic_list_recycle);
        // Only rows currently attached to the RecyclerView are scanned, so the "Flyer" row must be
        // on screen. Every attached row whose text contains "Flyer" has its select button pressed.
        for (int i = 0; i < rows.getChildCount(); i++)
            if (screenOf(rows.getChildAt(i)).contains("Flyer"))
                rows.getChildAt(i).findViewById(R.id.selectButton).performClick();
        waitFor(() -> page() instanceof ProductOrderFragment && findText(activity.getWindow().getDecorView(), "Flyer") != null);
    }

    /**
     * Gathers the text of every TextView in the subtree, depth first and with no separators, so
     * one contains() call sees all of a row's labels. Views that are neither TextViews nor
     * ViewGroups add nothing.
     */
    private static String screenOf(View row) {
        StringBuilder out = new StringBuilder();
        if (row instanceof android.widget.TextView) out.append(((android.widget.TextView) row).getText());
        if (row instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) row).getChildCount(); i++) out.append(screenOf(((android.view.ViewGroup) row).getChildAt(i)));
        return out.toString();
    }

    @Test
    public void withoutADynamicListThePriceFileIsOffered() {
        backend.company.put("dynamic_list", false);
        start();
        click(R.id.drawer_rl_container_drawer_item_price_list);
        // The file section is shown only once the company data has loaded. The button then starts
        // an activity whose data string must be the uploaded price file.
        waitFor(() -> activity.findViewById(R.id.frg_price_list_scroll_file).getVisibility() == View.VISIBLE);
        click(R.id.frg_price_list_btn_file);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://backend.example/uploads/price-list.pdf", opened.getDataString());
    }
}
