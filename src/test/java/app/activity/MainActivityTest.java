/*
 * Drives the main activity against the test backend through its drawer, toolbar badges, gallery
 * picker and sign-in, checking which page fragment resumes and what the toolbar title reads.
 * openFromDrawer and openEachDrawerPage open the drawer from the toolbar menu before each item
 * click and wait for the new page to be resumed. openEachDrawerPage gathers its items with
 * collectItems, a depth-first walk that skips hidden subtrees. Tests that need an account call
 * signUp first, because startSignedIn and the direct login posts need an existing user.
 */
package app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.chapSohrabi.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ShopHarness;
import server.Backend;

public class MainActivityTest extends ShopHarness {

    @Test
    public void drawerOpensEachPageLoggedOut() {
        start();
        // The expected list follows the order in which collectItems finds clickable drawer views,
        // so reordering the drawer layout changes it. Login appears twice because two clickable
        // drawer views open that page.
        assertEquals(Arrays.asList("LoginFragment=" + string(R.string.login), "HomeFragment=Sohrab Print",
                "LoginFragment=" + string(R.string.login), "RegisterFragment=" + string(R.string.register),
                "CategoryFragment=" + string(R.string.page_title_categories),
                "ProductCategoryFastFragment=" + string(R.string.page_title_categories_fast),
                "PriceListFragment=" + string(R.string.drawer_item_price_list), "AskPriceListFragment=" + string(R.string.ask_price),
                "ContactUsFragment=" + string(R.string.page_title_contact_us)), openEachDrawerPage());
    }

    @Test
    public void drawerOpensEachPageLoggedIn() {
        signUp("sara", "secret1");
        // The account has to exist in the backend before startSignedIn logs in with it; the drawer
        // then shows the username.
        startSignedIn("sara", "secret1");
        assertEquals("sara", text(R.id.drawer_txt_user));
        assertEquals(Arrays.asList("HomeFragment=Sohrab Print", "DashboardFragment=" + string(R.string.drawer_item_dashboard),
                "CategoryFragment=" + string(R.string.page_title_categories),
                "ProductCategoryFastFragment=" + string(R.string.page_title_categories_fast),
                "PriceListFragment=" + string(R.string.drawer_item_price_list), "CartHistoryFragment=" + string(R.string.page_cart_history),
                "OrderListFragment=" + string(R.string.page_title_order_history),
                "BillOrderListFragment=" + string(R.string.print_order_report),
                "SendOrdersFragment=" + string(R.string.drawer_item_send_orders), "AddressListFragment=" + string(R.string.addressListString),
                "FinancialFragment=" + string(R.string.financial_title_string),
                "TransactionListFragment=" + string(R.string.page_title_transactions), "CreditFragment=" + string(R.string.credit),
                "ChargeFragment=" + string(R.string.charge), "AskPriceListFragment=" + string(R.string.ask_price),
                "TicketListFragment=" + string(R.string.page_title_ticket_list), "FeedbackFragment=" + string(R.string.page_title_feedback),
                "ContactUsFragment=" + string(R.string.page_title_contact_us)), openEachDrawerPage());
    }

    @Test
    public void badgesShowTheCartAndUnseenNotificationCounts() {
        signUp("sara", "secret1");
        // Logs in through the API to get a token, so orders and a ticket can be seeded before the
        // activity starts.
        String token = "token=" + post("/api/login", "company_id=7&username=sara&password=secret1").obj("result").str("token");
        // Two submitted orders give two cart entries, so the cart badge expects 2 whatever their
        // counts.
        post("/api/order/submit-order", token + "&product_id=103&count=10&width=10&height=10");
        post("/api/order/submit-order", token + "&product_id=103&count=20&width=10&height=10");
        int ticket = post("/api/user/create-ticket", token + "&title=Hi&content=Help").obj("result").i("id");
        // The backend's answer makes the ticket unseen, which gives the notification badge a count
        // of 1.
        backend.answerTicket(ticket, "Hello");
        startSignedIn("sara", "secret1");
        // The badges are filled in only after the activity's own requests return, so both
        // containers must be shown before their counts are read.
        waitFor(() -> shown(R.id.containerCart) && shown(R.id.activity_main_toolbar_fl_container_notification));
        assertEquals("2", text(R.id.cartItemCount));
        assertEquals("1", text(R.id.activity_main_toolbar_txt_notification_count));
    }

