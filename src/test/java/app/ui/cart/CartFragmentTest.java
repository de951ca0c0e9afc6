/*
 * Exercises the cart pages and their adapters against the in-test backend. These are the cart list
 * with its quantity steppers and remove dialog, the cart history and the cart detail, each also
 * tried with an expired session or a lost network. Stickers are added through the harness, and the
 * cart is opened through its counter view. Each quantity step or removal is sent to the backend,
 * and the tests wait until the backend order and the screen agree. The last tests swap in fresh
 * adapters to check that a stepper sends one change per press and that rows rebound after a redraw
 * send or open nothing.
 */
package app.ui.cart;

import static org.junit.Assert.*;

import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.chapSohrabi.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import app.ShopHarness;
import app.adapter.CartAdapter;
import app.adapter.CartItemAdapter;
import app.model.ApiResult;
import app.model.AskPrice;
import app.model.CartItem;
import app.model.Invoice;
import app.model.UserSession;
import app.fragment.HomeFragment;
import app.fragment.LoginFragment;
import server.Backend;
import server.Json;

public class CartFragmentTest extends ShopHarness {

    /**
     * Shows the cart counter, checks it reads the expected number of items, opens the cart, and
     * waits for a price before returning its list.
     */
    private RecyclerView openCart(int items) {
        activity.initCart();
        waitFor(() -> activity.findViewById(R.id.containerCart).isShown());
        assertEquals(String.valueOf(items), ((TextView) activity.findViewById(R.id.cartItemCount)).getText().toString());
        click(R.id.containerCart);
        waitForText("Rial");
        assertTrue(page() instanceof CartFragment);
        return page().getView().findViewById(R.id.cartItemRecyclerView);
    }

    private void confirmRemove(RecyclerView list, int position) {
        // The row's option button raises the remove dialog; pressing yes sends the deletion.
        row(list, position).findViewById(R.id.optionButton).performClick();
        idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog_remove_item");
        dialog.getDialog().findViewById(R.id.dialog_confirm_yes).performClick();
        idle();
    }

    @Test
    public void cartItemsCountAndDelete() {
        signIn();
        int first = addSticker(2);
        addSticker(3);
        RecyclerView list = openCart(2);
        // Count 2 of the first sticker costs 4,000, that is 2,000 each. One press of increase
        // makes the count 3 and the price 6,000, which the backend also stores as total_paid.
        assertTrue(screen().contains("مبلغ:4,000 Rial|"));

        row(list, 0).findViewById(R.id.increaseButton).performClick();
        Json order = backend.orders.get(0);
        waitFor(() -> order.obj("_item").i("count") == 3 && screen().contains("مبلغ:6,000 Rial|"));
        assertEquals(6000, (int) order.num("total_paid"));

        // Removing the second row leaves only the first order, so the backend keeps one order with
        // the first id and the counter reads 1.
        confirmRemove(list, 1);
        waitFor(() -> backend.orders.size() == 1);
        waitFor(() -> ((TextView) activity.findViewById(R.id.cartItemCount)).getText().toString().equals("1"));
        assertEquals(first, order.i("id"));
    }

    @Test
    public void quantityChangedJustBeforeLeavingReachesTheServer() {
        signIn();
        addSticker(2);
        RecyclerView list = openCart(1);
        // The page waits before sending a change (the 600 ms noted further down), so pressing back
        // right after the step must still send the new count of 3.
        row(list, 0).findViewById(R.id.increaseButton).performClick();
        activity.onBackPressed();
        idle();
        waitFor(() -> backend.orders.get(0).obj("_item").i("count") == 3);
    }

    @Test
    public void deletingTheLastItemLeavesTheCart() {
        signIn();
        addSticker(1);
        RecyclerView list = openCart(1);
        // At quantity 1 the decrease button leaves the count at 1 instead of reaching 0; removal
        // goes only through the dialog.
        row(list, 0).findViewById(R.id.decreaseButton).performClick();
        assertEquals("1", ((TextView) row(list, 0).findViewById(R.id.quantityText)).getText().toString());
        confirmRemove(list, 0);
        waitForToast(activity.getString(R.string.youDoneHaveAnyBasketString));
        waitFor(() -> page() instanceof HomeFragment);
        assertTrue(backend.orders.isEmpty());
        assertFalse(activity.findViewById(R.id.containerCart).isShown());
    }

