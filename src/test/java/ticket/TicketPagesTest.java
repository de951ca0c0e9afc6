/*
 * Drives the support-ticket screens through ShopHarness. Each test signs in, taps drawer items and
 * form views by id, then checks what the app shows (toasts, page class, screen text) and what the
 * in-memory backend now holds in its tickets, stored files and sessions. Between steps, tests
 * change backend records directly to force a staff answer, an ownership failure, a closed ticket
 * or an expired session. submitTicket gives the later tests one ticket created through the real
 * form.
 */
package ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.Spinner;

import com.chapSohrabi.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.ShopHarness;
import app.model.ApiResult;
import app.model.Ticket;
import server.Json;

public class TicketPagesTest extends ShopHarness {

    @SuppressWarnings("unchecked")
    private static List<Json> replies(Json ticket) {
        // Replies are kept in the ticket's "child" list. After backend.answerTicket the staff
        // answer is at index 0, so a user reply sent after it is at index 1.
        return (List<Json>) ticket.get("child");
    }

    /** A ticket sent from the new-ticket page; returns it as the stand-in keeps it. */
    private Json submitTicket() {
        activity.showTicketCreate();
        idle();
        type(R.id.frg_ticket_create_txt_tile, "Delivery");
        type(R.id.frg_ticket_create_txt_content, "When is it sent?");
        click(R.id.frg_ticket_create_btn_submit);
        // The submit is asynchronous, so the list gains the entry only once the request reaches
        // the backend. Index 0 is this ticket only because the backend started with no tickets.
        waitFor(() -> backend.tickets.size() == 1);
        return backend.tickets.get(0);
    }

    @Test
    public void createsTicketWithDepartmentAndAttachmentFromTheList() {
        signIn();
        click(R.id.drawer_rl_container_drawer_item_message_box);
        // The toast confirms that the first list request came back empty before the page class is
        // checked.
        waitForToast(string(R.string.alert_no_ticket));
        assertTrue(page() instanceof TicketListFragment);

        click(R.id.frg_ticket_list_btn_new);
        Spinner departments = activity.findViewById(R.id.frg_ticket_spinner_departments);
        // The spinner is filled asynchronously. Waiting for two entries makes setSelection(1) land
        // on the second department, which the backend then records as Support.
        waitFor(() -> departments.getAdapter() != null && departments.getAdapter().getCount() == 2);
        departments.setSelection(1);
        type(R.id.frg_ticket_create_txt_tile, "Paper question");
        type(R.id.frg_ticket_create_txt_content, "Which paper for cards?");
        click(R.id.frg_ticket_create_img_btn_attach);
        pick("sample.pdf", "%PDF-1.4 sample");
        click(R.id.frg_ticket_create_btn_submit);

        waitForToast(string(R.string.alert_ticket_submit_success));
        Json ticket = backend.tickets.get(0);
        assertEquals("Paper question", ticket.str("title"));
        assertEquals("Support", ticket.str("department_name"));
        // The ticket holds a key into backend.stored. Comparing the stored bytes proves that the
        // picked file's content was uploaded, not just its name.
        assertEquals("%PDF-1.4 sample", new String(backend.stored.get(ticket.str("attachment")).bytes));
        assertTrue(page() instanceof TicketListFragment);
        waitForText("Paper question");
    }

    @Test
    public void anEmptyFirstListIsAskedAgainNextTime() {
        signIn();
        click(R.id.drawer_rl_container_drawer_item_message_box);
        waitForToast(string(R.string.alert_no_ticket));
        ApiResult[] answer = new ApiResult[1];
        // Creates the ticket through the API rather than the form, with department 0 and no
        // attachment, and waits only for the callback. Only a fresh list request can then reveal
        // it.
        Ticket.createTicket("Paper question", "Which paper?", 0, null, activity, callback(answer));
        waitFor(() -> answer[0] != null);
        // Leaving for the main page and coming back must request the list again. If the empty
        // first answer were kept, the title would never appear.
        click(R.id.drawer_rl_container_drawer_item_main);
        click(R.id.drawer_rl_container_drawer_item_message_box);
        waitForText("Paper question");
    }

