package app.ui.cart;

import static org.junit.Assert.*;

import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.chapSohrabi.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import app.ShopHarness;
import app.model.ApiResult;
import app.model.Invoice;
import app.fragment.HomeFragment;
import app.fragment.LoginFragment;
import server.Json;

public class CartFragmentTest extends ShopHarness {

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
        assertTrue(screen().contains("مبلغ:4,000 Rial|"));

        row(list, 0).findViewById(R.id.increaseButton).performClick();
        Json order = backend.orders.get(0);
        waitFor(() -> order.obj("_item").i("count") == 3 && screen().contains("مبلغ:6,000 Rial|"));
        assertEquals(6000, (int) order.num("total_paid"));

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
        assertFalse(shown(R.id.component_loader_container));
        ShadowToast.reset();
        confirmRemove(list, 1);
        waitForToast(failure);
        assertFalse(shown(R.id.component_loader_container));
        assertEquals(2, list.getAdapter().getItemCount());
        ShadowToast.reset();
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
        activity.onBackPressed();
        waitForToast(failure);
        assertTrue(page() instanceof CartHistoryFragment);
        assertFalse(shown(R.id.component_loader_container));
    }
}