    @Test
    public void galleryPicksReachThePageThatAsked() {
        start();
        // Opens the ask-price create page directly for group 2, without using the drawer.
        activity.showAskPriceCreate(2, "Books");
        waitFor(() -> page() != null && page().isResumed());
        click(R.id.frg_ask_price_create_img_btn_attach);
        assertTrue(shown(R.id.imageChooser));
        assertEquals(string(R.string.lbl_attachment), text(R.id.imageChooserTitle));
        click(R.id.chooseFromGallery);
        assertTrue(!shown(R.id.imageChooser));
        ShadowActivity shadow = shadowOf(activity);
        // The gallery choice starts a chooser; the real picker is the intent wrapped in its
        // EXTRA_INTENT, and it must allow several files.
        Intent request = shadow.getNextStartedActivityForResult().intent;
        Intent picker = request.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertTrue(picker.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        // A cancel is delivered first. The later OK result for the same request must still reach
        // the page, which then lists exactly two files.
        shadow.receiveResult(request, Activity.RESULT_CANCELED, null);
        Intent picked = new Intent();
        // Several picks arrive as ClipData items rather than as a single data Uri, so the page has
        // to read every item.
        picked.setClipData(new ClipData("files", new String[]{"*/*"}, new ClipData.Item(file("design.pdf", "design.pdf"))));
        picked.getClipData().addItem(new ClipData.Item(file("back.png", "back.png")));
        shadow.receiveResult(request, Activity.RESULT_OK, picked);
        idle();
        assertTrue(screen(), screen().contains("design.pdf|") && screen().contains("back.png|"));
        assertEquals(2, ((ViewGroup) activity.findViewById(R.id.frg_ask_price_create_ll_files)).getChildCount());
    }

    @Test
    public void contactUsOpensAfterBackAndFromForgotPassword() {
        start();
        assertEquals("RegisterFragment", openFromDrawer(R.id.drawer_rl_container_drawer_item_register));
        assertEquals("ContactUsFragment", openFromDrawer(R.id.drawer_rl_container_drawer_item_contact_us));
        // Backing out of contact us and then reopening it checks that the drawer still opens a
        // page that was just popped.
        activity.onBackPressed();
        idle();
        assertEquals("ContactUsFragment", openFromDrawer(R.id.drawer_rl_container_drawer_item_contact_us));
        openFromDrawer(R.id.drawer_rl_container_drawer_item_login);
        // Forgot password is reached from inside the login page rather than from the drawer, and
        // contact us must still open from there.
        clickInPage(R.id.forgetPass);
        assertEquals("ForgotPasswordFragment", page().getClass().getSimpleName());
        assertEquals("ContactUsFragment", openFromDrawer(R.id.drawer_rl_container_drawer_item_contact_us));
    }

    @Test
    public void signInAndOrderListsWorkWithoutCompanyInfo() {
        signUp("sara", "secret1");
        String token = "token=" + post("/api/login", "company_id=" + backend.company.i("id") + "&username=sara&password=secret1").obj("result").str("token");
        // Stores an upload so that the order's file path uploads/card.pdf resolves on the backend.
        // The order is then submitted with option 11 and the cart is turned into an order.
        Backend.Upload upload = new Backend.Upload();
        upload.fileName = "card.pdf";
        backend.stored.put("/uploads/card.pdf", upload);
        post("/api/order/submit-order", token + "&product_id=101&count=1&width=9&height=5&files[1]=uploads/card.pdf&options[11]=1");
        post("/api/cart/submit-cart", token);
        start();
        // Removing the cached company info after start makes sign-in and both order lists run
        // without it.
        context().getSharedPreferences("chapiroos_app", Context.MODE_PRIVATE).edit().remove("company_info").commit();
        openFromDrawer(R.id.drawer_rl_container_drawer_item_login);
        type(R.id.frg_login_txt_username, "sara");
        type(R.id.frg_login_txt_password, "secret1");
        click(R.id.frg_login_btn_submit);
        // The drawer's user text changes only once the login response has been handled.
        waitFor(() -> text(R.id.drawer_txt_user).equals("sara"));
        openFromDrawer(R.id.drawer_rl_container_drawer_item_order_list);
        waitForText("Business card");
        openFromDrawer(R.id.drawer_rl_container_drawer_item_bill_order_list);
        waitForText("Business card");
    }

    /**
     * Opens the drawer, clicks the given item, waits for the page to resume and returns that
     * page's simple class name.
     */
    private String openFromDrawer(int item) {
        click(R.id.activity_main_toolbar_img_menu);
        click(item);
        waitFor(() -> page() != null && page().isResumed());
        return page().getClass().getSimpleName();
    }

    /** Clicks every shown drawer item but the two that leave the activity; each gives "Page=title". */
    private List<String> openEachDrawerPage() {
        List<View> items = new ArrayList<>();
        // Items are collected once up front, so views the drawer adds or shows while pages open
        // are never visited.
        collectItems(activity.findViewById(R.id.drawer_sv_container), items);
        List<String> opened = new ArrayList<>();
        for (View item : items) {
            // These two are skipped by id. Any other item that left the activity would break the
            // page() wait below.
            if (item.getId() == R.id.drawer_rl_container_drawer_item_logout
                    || item.getId() == R.id.drawer_rl_container_drawer_item_change_company) {
                continue;
            }
            click(R.id.activity_main_toolbar_img_menu);
            item.performClick();
            // Besides being resumed, the page's own loader must be hidden, so the title is read
            // after the page's data has arrived.
            waitFor(() -> page() != null && page().isResumed() && !shown(page().getView(), R.id.component_loader_container));
            opened.add(page().getClass().getSimpleName() + "=" + text(R.id.activity_main_toolbar_txt_page_title));
        }
        return opened;
    }

    /**
     * Depth-first walk: an invisible view prunes its whole subtree, and a clickable group is added
     * before its children, so the result follows layout order.
     */
    private static void collectItems(View view, List<View> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.hasOnClickListeners()) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectItems(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