    @Test
    public void detailShowsStaffAnswerAndSendsReplyWithAttachment() {
        signIn();
        Json ticket = submitTicket();
        backend.answerTicket(ticket.i("id"), "Tomorrow morning");

        click(R.id.drawer_rl_container_drawer_item_message_box);
        // The answered-status label shows that the list picked up the staff answer. Clicking the
        // first view with id container must then open TicketDetailFragment.
        waitForText(string(R.string.status_ticket_answered));
        activity.findViewById(R.id.container).performClick();
        waitForText("Tomorrow morning");
        assertTrue(page() instanceof TicketDetailFragment);
        assertTrue(screen().contains("When is it sent?"));

        type(R.id.frg_ticket_detail_txt_reply_content, "Thanks, here is the address");
        click(R.id.frg_ticket_detail_img_attach);
        pick("map.png", "PNGDATA");
        click(R.id.frg_ticket_detail_img_send);
        waitForToast(string(R.string.alert_ticket_reply_success));
        waitForText("Thanks, here is the address");
        // Index 1 is the user's reply, after the staff answer at 0. Its attachment key must lead
        // to the picked bytes.
        Json reply = replies(ticket).get(1);
        assertEquals("PNGDATA", new String(backend.stored.get(reply.str("attachment")).bytes));
        assertEquals(1, ticket.i("status"));
    }

    @Test
    public void detailShowsAnUnassignedAnswerWithoutCompanyInfo() {
        signIn();
        Json ticket = submitTicket();
        backend.answerTicket(ticket.i("id"), "Tomorrow morning");
        // An empty assignee name and no saved company_info are the case under test. The detail
        // page must still show the answer.
        replies(ticket).get(0).set("user_assigned_id_name", "");
        context().getSharedPreferences("chapiroos_app", Context.MODE_PRIVATE).edit().remove("company_info").commit();
        // Opens the detail directly by id, without the list, so only the detail page's own loading
        // is exercised.
        activity.showTicketDetail(ticket.i("id"));
        waitForText("Tomorrow morning");
        assertTrue(page() instanceof TicketDetailFragment);
    }

    @Test
    public void refusesEmptyFieldsAndLeavesOnAnExpiredSession() {
        signIn();
        activity.showTicketCreate();
        idle();
        click(R.id.frg_ticket_create_btn_submit);
        // showedToast searches every toast since the last reset, while toast() gives the latest
        // one. So both field errors were shown, with the content error last.
        assertTrue(ShadowToast.showedToast(string(R.string.error_no_title)));
        assertEquals(string(R.string.error_no_content), toast());
        // Detail for id 1 is opened while the backend holds no tickets, so the empty-reply check
        // is tested on its own.
        activity.showTicketDetail(1);
        idle();
        // Without this reset, the toast() check below could pass on the create page's earlier
        // error_no_content toast.
        ShadowToast.reset();
        click(R.id.frg_ticket_detail_img_send);
        assertEquals(string(R.string.error_no_content), toast());

        // Clearing every session makes the next signed-in request fail. The app must then return
        // to LoginFragment and show the expired-session message.
        backend.sessions.clear();
        click(R.id.drawer_rl_container_drawer_item_message_box);
        waitFor(() -> page() instanceof app.fragment.LoginFragment);
        assertTrue(ShadowToast.showedToast(string(R.string.alert_session_expired)));
        assertEquals("Your session has expired, please sign in", toast());
        // None of the refused submits created a ticket.
        assertEquals(0, backend.tickets.size());
    }

    @Test
    public void aReplyAfterAFailedLoadAndFailuresAreReported() {
        signIn();
        Json ticket = submitTicket();
        int owner = ticket.i("user_id");

        // Once user_id no longer matches the signed-in user, loading the detail fails with Ticket
        // not found. The owner is restored before the reply is sent.
        ticket.put("user_id", 0);
        activity.showTicketDetail(ticket.i("id"));
        waitForToast("Ticket not found");
        ticket.put("user_id", owner);
        // The reply is sent from the page whose load failed, so that page must still hold the
        // ticket id it was opened with.
        type(R.id.frg_ticket_detail_txt_reply_content, "Any news?");
        click(R.id.frg_ticket_detail_img_send);
        waitForToast(string(R.string.alert_ticket_reply_success));
        waitForText("Any news?");

        // With status 5 the backend refuses replies with This ticket is closed.
        ticket.put("status", 5);
        type(R.id.frg_ticket_detail_txt_reply_content, "Still there?");
        click(R.id.frg_ticket_detail_img_send);
        waitForToast("This ticket is closed");

        activity.showTicketCreate();
        idle();
        // The app goes offline only after the page is idle, so the connection error comes from the
        // submit itself.
        goOffline();
        type(R.id.frg_ticket_create_txt_tile, "Paper");
        type(R.id.frg_ticket_create_txt_content, "Which paper?");
        click(R.id.frg_ticket_create_btn_submit);
        waitForToast(string(R.string.error_connection));
        // After the failed submit, the button must show its submit_message label again.
        assertEquals(string(R.string.submit_message), text(R.id.frg_ticket_create_btn_submit));
    }
}
