/*
 * Orders products through the product order page, which builds its form from the seeded products.
 * A page is opened with showProductOrder and is ready once its container is visible. Inputs the
 * page generates are reached by small numeric view ids instead of R.id constants. Tests read the
 * shown price after each choice, then check the order posted to backend.orders and the
 * added-to-cart dialog and its buttons.
 */
package app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.chapSohrabi.R;

import org.junit.Test;

import app.ShopHarness;
import server.Json;

public class ProductOrderFragmentTest extends ShopHarness {

    private String price() {
        // The price text is recalculated after every choice. Assertions use contains because it
        // holds grouped digits with surrounding text, such as "150,000".
        return ((TextView) activity.findViewById(R.id.frg_product_order_txt_price)).getText().toString();
    }

    private void open(int productId) {
        activity.showProductOrder(productId);
        // The container does not exist until the product's data has loaded, so it is checked for
        // null before its visibility.
        waitFor(() -> activity.findViewById(R.id.frg_product_order_ll_container) != null
                && activity.findViewById(R.id.frg_product_order_ll_container).getVisibility() == View.VISIBLE);
    }

    private void fill(String title) {
        type(R.id.frg_product_order_txt_title, title);
        ((CheckBox) activity.findViewById(R.id.ruleCheckBox)).setChecked(true);
    }

    private void upload(String name, String content) {
        // View id 1 is the upload slot clicked here. chooseFromGallery is then clicked in the page
        // it opens, and pick supplies the file's name and content.
        page().requireView().findViewById(1).performClick();
        page().requireView().findViewById(R.id.chooseFromGallery).performClick();
        pick(name, content);
    }

    private void uploadFront() {
        upload("front.pdf", "%PDF-1.4 /Type /Page");
        // The selected-and-uploaded label appears once the file is sent, so a submit after this
        // carries the file.
        waitForText(activity.getString(R.string.selected_uploaded));
    }

    @Test
    public void businessCardWithATierAnOptionAndAFileGoesToTheCart() {
        signIn();
        open(101);
        waitForText("Offset printing|›|Business cards|");
        // The base price is 150,000. Glossy raises it to 180,000, and choosing entry 1 of view 8
        // raises it to 300,000, the total the backend must store.
        assertTrue(price(), price().contains("150,000"));
        clickText("Glossy");
        assertTrue(price(), price().contains("180,000"));
        select(activity.findViewById(8), 1);
        assertTrue(price(), price().contains("300,000"));
        fill("My card");
        uploadFront();
        click(R.id.frg_product_order_btn_submit);
        waitFor(() -> dialog("dialog_added_cart") != null);
        Json order = backend.orders.get(0);
        assertEquals(300000, order.num("total_amount"), 0.1);
        assertEquals("My card", order.str("title"));
        // The cart badge reads 1 once the order is added.
        assertEquals("1", ((TextView) activity.findViewById(R.id.cartItemCount)).getText().toString());
        dialog("dialog_added_cart").requireView().findViewById(R.id.dialog_cart_show).performClick();
        waitFor(() -> page() instanceof app.ui.cart.CartFragment);
    }

    @Test
    public void aGuestSignsInThroughTheDialogAndTheServerPriceMatches() {
        signUp("guest1", "secret1");
        start();
        open(101);
        clickText("Matte");
        type(R.id.editionExt, "2");
        fill("Guest card");
        uploadFront();
        click(R.id.frg_product_order_btn_submit);
        // A guest's submit raises the login dialog. After signing in there, the order continues
        // without a second submit.
        waitFor(() -> dialog("dialog_login") != null);
        View login = dialog("dialog_login").requireView();
        ((TextView) login.findViewById(R.id.dialog_login_username)).setText("guest1");
        ((TextView) login.findViewById(R.id.dialog_login_password)).setText("secret1");
        login.findViewById(R.id.dialog_login_submit).performClick();
        waitFor(() -> dialog("dialog_added_cart") != null);
        // Matte with an edition count of 2 totals 350,000 on the server, the price the test
        // expects it to agree on.
        assertEquals(350000, backend.orders.get(0).num("total_amount"), 0.1);
        // The ordering page is kept so the wait below can tell that "continue" opened a fresh
        // ProductOrderFragment.
        androidx.fragment.app.Fragment ordered = page();
        dialog("dialog_added_cart").requireView().findViewById(R.id.dialog_cart_continue).performClick();
        waitFor(() -> page() instanceof ProductOrderFragment && page() != ordered);
    }

