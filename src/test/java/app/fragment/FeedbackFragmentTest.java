/*
 * Drives the feedback and contact-us pages through the ShopHarness activity and checks what
 * reaches the fake backend. The first test covers three things in order: the empty-description
 * refusal, the confirm-email dialog the page raises, and a second submit with a gallery image
 * after the emailed link has been opened. The second test submits while offline and expects the
 * page to recover. The third reads the contact page's text and the intent its social icon starts.
 */
package app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.chapSohrabi.R;

import org.junit.Test;

import app.ShopHarness;
import server.Json;

public class FeedbackFragmentTest extends ShopHarness {

    @Test
    public void feedbackWithoutTitleAsksToConfirmTheEmailThenIsSentWithItsImage() {
        signIn();
        click(R.id.drawer_rl_container_drawer_item_feedback);
        assertTrue(page() instanceof FeedbackFragment);

        click(R.id.frg_feedback_btn_submit);
        assertEquals(context().getString(R.string.error_no_description), toast());
        type(R.id.frg_feedback_txt_description, "Prints are darker than the screen");
        click(R.id.frg_feedback_btn_submit);
        // A one-element array lets the lambda given to waitFor hand back the dialog it finds,
        // because a lambda can only capture effectively final locals.
        DialogFragment[] dialog = new DialogFragment[1];
        waitFor(() -> (dialog[0] = (DialogFragment) page().getChildFragmentManager().findFragmentByTag("confirm_email_dialog")) != null);
        idle();
        ((EditText) dialog[0].requireView().findViewById(R.id.dialog_email_input)).setText("sara@mail.example");
        dialog[0].requireView().findViewById(R.id.dialog_email_send).performClick();
        waitForToast(context().getString(R.string.emailWithConfirmCodeSendString));
        // The code the backend issued for this address is passed to openEmailLink, standing for
        // the user following the emailed link. Only after that does the later submit succeed.
        assertTrue(backend.openEmailLink(backend.code("sara@mail.example")));

        click(R.id.frg_feedback_attachment_file_img);
        clickInPage(R.id.chooseFromGallery);
        pick("screen.jpg", "JPEGDATA");
        click(R.id.frg_feedback_btn_submit);
        waitForToast(context().getString(R.string.alert_feedback_send));
        // The feedback was sent with no title, so an empty title is stored. The attachment is
        // fetched from backend.stored by the key saved under "file", so its bytes can be compared
        // with what was picked.
        Json feedback = backend.feedback.get(0);
        assertEquals("", feedback.str("title"));
        assertEquals("Prints are darker than the screen", feedback.str("description"));
        assertEquals("JPEGDATA", new String(backend.stored.get(feedback.str("file")).bytes));
        // Checked last so that the refused submit and the email confirmation are both shown to
        // have stored nothing extra.
        assertEquals(1, backend.feedback.size());
    }

    @Test
    public void aNetworkFailureIsShownAndTheButtonComesBack() {
        signIn();
        click(R.id.drawer_rl_container_drawer_item_feedback);
        type(R.id.frg_feedback_txt_description, "Prints are darker than the screen");
        goOffline();
        click(R.id.frg_feedback_btn_submit);
        waitForToast(context().getString(R.string.error_connection));
        // After the connection error the button shows its send label again and the loader is
        // hidden, so the form can be resent.
        assertEquals(context().getString(R.string.send), text(R.id.frg_feedback_btn_submit));
        assertFalse(shown(page().requireView(), R.id.component_loader_container));
    }

    @Test
    public void contactUsShowsTheCompanyAndOpensItsSocialPages() {
        start();
        click(R.id.drawer_rl_container_drawer_item_contact_us);
        assertTrue(page() instanceof ContactUsFragment);
        // The pattern expects the shown texts to be separated by '|' in screen()'s output. The
        // company name, address, email, phone and site must appear in that order.
        assertTrue(screen().matches(".*Sohrab Print\\|.*12 Ferdowsi St., Tehran\\|.*info@sohrab.example\\|.*021-5550100\\|.*backend.example\\|.*"));
        // The Facebook icon must be hidden. The Instagram icon is clicked, and the started intent
        // must carry the page address as its data URI.
        assertEquals(android.view.View.GONE, activity.findViewById(R.id.frg_contact_us_img_social_facebook).getVisibility());
        click(R.id.frg_contact_us_img_social_instagram);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://sohrabprint", opened.getDataString());
    }
}
