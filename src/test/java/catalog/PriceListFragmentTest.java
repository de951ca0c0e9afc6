package catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.chapSohrabi.R;

import org.junit.Test;

import app.OrderHarness;
import app.fragment.ProductOrderFragment;

public class PriceListFragmentTest extends OrderHarness {

    @Test
    public void priceCategoriesOpenTheirDynamicListAndAProductOrder() {
        start();
        click(R.id.drawer_rl_container_drawer_item_price_list);
        waitForText("Large format");
        assertTrue(page() instanceof PriceListFragment);
        clickText("Offset");
        waitForText("Flyer");
        assertTrue(page() instanceof DynamicListFragment);
        assertTrue(screen(), screen().contains("150,000 Rial") && screen().contains("5,000 Rial"));
        assertTrue(!screen().contains("Partner card"));
        View flyerRow = ((View) findText(activity.getWindow().getDecorView(), "Offset printing - Flyer").getParent());
        while (flyerRow.findViewById(R.id.selectButton) == null) flyerRow = (View) flyerRow.getParent();
        flyerRow.findViewById(R.id.selectButton).performClick();
        waitFor(() -> page() instanceof ProductOrderFragment);
    }

    @Test
    public void withoutADynamicListThePriceFileIsOffered() {
        backend.company.put("dynamic_list", false);
        start();
        click(R.id.drawer_rl_container_drawer_item_price_list);
        waitFor(() -> activity.findViewById(R.id.frg_price_list_scroll_file).getVisibility() == View.VISIBLE);
        click(R.id.frg_price_list_btn_file);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://backend.example/uploads/price-list.pdf", opened.getDataString());
    }
}
