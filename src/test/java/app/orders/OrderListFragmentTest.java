/*
 * Exercises the order list, order detail and bill list pages against the in-test backend. The
 * helpers build the state the pages need, in order. addFlyer stores an uploaded design and puts a
 * flyer with that file and one gallery image into the cart. submitCart turns the cart into
 * submitted orders, and openDetail then reaches the detail page from the list. Tests change order
 * status on the backend between steps to see how cancelling behaves, and go offline to check that
 * each page reports the failure and hides its loader.
 */
package app.orders;

import static org.junit.Assert.*;

import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.chapSohrabi.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import app.ShopHarness;
import app.fragment.BillOrderListFragment;
import app.model.ApiResult;
import app.model.Attachment;
import app.model.Invoice;
import app.model.Product;
import app.model.UploadedFile;
import app.model.UserOrder;
import server.Backend;

public class OrderListFragmentTest extends ShopHarness {

    /** A flyer with its design file (already uploaded) and a gallery image, added to the cart. */
    private int addFlyer() {
        Backend.Upload upload = new Backend.Upload();
        upload.fileName = "design.jpg";
        upload.type = "image/jpeg";
        upload.bytes = new byte[]{1, 2, 3};
        // The design must already be stored under the same path the flyer's file points to below,
        // so the order refers to an existing upload.
        backend.stored.put("/uploads/1/design.jpg", upload);
        ApiResult[] answer = new ApiResult[1];
        Product.fetchProduct(102, activity, callback(answer));
        waitFor(() -> answer[0] != null);
        Product flyer = (Product) answer[0].result;
        // The flyer's first file slot and first gallery are filled in directly, so adding to the
        // cart needs no upload step.
        flyer.files.get(0).uploadResult = new UploadedFile();
        flyer.files.get(0).uploadResult.fileName = "/uploads/1/design.jpg";
        Attachment image = new Attachment();
        image.id = 1;
        flyer.galleries.get(0).galleries = Collections.singletonList(image);
        answer[0] = null;
        // The returned order's orderId2 is the number the order list shows after the F- prefix.
        UserOrder.addToCart(flyer, "Flyer", "", false, 100, 21, 29.7, activity, callback(answer));
        waitFor(() -> answer[0] != null);
        assertTrue("flyer: " + answer[0].errors, answer[0].success);
        return ((UserOrder) answer[0].result).orderId2;
    }

    /** Submits the cart, payment decided later. */
    private void submitCart() {
        ApiResult[] answer = new ApiResult[1];
        // The true flag with an empty code and zero values submits the cart with payment left
        // open, which is why the detail later reads waiting for payment.
        Invoice.requestPayment(activity, true, "", 0, 0, callback(answer));
        waitFor(() -> answer[0] != null);
        assertTrue(answer[0].success);
    }

    private void openDetail(int orderId) {
        click(R.id.drawer_rl_container_drawer_item_order_list);
        assertTrue(page() instanceof OrderListFragment);
        waitForText("F-" + orderId);
        // The flyer is the only order, so the first row's detail button replaces the list with its
        // detail page.
        row(page().getView().findViewById(R.id.frg_orders_recycle), 0).findViewById(R.id.detailButton).performClick();
        idle();
        assertTrue(page() instanceof OrderDetailFragment);
        waitForText("Flyer");
    }

    @Test
    public void orderDetailShowsFilesAndGallery() {
        signIn();
        int id = addFlyer();
        submitCart();
        openDetail(id);
        assertTrue(screen().contains("Waiting for payment"));
        assertTrue(screen().contains("Blue waves"));
        View cancel = activity.findViewById(R.id.frg_order_detail_btn_cancel);
        assertTrue(cancel.isShown());
        RecyclerView files = activity.findViewById(R.id.frg_order_detail_recycle_files);
        assertEquals(1, files.getAdapter().getItemCount());
        // The single file row opens a full-screen image dialog as a child of the detail page.
        row(files, 0).performClick();
        idle();
        assertNotNull(page().getChildFragmentManager().findFragmentByTag("dialog_image_full_screen"));
    }

