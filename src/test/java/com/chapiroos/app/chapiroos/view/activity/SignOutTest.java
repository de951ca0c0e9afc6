/*
 * Checks both ways a session ends. Logout from the drawer removes the backend session, clears the
 * stored user and starts the company search. When the backend forgets the session, the next page
 * request is refused: the app shows the session-expired toast, opens the login page, clears the
 * stored user and shows the drawer's login item again.
 */
package com.chapiroos.app.chapiroos.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.chapSohrabi.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import app.ShopHarness;
import app.fragment.LoginFragment;
import app.model.UserSession;

public class SignOutTest extends ShopHarness {

    @Test
    public void logoutFromTheDrawerEndsTheSessionAndReturnsToTheCompanySearch() {
        signUp("sara", "secret1", "09121234567", "sara@mail.example");
        startSignedIn("sara", "secret1");
        click(R.id.drawer_rl_container_drawer_item_logout);
        waitFor(() -> backend.sessions.isEmpty());
        assertNull(UserSession.loadCurrentUser(activity));
        assertEquals(ActivitySearchCompany.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRefusedTokenOnAPageLeadsToTheLoginPage() {
        signUp("sara", "secret1", "09121234567", "sara@mail.example");
        startSignedIn("sara", "secret1");
        // With the backend's sessions cleared, the app still holds a token that the server no
        // longer accepts.
        backend.sessions.clear();
        click(R.id.drawer_rl_container_drawer_item_dashboard);
        waitFor(() -> page() instanceof LoginFragment);
        assertTrue(ShadowToast.showedToast(string(R.string.alert_session_expired)));
        assertNull(UserSession.loadCurrentUser(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.drawer_rl_container_drawer_item_login).getVisibility());
    }
}
