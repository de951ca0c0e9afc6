/*
 * Tests the login dialog shown over the main activity, with a listener that captures the result in
 * heard. showDialog starts the activity and shows the dialog under the tag dialog_login. submit
 * fills the two fields, clicks submit and idles the main looper. A successful sign-in must report
 * success, store a session, close the dialog and show the dashboard drawer item; a failed one must
 * leave the dialog open.
 */
package app.dialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.chapSohrabi.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import app.ShopHarness;
import app.model.ApiResult;
import app.model.UserSession;

public class LoginFragmentTest extends ShopHarness {

    private LoginFragment dialog;
    /**
     * One slot filled by the login listener; null means the listener has not been called yet.
     */
    private final ApiResult[] heard = new ApiResult[1];

    /** Shows the dialog as the order pages do when a signed-out user submits an order. */
    private void showDialog() {
        start();
        dialog = new LoginFragment();
        dialog.setLoginListener(callback(heard));
        dialog.show(activity.getSupportFragmentManager(), "dialog_login");
        idle();
    }

    private void submit(String username, String password) {
        View view = dialog.getView();
        ((TextView) view.findViewById(R.id.dialog_login_username)).setText(username);
        ((TextView) view.findViewById(R.id.dialog_login_password)).setText(password);
        view.findViewById(R.id.dialog_login_submit).performClick();
        idle();
    }

    @Test
    public void signingInThroughTheDialogTellsTheOrderPageAndCloses() {
        signUp("sara", "secret1", "09121234567", "sara@mail.example");
        showDialog();
        submit("sara", "secret1");
        waitFor(() -> heard[0] != null);
        assertTrue(heard[0].success);
        assertTrue(UserSession.isLoggedIn(activity));
        waitFor(() -> !dialog.isAdded());
        assertTrue(activity.findViewById(R.id.drawer_rl_container_drawer_item_dashboard).getVisibility() == View.VISIBLE);
    }

    @Test
    public void emptyUsernameSendsNothingAndAWrongPasswordKeepsTheDialogOpen() {
        signUp("sara", "secret1", "09121234567", "sara@mail.example");
        showDialog();
        // An empty username is refused before any request is made, so the listener is never
        // called.
        submit("", "secret1");
        assertTrue(ShadowToast.showedToast(string(R.string.error_no_username)));
        assertTrue(heard[0] == null);
        // A wrong password does reach the listener, with success false. The backend's message is
        // toasted and the dialog stays added.
        submit("sara", "wrong1");
        waitFor(() -> heard[0] != null);
        assertFalse(heard[0].success);
        assertTrue(ShadowToast.showedToast("Username or password is wrong"));
        assertTrue(dialog.isAdded());
        assertFalse(UserSession.isLoggedIn(activity));
    }
}
