package app.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chapSohrabi.R;

import org.junit.Test;

import app.ShopHarness;
import server.Json;

public class ProductDetailFragmentTest extends ShopHarness {

    private ViewPager pager;

    private View view(int id) {
        return page().requireView().findViewById(id);
    }

    private void open() {
        activity.showProductBanner(201);
        waitFor(() -> page() instanceof ProductDetailFragment && view(R.id.viewPager) != null
                && ((ViewPager) view(R.id.viewPager)).getAdapter() != null);
        pager = (ViewPager) view(R.id.viewPager);
        waitForText("Ready designs");
        assertEquals(6, pager.getCurrentItem());
    }

    private void next() {
        view(R.id.nextBtn).performClick();
        idle();
    }

    private void size(String width, String depth) {
        ((TextView) view(R.id.frg_banner_dimensions_txt_width)).setText(width);
        ((TextView) view(R.id.frg_banner_dimensions_txt_depth)).setText(depth);
    }

    /** Dimensions (3) to punch (2) to options (1), priced, to payment (0), then into the cart. */
    private Json toCart() {
        next();
        assertEquals(2, pager.getCurrentItem());
        next();
        assertEquals(1, pager.getCurrentItem());
        next();
        waitFor(() -> pager.getCurrentItem() == 0);
        assertEquals(View.GONE, view(R.id.component_loader_container).getVisibility());
        next();
        waitFor(() -> dialog("dialog_added_cart") != null);
        assertEquals("1", ((TextView) activity.findViewById(R.id.cartItemCount)).getText().toString());
        return backend.orders.get(backend.orders.size() - 1);
    }

    @Test
    public void aBannerWithoutADesignGoesThroughTheStepsToTheCart() {
        signIn();
        open();
        click(R.id.frg_banner_preset_btn_no_design);
        assertEquals(5, pager.getCurrentItem());
        assertTrue(screen(), screen().contains("Full color") && screen().contains("Landscape"));
        view(R.id.frg_banner_info_btn_next).performClick();
        idle();
        assertEquals(3, pager.getCurrentItem());
        next();
        assertEquals(activity.getString(R.string.error_no_width), toast());
        size("4", "2"); // 4 m is above the banner's largest width (3 m), 2 m within its length (5 m)
        next();
        next();
        next();
        waitFor(() -> toast().contains("out of the product's range"));
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(3);
        idle();
        size("2", "1");
        Json order = toCart();
        assertEquals(240000, order.num("total_amount"), 0.1);
        assertEquals("Full color", order.str("title"));
        assertEquals(2, order.num("_width"), 0.001);
        assertEquals(1, order.num("_height"), 0.001);
    }

    @Test
    public void anUploadedDesignSetsTheSizeAndRestartKeepsTheFlowUsable() {
        signIn();
        open();
        click(R.id.frg_banner_preset_btn_upload);
        activity.findViewById(R.id.chooseFromGallery).performClick();
        pick("design.jpg", "x");
        waitFor(() -> pager.getCurrentItem() == 3);
        click(R.id.frg_banner_dimensions_btn_restart);
        assertEquals(6, pager.getCurrentItem());
        click(R.id.frg_banner_preset_btn_upload);
        activity.findViewById(R.id.chooseFromGallery).performClick();
        pick("design2.jpg", "\u00ff\u00d8\u00ff\u00c0\0\u0011\b\u0005\u0089\u000b\u0013\0\0"); // 2835 x 1417 px
        waitFor(() -> pager.getCurrentItem() == 3);
        assertEquals("1", ((TextView) view(R.id.frg_banner_dimensions_txt_width)).getText().toString());
        assertEquals("0.5", ((TextView) view(R.id.frg_banner_dimensions_txt_depth)).getText().toString());
        size("1.5", "1");
        Json order = toCart();
        assertTrue(String.valueOf(order), String.valueOf(order).contains("design2.jpg"));
    }

    @Test
    public void aGalleryImageWithOneOfItsSizesGoesToTheCart() {
        signIn();
        open();
        RecyclerView list = view(R.id.frg_banner_preset_galleries).findViewById(R.id.frg_banner_preset_gallery_list);
        list.getChildAt(0).findViewById(R.id.checkbox).performClick();
        click(R.id.frg_banner_preset_btn_choose);
        assertEquals(4, pager.getCurrentItem());
        waitFor(() -> ((RecyclerView) view(R.id.availableSizeRecyclerview)).getChildCount() > 0);
        RecyclerView sizes = (RecyclerView) view(R.id.availableSizeRecyclerview);
        waitFor(() -> sizes.getChildCount() == 3);
        sizes.getChildAt(2).performClick();
        idle();
        assertEquals(3, pager.getCurrentItem());
        Json order = toCart();
        assertTrue(String.valueOf(order), String.valueOf(order).contains("Blue waves"));
    }

    @Test
    public void aFailedProductLoadIsReported() {
        start();
        goOffline();
        activity.showProductBanner(201);
        waitForToast(activity.getString(R.string.error_connection));
        assertEquals(View.GONE, view(R.id.component_loader_container).getVisibility());
    }

    @Test
    public void aFailedOptionUploadIsReportedAndItsRowDropped() {
        signIn();
        open();
        click(R.id.frg_banner_preset_btn_no_design);
        view(R.id.frg_banner_info_btn_next).performClick();
        idle();
        size("2", "1");
        next();
        next();
        assertEquals(1, pager.getCurrentItem());
        goOffline();
        assertTrue(clickText(view(R.id.optionContainer), string(R.string.option_pick_file)));
        activity.findViewById(R.id.chooseFromGallery).performClick();
        pick("logo.png", "png");
        waitForToast(string(R.string.error_connection));
        assertTrue(screen(), !screen().contains(string(R.string.option_uploading)));
    }
}