    @Test
    public void theFormRefusesEmptyFieldsAndAMissingRequiredFile() {
        signIn();
        open(101);
        click(R.id.frg_product_order_btn_submit);
        // Checks run in this order: title, then the required front file, then the upload's format,
        // then required option groups. Nothing is ever stored.
        assertEquals(activity.getString(R.string.error_no_title), toast());
        fill("Card");
        click(R.id.frg_product_order_btn_submit);
        assertEquals(String.format(activity.getString(R.string.error_submit_order_validation), "Front side"), toast());
        upload("front.txt", "text");
        // A .txt file is refused by its format before any sending starts, so the sending label
        // never shows.
        waitFor(() -> toast().startsWith("Format txt"));
        assertFalse(screen().contains(activity.getString(R.string.in_sending)));
        uploadFront();
        click(R.id.frg_product_order_btn_submit);
        assertTrue(screen().contains(activity.getString(R.string.option_group_required, "Lamination")));
        assertTrue(backend.orders.isEmpty());
    }

    @Test
    public void countTiersPriceTheFlyerAndTheServerRefusesASizeOutOfRange() {
        signIn();
        open(102);
        // View 6 takes the count, and the price rises less than linearly: 100 costs 15,500, 500
        // costs 62,200 and 1000 costs 93,200.
        type(6, "100");
        assertTrue(price(), price().contains("15,500"));
        type(6, "500");
        assertTrue(price(), price().contains("62,200"));
        type(6, "1000");
        assertTrue(price(), price().contains("93,200"));

        open(103);
        fill("Sticker");
        // On the sticker page the count is cleared while views 2 and 3 get 20 and 200. Submit is
        // then refused locally for the missing count.
        type(6, "");
        type(2, "20");
        type(3, "200");
        click(R.id.frg_product_order_btn_submit);
        assertEquals(activity.getString(R.string.error_no_count), toast());
        type(6, "3");
        click(R.id.frg_product_order_btn_submit);
        // With count 3 the server refuses the 200 value as outside the product's range and stores
        // nothing. Changing it to 30 lets the order through with count 3 kept on its first item.
        waitFor(() -> toast().contains("out of the product's range"));
        assertTrue(backend.orders.isEmpty());
        type(3, "30");
        click(R.id.frg_product_order_btn_submit);
        waitFor(() -> dialog("dialog_added_cart") != null);
        assertEquals(3, backend.orders.get(0).list("items").get(0).i("count"));
    }

    @Test
    public void bestLayoutCountsTheBlocksThatFitInTheLeftover() {
        // The seeded sticker product is changed in place before the page loads it, so the page
        // sees best_lat set and base_height 40.
        Json sticker = backend.seed.list("products").stream().filter(p -> p.i("id") == 103).findFirst().get();
        sticker.put("best_lat", true);
        sticker.put("base_height", 40);
        signIn();
        open(103);
        type(6, "1");
        type(2, "20");
        type(3, "50");
        // Two upright 10 x 40 blocks and one across cover 20 x 50: 3 blocks of 2,000.
        assertTrue(price(), price().contains("6,000"));
    }

    @Test
    public void aFlyerWithAPresetSizeAnOptionFileAndItsDesignGoesToTheCart() {
        signIn();
        open(102);
        type(6, "100");
        // Entry 1 of view 1 brings the price to 28,100. Picking the option's file then adds
        // 10,000, giving 38,100.
        select(activity.findViewById(1), 1);
        assertTrue(price(), price().contains("28,100"));
        clickText(activity.getString(R.string.option_pick_file));
        // The option's file comes through the activity's gallery chooser, not the page's own
        // chooseFromGallery sheet.
        chooseFromActivityGallery();
        pick("logo.png", "png");
        waitFor(() -> price().contains("38,100"));
        fill("Spring flyer");
        // View 5 is the design upload slot, filled through the page's chooseFromGallery like the
        // front file.
        page().requireView().findViewById(5).performClick();
        page().requireView().findViewById(R.id.chooseFromGallery).performClick();
        pick("design.jpg", "jpg");
        waitForText(activity.getString(R.string.selected_uploaded));
        click(R.id.frg_product_order_btn_submit);
        waitFor(() -> dialog("dialog_added_cart") != null);
        Json order = backend.orders.get(0);
        assertEquals(38100, order.num("total_amount"), 0.1);
        // The item's galleries list stays empty. Both files must still appear by name somewhere in
        // the order JSON.
        assertTrue(order.list("items").get(0).list("galleries").isEmpty());
        assertTrue(String.valueOf(order), String.valueOf(order).contains("logo.png") && String.valueOf(order).contains("design.jpg"));
    }
}
