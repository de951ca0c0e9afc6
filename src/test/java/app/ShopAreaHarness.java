package app;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.shadows.ShadowToast;

import app.model.Address;
import app.model.ApiResult;
import app.model.Product;
import app.model.UserOrder;
import server.Json;

/** Shop area tests: a signed-in user with orders put in the cart through the app's own add-to-cart call. */
public abstract class ShopAreaHarness extends ShopHarness {

    /** Creates an active user in the stand-in and signs it in. */
    protected void signIn() {
        backend.users.add(Json.of("user_id", 900, "username", "buyer", "name", "Buyer", "mobile", "09120000000",
                "email", "buyer@example.com", "role_id", 2, "_password", "secret1", "_partner", false, "_active", true,
                "_email_confirmed", true, "_credit", 0, "_credit_line", 0));
        startSignedIn("buyer", "secret1");
    }

    /** Seed product 103 (cut sticker, width x height cm) added to the cart; returns the order id. */
    protected int addSticker(int count) {
        final ApiResult[] answer = new ApiResult[1];
        Product.fetchProduct(103, activity, callback(answer));
        waitFor(() -> answer[0] != null);
        Product product = (Product) answer[0].result;
        answer[0] = null;
        UserOrder.addToCart(product, "Sticker", "", false, count, 10, 10, activity, callback(answer));
        waitFor(() -> answer[0] != null);
        assertTrue("add to cart: " + answer[0].errors, answer[0].success);
        return ((UserOrder) answer[0].result).orderId2;
    }

    /** An address in Tehran through the app's own address call; returns its id. */
    protected int addAddress(String text) {
        final ApiResult[] answer = new ApiResult[1];
        Address.submitAddress(activity, "Ali", "02155501000", 1, 11, text, callback(answer));
        waitFor(() -> answer[0] != null);
        assertTrue("address: " + answer[0].errors, answer[0].success);
        return backend.addresses.get(backend.addresses.size() - 1).i("id");
    }

    /** Picks this position of a spinner on the screen, as a user's tap does. */
    protected void select(int spinnerId, int position) {
        Spinner spinner = activity.findViewById(spinnerId);
        assertTrue("no choice " + position + " in " + spinnerId, spinner.getAdapter() != null && spinner.getAdapter().getCount() > position);
        // Robolectric's spinner would tell the listener at once and again at the next layout; a tap tells it once.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        try {
            spinner.setSelection(position);
            idle();
        } finally {
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
    }

    /** Waits until the spinner offers this many choices (a spinner keeps its old count when its adapter is dropped). */
    protected void waitForChoices(int spinnerId, int count) {
        waitFor(() -> {
            Spinner spinner = activity.findViewById(spinnerId);
            return spinner.getAdapter() != null && spinner.getAdapter().getCount() == count;
        });
    }

    protected void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Lays the list out and returns its row at this position. */
    protected View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.getLayoutManager().findViewByPosition(position);
    }
}