    @Test
    public void cancelFromTheDetailUnlessStaffMovedIt() {
        signIn();
        int id = addFlyer();
        submitCart();
        openDetail(id);
        // Status 2 on the backend makes the cancel refused: the button label comes back and the
        // status stays 2. Status 1 then allows it, moving the order to status 3 and returning to a
        // list that no longer shows it.
        backend.setOrderStatus(id, 2);
        confirmCancel();
        waitForToast("This order can no longer be cancelled");
        assertEquals(activity.getString(R.string.cancel_order), text(R.id.frg_order_detail_btn_cancel));
        assertTrue(page() instanceof OrderDetailFragment);
        assertEquals(2, backend.orders.get(0).i("item_status_id"));

        backend.setOrderStatus(id, 1);
        confirmCancel();
        waitForToast(activity.getString(R.string.alert_order_canceled_success));
        assertEquals(3, backend.orders.get(0).i("item_status_id"));
        assertTrue(page() instanceof OrderListFragment);
        // The list reloads asynchronously, so the wait is for its adapter to exist and hold no
        // rows.
        waitFor(() -> {
            RecyclerView.Adapter<?> orders = page().getView().<RecyclerView>findViewById(R.id.frg_orders_recycle).getAdapter();
            return orders != null && orders.getItemCount() == 0;
        });
    }

    @Test
    public void networkFailuresOnOrdersAreShown() {
        signIn();
        int id = addFlyer();
        submitCart();
        openDetail(id);
        goOffline();
        String failure = activity.getString(R.string.error_connection);
        confirmCancel();
        waitForToast(failure);
        assertEquals(activity.getString(R.string.cancel_order), text(R.id.frg_order_detail_btn_cancel));
        ShadowToast.reset();
        // Opening the detail directly while offline must also end with the toast and the loader
        // hidden, not a page stuck loading.
        activity.showOrderDetail(id);
        waitForToast(failure);
        assertFalse(shown(R.id.component_loader_container));
        ShadowToast.reset();
        click(R.id.drawer_rl_container_drawer_item_order_list);
        waitForToast(failure);
        assertTrue(page() instanceof OrderListFragment);
        assertFalse(shown(R.id.component_loader_container));
    }

    private void confirmCancel() {
        click(R.id.frg_order_detail_btn_cancel);
        // The confirm dialog is found by its tag on the activity's fragment manager; its yes
        // button sends the cancel.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog_cancel_confirm");
        dialog.getDialog().findViewById(R.id.dialog_confirm_yes).performClick();
        idle();
    }

    @Test
    public void ordersOfAnotherStatusAreAskedOfTheServer() {
        signIn();
        addSticker(2);
        submitCart();
        ApiResult[] answer = new ApiResult[1];
        // The submitted sticker is in status 1, so asking for status 1 returns one order and
        // asking for status 2 returns none.
        UserOrder.loadOrdersByStatus("1", activity, callback(answer), true);
        waitFor(() -> answer[0] != null);
        assertEquals(1, ((java.util.List<?>) answer[0].result).size());
        answer[0] = null;
        UserOrder.loadOrdersByStatus("2", activity, callback(answer), false);
        waitFor(() -> answer[0] != null);
        assertEquals(0, ((java.util.List<?>) answer[0].result).size());
    }

    @Test
    public void billListShowsSubmittedOrdersOncePerProduct() {
        signIn();
        addSticker(2);
        addSticker(3);
        int flyer = addFlyer();
        submitCart();
        addSticker(4);
        click(R.id.drawer_rl_container_drawer_item_bill_order_list);
        assertTrue(page() instanceof BillOrderListFragment);
        waitForText("F-" + flyer);
        RecyclerView list = page().getView().findViewById(R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void billListShowsANetworkFailure() {
        signIn();
        goOffline();
        click(R.id.drawer_rl_container_drawer_item_bill_order_list);
        waitForToast(activity.getString(R.string.error_connection));
    }
}