    @Test
    public void expiredSessionOnTheCartAsksForLogin() {
        signIn();
        addSticker(1);
        activity.initCart();
        waitFor(() -> activity.findViewById(R.id.containerCart).isShown());
        // Clearing server sessions invalidates the stored token, so opening the cart must lead to
        // login and hide the cart counter.
        backend.sessions.clear();
        click(R.id.containerCart);
        waitForToast(activity.getString(R.string.alert_session_expired));
        assertTrue(page() instanceof LoginFragment);
        assertFalse(activity.findViewById(R.id.containerCart).isShown());
    }

    @Test
    public void cartHistoryAndDetail() {
        signIn();
        int address = addAddress("12 Valiasr St.");
        addSticker(2);
        ApiResult[] answer = new ApiResult[1];
        // Submitting with the OFF10 code and the new address creates a backend cart whose code the
        // history lists. Its detail must show a 400 Rial discount, a tenth of the 4,000 sticker
        // order, with the delivery method and the address.
        Invoice.requestPayment(activity, false, "OFF10", 2, address, callback(answer));
        waitFor(() -> answer[0] != null);
        String code = backend.carts.get(0).str("code");
        click(R.id.drawer_rl_container_drawer_item_basket_list);
        assertTrue(page() instanceof CartHistoryFragment);
        waitForText(code);
        RecyclerView list = page().getView().findViewById(R.id.recyclerView);
        row(list, 0).findViewById(R.id.detailsButton).performClick();
        idle();
        assertTrue(page() instanceof CartDetailsFragment);
        waitForText("(OFF10) 400 Rial");
        assertTrue(screen().contains("Express post"));
        assertTrue(screen().contains("Tehran-Tehran-12 Valiasr St."));
    }

    @Test
    public void networkFailuresOnTheCartAreShown() {
        signIn();
        addSticker(2);
        addSticker(3);
        RecyclerView list = openCart(2);
        goOffline();
        String failure = activity.getString(R.string.error_connection);
        row(list, 0).findViewById(R.id.increaseButton).performClick();
        waitForToast(failure);
        // Every failure must hide the loader, and a failed removal keeps both rows.
        assertFalse(shown(R.id.component_loader_container));
        ShadowToast.reset();
        confirmRemove(list, 1);
        waitForToast(failure);
        assertFalse(shown(R.id.component_loader_container));
        assertEquals(2, list.getAdapter().getItemCount());
        ShadowToast.reset();
        // Leaving and reopening the cart while offline still shows the cart page, together with
        // the failure toast.
        activity.onBackPressed();
        idle();
        click(R.id.containerCart);
        waitForToast(failure);
        assertTrue(page() instanceof CartFragment);
    }

    @Test
    public void networkFailuresOnTheHistoryAreShown() {
        signIn();
        addSticker(2);
        ApiResult[] answer = new ApiResult[1];
        Invoice.requestPayment(activity, true, "", 0, 0, callback(answer));
        waitFor(() -> answer[0] != null);
        click(R.id.drawer_rl_container_drawer_item_basket_list);
        waitForText(backend.carts.get(0).str("code"));
        goOffline();
        String failure = activity.getString(R.string.error_connection);
        row(page().getView().findViewById(R.id.recyclerView), 0).findViewById(R.id.detailsButton).performClick();
        waitForToast(failure);
        assertTrue(page() instanceof CartDetailsFragment);
        assertFalse(shown(R.id.component_loader_container));
        ShadowToast.reset();
        // Going back from the failed detail reloads the history, which fails too and must also
        // leave its loader hidden.
        activity.onBackPressed();
        waitForToast(failure);
        assertTrue(page() instanceof CartHistoryFragment);
        assertFalse(shown(R.id.component_loader_container));
    }

    @Test
    public void stepperSendsEachChangeOnce() {
        signIn();
        addSticker(2);
        RecyclerView list = openCart(1);
        List<Integer> sent = new ArrayList<>();
        // The new adapter's listener only records quantities, which isolates what a single press
        // sends.
        list.setAdapter(new CartAdapter(activity, UserSession.loadCurrentUser(activity), ((CartAdapter) list.getAdapter()).getItems(),
                new CartAdapter.CartActionListener() {
                    public void onQuantityChanged(int orderId, int quantity) { sent.add(quantity); }
                    public void onOptionChanged(int orderId, int optionId, String title) { }
                    public void onOrderSelected(int orderId) { }
                }));
        row(list, 0).findViewById(R.id.increaseButton).performClick();
        row(list, 0).findViewById(R.id.decreaseButton).performClick();
        // From count 2, increase then decrease must send exactly 3 and then 2, one value per
        // press.
        assertEquals(Arrays.asList(3, 2), sent);
    }

