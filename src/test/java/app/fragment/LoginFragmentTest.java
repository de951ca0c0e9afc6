/*
 * Drives the login page opened from the drawer, against an account that signUp seeds on the fake
 * backend. One test checks that a successful login switches the drawer to the signed-in items and
 * name. Another checks that empty fields and a wrong password leave both the stored UserSession
 * and backend.sessions empty. The last checks that rebuilding the drawer pulls the server's
 * current profile into the saved session.
 */
package app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.chapSohrabi.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import app.ShopHarness;
import app.model.UserSession;

public class LoginFragmentTest extends ShopHarness {

    /**
     * Fills both credential fields and submits. The login page must already be open.
     */
    private void login(String username, String password) {
        type(R.id.frg_login_txt_username, username);
        type(R.id.frg_login_txt_password, password);
        click(R.id.frg_login_btn_submit);
    }

    @Test
    public void loginFromTheDrawerSwitchesTheDrawerToTheSignedInItems() {
        signUp("sara", "secret1", "09121234567", "sara@mail.example");
        start();
        assertFalse(shown(R.id.drawer_rl_container_drawer_item_dashboard));
        click(R.id.drawer_rl_container_drawer_item_login);
        assertTrue(page() instanceof LoginFragment);
        login("sara", "secret1");
        waitFor(() -> !(page() instanceof LoginFragment));
        // A successful login leaves the drawer with dashboard and logout shown and login hidden.
        // The saved token must map, in backend.sessions, to the same user record.
        assertTrue(ShadowToast.showedToast(string(R.string.alert_login_done)));
        assertTrue(shown(R.id.drawer_rl_container_drawer_item_dashboard));
        assertTrue(shown(R.id.drawer_rl_container_drawer_item_logout));
        assertFalse(shown(R.id.drawer_rl_container_drawer_item_login));
        assertEquals("sara", ((TextView) activity.findViewById(R.id.drawer_txt_user)).getText().toString());
        assertEquals(backend.user("sara"), backend.sessions.get(UserSession.loadCurrentUser(activity).token));
    }

    @Test
    public void emptyFieldsAndAWrongPasswordAreRefused() {
        signUp("sara", "secret1", "09121234567", "sara@mail.example");
        start();
        click(R.id.drawer_rl_container_drawer_item_login);
        // Both fields are empty on one submit, so both the username and the password toasts are
        // expected.
        click(R.id.frg_login_btn_submit);
        assertTrue(ShadowToast.showedToast(string(R.string.error_no_username)));
        assertTrue(ShadowToast.showedToast(string(R.string.error_no_password)));
        login("sara", "secret2");
        // The server's refusal is shown as its own message. The page stays on login, and no
        // session exists locally or on the backend.
        waitForToast("Username or password is wrong");
        assertTrue(page() instanceof LoginFragment);
        assertFalse(UserSession.isLoggedIn(activity));
        assertTrue(backend.sessions.isEmpty());
    }

    @Test
    public void theSessionIsRefreshedFromTheServerWhenTheDrawerIsBuilt() {
        signUp("sara", "secret1", "09121234567", "sara@mail.example");
        startSignedIn("sara", "secret1");
        // The name is changed on the backend after sign-in. initDrawer must fetch the profile and
        // save the new name, while the stored token is still a live session.
        backend.user("sara").put("name", "Sara Karimi");
        activity.initDrawer();
        waitFor(() -> "Sara Karimi".equals(UserSession.loadCurrentUser(activity).name));
        assertTrue(backend.sessions.containsKey(UserSession.loadCurrentUser(activity).token));
    }
}
