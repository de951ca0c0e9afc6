/*
 * Tests price requests from creation through the shop's offer, its acceptance and replies, along
 * with refusals and network failures. submitRequest creates one request through AskPrice.submit
 * and waits for its callback. offeredRequest adds the shop's offer on the backend and returns the
 * request id. acceptTheOffer taps the offer's accept button in the detail list and confirms the
 * dialog_accept_offer dialog. Each test signs in first, because requests are made for the
 * signed-in user.
 */
package app.askprice.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chapSohrabi.R;

import org.junit.Test;

import java.util.HashMap;
import java.util.List;

import app.ShopHarness;
import app.model.ApiResult;
import app.model.AskPrice;
import server.Json;

public class AskPriceTest extends ShopHarness {

    /** A request for stickers through the app's own call. */
    private void submitRequest() {
        // A one-slot array lets the callback store its result, and waitFor polls until the slot is
        // set.
        final ApiResult[] answer = new ApiResult[1];
        AskPrice.submit("Stickers", "Round, 5 cm", "", new HashMap<>(), context(), callback(answer));
        waitFor(() -> answer[0] != null);
    }

    /** The same request with the shop's offer on it; returns the request's id. */
    private int offeredRequest() {
        submitRequest();
        int id = backend.askPrices.get(0).i("id");
        // The offered price of 450000 is what accepting the offer turns into the order's
        // total_amount.
        backend.offerAskPrice(id, "We can print them", 450000, 1000, 0);
        return id;
    }

    /** Taps the shown offer's accept button and confirms the dialog. */
    private void acceptTheOffer() {
        RecyclerView list = activity.findViewById(R.id.frg_ask_price_detail_recycle);
        // Rows without an accept button, or whose button has no listener, are passed over.
        for (int i = 0; i < list.getChildCount(); i++) {
            View button = list.getChildAt(i).findViewById(R.id.acceptButton);
            if (button != null && button.hasOnClickListeners()) button.performClick();
        }
        // The confirm dialog is added on the main looper, so it exists only after idling.
        idle();
        dialog("dialog_accept_offer").requireView().findViewById(R.id.dialog_confirm_yes).performClick();
    }

    @Test
    public void aRequestIsCreatedFromASpecialGroupWithAFile() {
        signIn();
        click(R.id.drawer_rl_container_drawer_item_ask_price);
        waitFor(() -> page() instanceof AskPriceListFragment);
        click(R.id.frg_ask_price_btn_submit);
        // The special-groups dialog fills asynchronously, so the wait needs both the dialog and
        // its Packaging entry.
        waitFor(() -> dialog("dialog_special_list") != null && findText(dialog("dialog_special_list").requireView(), "Packaging") != null);
        clickText(dialog("dialog_special_list").requireView(), "Packaging");
        waitForText("Box");
        assertTrue(page() instanceof AskPriceCreateFragment);
        // Submitting with no description is refused locally with a toast before anything is sent.
        click(R.id.frg_ask_price_create_btn_submit);
        assertEquals(activity.getString(R.string.error_no_description), toast());
        type(R.id.frg_ask_price_create_txt_title, "Gift boxes");
        type(R.id.frg_ask_price_create_txt_content, "200 boxes, 20x20x10");
        // Tapping Box picks an option whose name the backend later finds in the request's content.
        clickText("Box");
        click(R.id.frg_ask_price_create_img_btn_attach);
        click(R.id.chooseFromGallery);
        // pick answers the gallery request with a file of that name and content; the stored file
        // path must end in that name.
        pick("sketch.pdf", "%PDF-1.4");
        waitForText("sketch.pdf");
        click(R.id.frg_ask_price_create_btn_submit);
        waitFor(() -> !backend.askPrices.isEmpty());
        Json ask = backend.askPrices.get(0);
        assertTrue(ask.str("content"), ask.str("content").contains("Box"));
        assertTrue(ask.str("file"), ask.str("file").endsWith("/sketch.pdf"));
        waitFor(() -> page() instanceof AskPriceListFragment);
        waitForText("Gift boxes");
    }