    @Test
    public void tierRowSendsNothingWhenTheListRedraws() throws InterruptedException {
        signIn();
        addSticker(2);
        // A second order, a card with count tiers, is placed straight through the API with a fresh
        // login token.
        String token = "token=" + post("/api/login", "company_id=" + backend.company.i("id") + "&username=sara&password=secret1").obj("result").str("token");
        Backend.Upload upload = new Backend.Upload();
        upload.fileName = "card.pdf";
        backend.stored.put("/uploads/card.pdf", upload);
        post("/api/order/submit-order", token + "&product_id=101&count=1&width=9&height=5&files[1]=uploads/card.pdf&options[11]=1");
        Json card = backend.orders.get(1).obj("_item").set("count", 1); // the count equals the tiers' count_id
        System.setProperty("robolectric.useRealSpinnerSelection", "true"); // the spinners work as on a phone
        try {
            RecyclerView list = openCart(2);
            // The row order is not assumed; the sticker's row is found by its product name.
            int sticker = ((CartAdapter) list.getAdapter()).getItems().get(0).product.name.equals("Cut sticker") ? 0 : 1;
            row(list, sticker).findViewById(R.id.increaseButton).performClick();
            waitFor(() -> backend.orders.get(0).obj("_item").i("count") == 3 && screen().contains("مبلغ:6,000 Rial|"));
            row(list, 0);
            // Settling, waiting past the send delay and settling again gives any change raised by
            // rebinding the card row's spinner time to reach the backend. The card's count must
            // still be 1.
            settle();
            Thread.sleep(800); // past the page's 600 ms wait before it sends a change
            settle();
            assertEquals(1, card.i("count"));
        } finally {
            // Clearing the property in finally gives later tests the default spinner behaviour.
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
    }

    @Test
    public void aRedrawnRowOfASpecialOrderOpensNothing() {
        signIn();
        addSticker(2);
        ApiResult[] answer = new ApiResult[1];
        // A price request that gets an offer, which is then accepted, puts a special order in the
        // cart next to the sticker, giving 2 items.
        AskPrice.submit("Boxes", "200 gift boxes", "", new HashMap<>(), context(), callback(answer));
        waitFor(() -> answer[0] != null);
        Json ask = backend.askPrices.get(0);
        backend.offerAskPrice(ask.i("id"), "We can make them", 450000, 200, 0);
        String token = "token=" + post("/api/login", "company_id=" + backend.company.i("id") + "&username=sara&password=secret1").obj("result").str("token");
        post("/api/product-special/accept-offer", token + "&source_id=" + ask.list("child").get(0).i("id"));
        RecyclerView list = openCart(2);
        List<CartItem> items = new ArrayList<>(((CartAdapter) list.getAdapter()).getItems());
        // normal is the position of the ordinary sticker; which item comes first is not assumed.
        int normal = items.get(0).factor.isSpecial ? 1 : 0;
        List<Integer> opened = new ArrayList<>();
        CartItemAdapter rows = new CartItemAdapter(activity, new ArrayList<>(items), orderId -> opened.add(orderId), false);
        list.setAdapter(rows);
        // The row is bound first to the ordinary order. Reversing the items then puts the special
        // order on that same position, and a click on the rebound row must open nothing.
        row(list, normal);
        Collections.reverse(items);
        rows.updateItems(new ArrayList<>(items));
        row(list, normal).performClick();
        CartAdapter cartRows = new CartAdapter(activity, UserSession.loadCurrentUser(activity), new ArrayList<>(items), new CartAdapter.CartActionListener() {
            public void onQuantityChanged(int orderId, int quantity) { }
            public void onOptionChanged(int orderId, int optionId, String title) { }
            public void onOrderSelected(int orderId) { opened.add(orderId); }
        });
        list.setAdapter(cartRows);
        // cartRows started from the reversed list, so position 1 - normal first shows the ordinary
        // order and, after reversing back, the special one. This repeats the check for the cart
        // adapter.
        row(list, 1 - normal);
        Collections.reverse(items);
        cartRows.setItems(items);
        row(list, 1 - normal).performClick();
        // Neither adapter's click on a row rebound to the special order reaches the listener, so
        // the list stays empty.
        assertEquals(new ArrayList<Integer>(), opened);
    }
}
