package com.chapiroos.app.chapiroos.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.chapSohrabi.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import app.ShopHarness;
import app.fragment.HomeFragment;
import app.fragment.LoginFragment;
import app.model.UserSession;

public class ActivityMainTest extends ShopHarness {

    @Test
    public void startShowsTheHomePageFromTheSeed() {
        start();
        waitForText("Business cards");
        assertTrue(page() instanceof HomeFragment);
        System.out.println("SCREEN: " + screen());
    }

    @Test
    public void refusedTokenDropsTheUserAndShowsTheLogin() {
        signUp("sara", "secret1");
        startSignedIn("sara", "secret1");
        backend.sessions.clear();
        click(R.id.activity_main_toolbar_img_menu);
        click(R.id.drawer_rl_container_drawer_item_order_list);
        waitFor(() -> page() instanceof LoginFragment);
        assertFalse(UserSession.isLoggedIn(context()));
        assertEquals(activity.getString(R.string.alert_session_expired), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.drawer_rl_container_drawer_item_login).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.drawer_rl_container_drawer_item_logout).getVisibility());
    }
}
