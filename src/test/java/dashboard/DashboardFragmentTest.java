/*
 * Seeds four orders for the new user with statuses 5, 5, 4 and 2, then opens the dashboard and
 * checks the counts per status. Two orders with status 5 give "Ready to send|2|", and the other
 * two statuses count one each. Moving the pager to page 1 lists "Order 2" but not "Order 4".
 */
package dashboard;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.viewpager.widget.ViewPager;

import com.chapSohrabi.R;

import org.junit.Test;

import app.ShopHarness;
import server.Json;

public class DashboardFragmentTest extends ShopHarness {

    @Test
    public void theDrawerOpensTheDashboardWithTheOrderCountPerStatus() {
        Json user = signUp("sara", "secret1", "09121234567", "sara@mail.example");
        // Ids count from the list size plus one, so the four seeded orders get ids 1 to 4.
        for (int status : new int[]{5, 5, 4, 2})
            backend.orders.add(Json.of("id", backend.orders.size() + 1, "user_id", user.i("user_id"), "item_status_id", status,
                    "title", "Order " + status));
        startSignedIn("sara", "secret1");
        click(R.id.drawer_rl_container_drawer_item_dashboard);
        assertTrue(page() instanceof DashboardFragment);
        waitForText("Ready to send|2|");
        assertTrue(screen().contains("Delivered|1|"));
        assertTrue(screen().contains("Printing|1|"));
        ((ViewPager) activity.findViewById(R.id.frg_dashboard_pager)).setCurrentItem(1);
        waitForText("Order 2");
        assertFalse(screen().contains("Order 4"));
    }
}
