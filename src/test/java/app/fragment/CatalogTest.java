package app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.chapSohrabi.R;

import org.junit.Test;

import app.ShopHarness;

public class CatalogTest extends ShopHarness {

    /** Clicks the clickable view holding the given text. */
    static boolean clickText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return false;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null)
                if (v.hasOnClickListeners()) return v.performClick();
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (clickText(((ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }

    void clickText(String text) {
        assertTrue("no " + text + " in " + screen(), clickText(activity.getWindow().getDecorView(), text));
        idle();
    }

    @Test
    public void drawerCategoriesOpenACategoryAndItsProducts() {
        start();
        click(R.id.drawer_rl_container_drawer_item_categories);
        waitForText("Large format");
        assertTrue(page() instanceof CategoryFragment);
        System.out.println("CATS " + screen());
        clickText("Business cards");
        waitForText("Business card");
        assertTrue(page() instanceof CategoryFragment2);
        clickText("Business card");
        waitFor(() -> page() instanceof ProductOrderFragment);
    }

    @Test
    public void fastCategoryDrillsDownToAProduct() {
        start();
        click(R.id.drawer_rl_container_drawer_item_categories_fast);
        ViewGroup chain = activity.findViewById(R.id.frg_product_category_fast_container);
        waitFor(() -> chain.getChildCount() == 1);
        ((Spinner) chain.getChildAt(0)).setSelection(1);
        waitFor(() -> chain.getChildCount() >= 2);
        for (int i = 0; i < chain.getChildCount(); i++) System.out.println("CHAIN " + i + " " + ((Spinner) chain.getChildAt(i)).getCount() + " " + chain.getChildAt(i).getId());
        Spinner products = (Spinner) chain.getChildAt(chain.getChildCount() - 1);
        products.setSelection(2);
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.frg_product_category_fast_btn).getVisibility());
        click(R.id.frg_product_category_fast_btn);
        waitFor(() -> page() instanceof ProductOrderFragment);
    }
}
