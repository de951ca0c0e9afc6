/*
 * Checks the toolbar bell, its unread badge and the notification list built from ticket answers.
 * Each seeded ticket is answered on the backend, which gives one unread notification per ticket,
 * so three tickets start the badge at "3". Opening a notification leads to TicketDetailFragment,
 * and coming back lowers the badge by one. The delete action marks all notifications seen. The
 * offline test checks that the loader stops after the connection error.
 */
package app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.chapSohrabi.R;

import org.junit.Test;

import java.util.ArrayList;

import app.ShopHarness;
import server.Json;
import ticket.TicketDetailFragment;

public class NotificationFragmentTest extends ShopHarness {

    /**
     * Builds the row text for an answered ticket from the string resource, with the ticket id
     * filled in. It is used to find specific rows in screen().
     */
    private String answered(int ticketId) {
        return context().getString(R.string.notification_user_ticket_response_back, String.valueOf(ticketId));
    }

    private String badge() {
        return ((TextView) activity.findViewById(R.id.activity_main_toolbar_txt_notification_count)).getText().toString();
    }

    /** Opens the first listed notification (a ticket answer, which the ticket page marks read) and comes back. */
    private void openFirstAndBack(String badgeAfter) {
        // "Answer 50" is a prefix of all three answers, so the wait holds whichever ticket is
        // listed first.
        activity.findViewById(R.id.actionButton).performClick();
        waitForText("Answer 50");
        assertTrue(page() instanceof TicketDetailFragment);
        activity.onBackPressed();
        // The badge falls by one for each opened answer: 3, then 2, then 1.
        waitFor(() -> badge().equals(badgeAfter));
        assertTrue(page() instanceof NotificationFragment);
    }

    @Test
    public void badgeOpensNotificationsAndMarkingOneThenAllReadUpdatesIt() {
        Json user = signUp("sara", "secret1");
        for (int id : new int[]{501, 502, 503}) {
            backend.tickets.add(Json.of("id", id, "user_id", user.i("user_id"), "title", "Ticket " + id, "content", "Question",
                    "type", 2, "status", 1, "date_persian", "1405/01/01", "child", new ArrayList<Json>()));
            backend.answerTicket(id, "Answer " + id);
        }
        startSignedIn("sara", "secret1");
        View bell = activity.findViewById(R.id.activity_main_toolbar_fl_container_notification);
        waitFor(() -> bell.getVisibility() == View.VISIBLE);
        assertEquals("3", badge());

        bell.performClick();
        waitForText(answered(503));
        assertTrue(screen().contains(answered(501)) && screen().contains(answered(502)));
        openFirstAndBack("2");
        openFirstAndBack("1");
        // The fixed phrase appears once per listed notification, so splitting on it gives one more
        // piece than there are rows. This shows that exactly one unread row is left.
        assertEquals(1, screen().split("به تیکت شماره").length - 1);

        click(R.id.frg_notification_delete);
        waitFor(() -> badge().equals("0"));
        assertFalse(screen().contains("به تیکت شماره"));
        // The delete action marks every notification seen on the backend, not only the one still
        // listed.
        assertTrue(backend.notifications.stream().allMatch(n -> n.i("seen_status") == 1));
    }

    @Test
    public void aNetworkFailureIsShownAndTheLoaderStops() {
        signIn();
        goOffline();
        activity.showNotifications();
        waitForToast(context().getString(R.string.error_connection));
        assertFalse(shown(page().requireView(), R.id.component_loader_container));
    }
}