    @Test
    public void anEmptyFirstListIsAskedAgainNextTime() {
        signIn();
        final ApiResult[] answer = new ApiResult[1];
        // The first fetch comes back empty. The fetch after the submit must ask the backend again
        // rather than reuse that empty list, so it returns one request.
        AskPrice.fetchAll(context(), callback(answer), false);
        waitFor(() -> answer[0] != null);
        answer[0] = null;
        AskPrice.submit("Stickers", "Round, 5 cm", "", new HashMap<>(), context(), callback(answer));
        waitFor(() -> answer[0] != null);
        answer[0] = null;
        AskPrice.fetchAll(context(), callback(answer), false);
        waitFor(() -> answer[0] != null);
        assertEquals(1, ((List<?>) answer[0].result).size());
    }

    @Test
    public void theDetailAcceptsTheOfferAndTakesAReplyWithAFile() {
        signIn();
        int id = offeredRequest();
        click(R.id.drawer_rl_container_drawer_item_ask_price);
        waitForText("Stickers");
        clickText("Stickers");
        waitForText("We can print them");
        assertTrue(page() instanceof AskPriceDetailFragment);

        acceptTheOffer();
        // Accepting creates an order at the offered price and sets the request's status to 1.
        waitFor(() -> !backend.orders.isEmpty());
        assertEquals(450000, backend.orders.get(0).num("total_amount"), 0.1);
        assertEquals(1, backend.askPrices.get(0).i("status"));

        // Sending with no reply text is refused with the no-content toast.
        click(R.id.frg_ask_price_detail_img_send);
        assertEquals(activity.getString(R.string.error_no_content), toast());
        type(R.id.frg_ask_price_detail_txt_reply_content, "Can it be 2000?");
        click(R.id.frg_ask_price_detail_img_attach);
        pick("shape.png", "png");
        click(R.id.frg_ask_price_detail_img_send);
        // Waits for the third item to appear, then scrolls to it so its text is on screen.
        waitFor(() -> ((RecyclerView) activity.findViewById(R.id.frg_ask_price_detail_recycle)).getAdapter().getItemCount() == 3);
        ((RecyclerView) activity.findViewById(R.id.frg_ask_price_detail_recycle)).scrollToPosition(2);
        waitForText("Can it be 2000?");
        List<Json> replies = backend.askPrices.get(0).list("child");
        assertTrue(replies.get(replies.size() - 1).str("file").endsWith("shape.png"));
    }

    @Test
    public void refusalsAndNetworkFailuresOfTheDetailAreShown() {
        signIn();
        int id = offeredRequest();
        // No request exists 1000 past the real id, so the backend's not-found message is toasted.
        activity.showAskPriceDetail(id + 1000);
        waitForToast("Request not found");
        click(R.id.drawer_rl_container_drawer_item_ask_price);
        waitForText("Stickers");
        clickText("Stickers");
        waitForText("We can print them");

        // Marking the request accepted on the backend makes the next accept fail, and the page
        // must hide its loader afterwards.
        backend.askPrices.get(0).put("status", 1);
        acceptTheOffer();
        waitForToast("An offer is already accepted");
        assertEquals(View.GONE, page().requireView().findViewById(R.id.component_loader_container).getVisibility());

        // Offline, a failed send keeps the typed text and the send button's listener, so the user
        // can retry.
        goOffline();
        type(R.id.frg_ask_price_detail_txt_reply_content, "Can it be 2000?");
        click(R.id.frg_ask_price_detail_img_send);
        waitForToast(string(R.string.error_connection));
        assertEquals("Can it be 2000?", text(R.id.frg_ask_price_detail_txt_reply_content));
        assertTrue(activity.findViewById(R.id.frg_ask_price_detail_img_send).hasOnClickListeners());
    }

    @Test
    public void theListReportsANetworkFailure() {
        signIn();
        goOffline();
        click(R.id.drawer_rl_container_drawer_item_ask_price);
        waitForToast(string(R.string.error_connection));
        assertTrue(page() instanceof AskPriceListFragment);
    }

    @Test
    public void theDetailShowsTheUsersTextWithoutCompanyInfo() {
        signIn();
        submitRequest();
        // The company info is removed from preferences after the submit, so the detail page must
        // show the user's text without it.
        context().getSharedPreferences("chapiroos_app", Context.MODE_PRIVATE).edit().remove("company_info").commit();
        click(R.id.drawer_rl_container_drawer_item_ask_price);
        waitForText("Stickers");
        clickText("Stickers");
        waitForText("Round, 5 cm");
        assertTrue(page() instanceof AskPriceDetailFragment);
    }
}
