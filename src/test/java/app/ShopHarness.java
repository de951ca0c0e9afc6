package app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chapSohrabi.R;
import com.chapiroos.app.chapiroos.view.activity.ActivityMain;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import app.callback.ResponseCallback;
import app.fragment.CategoryFragment;
import app.fragment.HomeFragment;
import app.model.Address;
import app.model.ApiResult;
import app.model.AskPrice;
import app.model.Company;
import app.model.Product;
import app.model.Ticket;
import app.model.Transaction;
import app.model.UserOrder;
import app.model.UserSession;
import server.Backend;
import server.Json;

/**
 * The host's part of every app test: the backend stand-in behind the JVM proxy, Picasso's provider
 * (Robolectric does not create manifest providers), ActivityMain, and waiting for the answers that
 * ApiClient hands to the main looper; and what the tests share: users, typing, clicks by text, spinners,
 * file picks, toasts and dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopHarness {

    protected Backend backend;
    /**
     * Set by start and startSignedIn; helpers that use activity need one of them called first.
     */
    protected ActivityController<ActivityMain> controller;
    protected ActivityMain activity;

    @Before
    public void startBackend() {
        backend = Backend.startAsProxy();
        Robolectric.setupContentProvider(PicassoProvider.class);
        // The app's static caches outlive one test in Robolectric's reused sandbox.
        UserOrder.cached = false;
        Transaction.transactionsLoaded = false;
        AskPrice.cacheLoaded = false;
        Ticket.ticketsLoaded = false;
        HomeFragment.sliders = null;
        HomeFragment.shortcuts = null;
        HomeFragment.homeInfo = null;
        HomeFragment.categories = null;
        CategoryFragment.cachedCategories = null;
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** The network fails from here on: the stand-in stops and requests find its port closed. */
    protected void goOffline() {
        backend.stop();
        backend.useAsProxy();
    }

    /** The application context. */
    protected Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Picks the seed's company as ActivitySearchCompany does, then starts ActivityMain. */
    protected ActivityMain start() {
        // A one-slot array lets the callback hand its result out of the anonymous class; null
        // means no answer yet.
        final ApiResult[] answer = new ApiResult[1];
        Company.fetchCompany(backend.company.i("id"), context(), callback(answer));
        waitFor(() -> answer[0] != null);
        // setup drives the activity through create, start and resume, so its first requests are
        // already in flight when settle is called.
        controller = Robolectric.buildActivity(ActivityMain.class).setup();
        activity = controller.get();
        settle();
        return activity;
    }

    /** Signs a seed-less user in through the app's own login call, then starts ActivityMain. */
    protected ActivityMain startSignedIn(String username, String password) {
        final ApiResult[] answer = new ApiResult[1];
        Company.fetchCompany(backend.company.i("id"), context(), callback(answer));
        waitFor(() -> answer[0] != null);
        // Cleared so the next wait sees the login answer and not the company answer still held in
        // the slot.
        answer[0] = null;
        UserSession.login(username, password, context(), callback(answer));
        waitFor(() -> answer[0] != null);
        // The assertion message carries the server's errors, so a failed login says why.
        assertTrue("login: " + answer[0].errors, answer[0].success);
        controller = Robolectric.buildActivity(ActivityMain.class).setup();
        activity = controller.get();
        settle();
        return activity;
    }

    /** A callback that keeps the result in into[0]. */
    protected static ResponseCallback callback(final ApiResult[] into) {
        return new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {
                into[0] = result;
            }

            @Override
            public void onResponse(String response) {
            }
        };
    }

    /** Runs what is due on the main looper. */
    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until no ApiClient request is in flight and its answers have reached the page. */
    protected void settle() {
        // A worker blocked reading its socket still reports RUNNABLE, so in-flight requests count;
        // idle pool threads sit in WAITING and do not.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getName().equals("ApiClient") && t.getState() == Thread.State.RUNNABLE));
        // Idling after the wait delivers the answers those threads posted to the main looper.
        idle();
    }

    /** Runs the main looper until the condition holds (answers come from ApiClient's threads). */
    protected void waitFor(BooleanSupplier condition) {
        // A ten-second deadline; every pass idles before checking, so answers posted meanwhile are
        // run before the condition is read.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // On time-out the failure shows the current screen text, which usually tells which
            // page the app is stuck on.
            assertTrue("timed out; screen: " + screen(), System.currentTimeMillis() < end);
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the screen shows this text. */
    protected void waitForText(String text) {
        waitFor(() -> screen().contains(text));
    }

    /** The texts of the shown views, joined by '|'. */
    protected String screen() {
        // With no activity started the result is "", so waits on screen text simply time out.
        StringBuilder out = new StringBuilder();
        if (activity != null) {
            collect(activity.getWindow().getDecorView(), out);
        }
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // An invisible or gone group hides its whole subtree, even children marked VISIBLE.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped; a screen showing "Login" and an empty field yields "Login|".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The page shown in the activity's container. */
    protected Fragment page() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.activity_main_frg_container);
    }

    /** Clicks the view of this id. */
    protected void click(int id) {
        View view = activity.findViewById(id);
        assertTrue("no view " + id, view != null);
        // performClick runs the listener at once; the idle that follows runs whatever it posted.
        view.performClick();
        idle();
    }

    /** The string of this resource id. */
    protected String string(int id) {
        return context().getString(id);
    }

    /** The text of the TextView of this id. */
    protected String text(int id) {
        // The cast fails if the view is missing or is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Whether the view of this id is on the screen and visible. */
    protected boolean shown(int id) {
        return shown(activity.getWindow().getDecorView(), id);
    }

    /** Whether root holds a visible view of this id. */
    protected static boolean shown(View root, int id) {
        View view = root == null ? null : root.findViewById(id);
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    /** Types the text into the field of this id. */
    protected void type(int id, String text) {
        View view = activity.findViewById(id);
        // setText fires no key or focus events, so checks that run when a field loses focus need
        // leave as well.
        assertTrue("no field " + id, view instanceof TextView);
        ((TextView) view).setText(text);
        idle();
    }

    /** The user moves on from the field: its focus-loss check runs. */
    protected void leave(int id) {
        View view = activity.findViewById(id);
        // The field must have a focus listener; the call goes straight to that listener instead of
        // moving focus.
        view.getOnFocusChangeListener().onFocusChange(view, false);
        idle();
    }

    /** Clicks a view of the page itself (the chooser ids exist in the activity too). */
    protected void clickInPage(int id) {
        // Searching from the page's own root reaches its view even when the activity holds an
        // earlier view with the same id.
        page().requireView().findViewById(id).performClick();
        idle();
    }

    /** The first shown TextView holding exactly this text, or null. */
    protected static TextView findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        // Depth-first and exact: "Pay" does not match "Pay now", and the first match in tree order
        // wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** Clicks the view (or its nearest clickable parent) whose text is the given text. */
    protected static boolean clickText(View root, String text) {
        // Climbs from the matched text toward the root, because the listener often sits on the row
        // around a label; false if the text is missing or nothing above it is clickable.
        for (View v = findText(root, text); v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null)
            if (v instanceof CompoundButton || v.hasOnClickListeners()) {
                v.performClick();
                return true;
            }
        return false;
    }

    /** Clicks the shown view with this text on the screen. */
    protected void clickText(String text) {
        assertTrue("no " + text + " in " + screen(), clickText(activity.getWindow().getDecorView(), text));
        idle();
    }

    /** Lays the list out and returns its row at this position. */
    protected View row(RecyclerView list, int position) {
        // Exact 1080 by 4000 pixel specs force a layout; rows placed below 4000 pixels are not
        // laid out and come back null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** Picks this position of the spinner as a user's tap does. */
    protected void select(Spinner spinner, int position) {
        assertTrue("no choice " + position, spinner.getAdapter() != null && spinner.getAdapter().getCount() > position);
        // Robolectric's spinner would tell the listener at once and again at the next layout; a tap tells it once.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        try {
            spinner.setSelection(position);
            idle();
        } finally {
            // Cleared in finally, so every other spinner call, and a failing one here, keeps
            // Robolectric's default behaviour.
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
    }

    /** Waits until the spinner offers this many choices (a spinner keeps its old count when its adapter is dropped). */
    protected void waitForChoices(int spinnerId, int count) {
        waitFor(() -> {
            Spinner spinner = activity.findViewById(spinnerId);
            // Re-reads the spinner on every pass, since the page may replace the view or its
            // adapter while loading.
            return spinner.getAdapter() != null && spinner.getAdapter().getCount() == count;
        });
    }

    /** A content Uri whose stream holds these bytes, as a file picker hands it back. */
    protected Uri file(String name, String content) {
        Uri uri = Uri.parse("content://picked.files/" + name);
        // ISO_8859_1 maps each char from 0 to 255 to one byte, so the string gives the stream byte
        // for byte.
        byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
        shadowOf(context().getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(bytes));
        return uri;
    }

    /** Answers the file chooser the page opened with a picked file of these bytes. */
    protected void pick(String name, String content) {
        // The first idle lets the page finish starting its chooser;
        // getNextStartedActivityForResult then takes that intent, and receiveResult answers it
        // with RESULT_OK and the Uri as data.
        idle();
        Uri uri = file(name, content);
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("no chooser opened", chooser);
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
    }

    /** Chooses the gallery on the activity's image chooser (pages may hold their own chooser). */
    protected void chooseFromActivityGallery() {
        // outside skips the page's subtree, so a chooser the page holds with the same id is never
        // picked; the result must exist and be visible.
        View chooser = outside(activity.getWindow().getDecorView(), page().requireView(), R.id.imageChooser);
        assertTrue("the chooser is shown", chooser.getVisibility() == View.VISIBLE);
        chooser.findViewById(R.id.chooseFromGallery).performClick();
        idle();
    }

    private static View outside(View view, View page, int id) {
        // Returning null at the page's root prunes that whole branch; the search goes on in its
        // siblings.
        if (view == page) return null;
        if (view.getId() == id) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = outside(((ViewGroup) view).getChildAt(i), page, id);
                if (found != null) return found;
            }
        return null;
    }

    /** The shown dialog with this tag, searched in the activity and its pages. */
    protected DialogFragment dialog(String tag) {
        return find(activity.getSupportFragmentManager(), tag);
    }

    private static DialogFragment find(FragmentManager manager, String tag) {
        Fragment found = manager.findFragmentByTag(tag);
        if (found instanceof DialogFragment) return (DialogFragment) found;
        for (Fragment child : manager.getFragments()) {
            // Only added fragments are entered, and the search goes depth-first through each one's
            // child manager.
            DialogFragment inner = child.isAdded() ? find(child.getChildFragmentManager(), tag) : null;
            if (inner != null) return inner;
        }
        return null;
    }

    /** The text of the latest toast ("null" when none). */
    protected String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /** Waits until a toast with this text has been shown. */
    protected void waitForToast(String text) {
        // showedToast looks at every toast shown so far, not only the latest, so a later toast
        // does not hide an earlier match.
        waitFor(() -> ShadowToast.showedToast(text));
    }

    /** Seed product 103 (cut sticker, width x height cm) added to the cart; returns the order id. */
    protected int addSticker(int count) {
        final ApiResult[] answer = new ApiResult[1];
        Product.fetchProduct(103, activity, callback(answer));
        waitFor(() -> answer[0] != null);
        // The product is read from the first answer before the slot is cleared for the cart call.
        Product product = (Product) answer[0].result;
        answer[0] = null;
        // Orders count copies of a 10 by 10 sticker; the answer's order is read for its orderId2.
        UserOrder.addToCart(product, "Sticker", "", false, count, 10, 10, activity, callback(answer));
        waitFor(() -> answer[0] != null);
        assertTrue("add to cart: " + answer[0].errors, answer[0].success);
        return ((UserOrder) answer[0].result).orderId2;
    }

    /** An address in Tehran through the app's own address call; returns its id. */
    protected int addAddress(String text) {
        final ApiResult[] answer = new ApiResult[1];
        Address.submitAddress(activity, "Ali", "02155501000", 1, 11, text, callback(answer));
        waitFor(() -> answer[0] != null);
        assertTrue("address: " + answer[0].errors, answer[0].success);
        return backend.addresses.get(backend.addresses.size() - 1).i("id");
    }

    /** A user registered and activated through the stand-in's endpoints; sign in with startSignedIn(username, password). */
    protected Json signUp(String username, String password) {
        return signUp(username, password, null, null);
    }

    /** The same with this mobile (null: one made from the username) and e-mail (null: none); the code read from the stand-in. */
    protected Json signUp(String username, String password, String mobile, String email) {
        // A missing mobile is made from the username's hash reduced to seven digits and
        // zero-padded after 0912: a hash of 123 gives 09120000123, the same for every run.
        String phone = mobile != null ? mobile : String.format("0912%07d", Math.abs(username.hashCode()) % 10000000);
        // The form is joined without encoding, so values with & or = would break it.
        post("/api/register/register", "company_id=" + backend.company.i("id") + "&name=" + username + "&username=" + username
                + "&mobile=" + phone + "&password=" + password + (email != null ? "&email=" + email : ""));
        post("/api/register/activate-mobile", "mobile=" + phone + "&code=" + backend.code(phone));
        return backend.user(username);
    }

    /** A new user "sara" (password secret1) signed up, then signed in through the app's login; returns it. */
    protected Json signIn() {
        Json user = signUp("sara", "secret1");
        startSignedIn("sara", "secret1");
        return user;
    }

    /** Posts a form (values URL-safe) straight to the stand-in, asserts success and returns the answer. */
    protected Json post(String path, String form) {
        try {
            HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + backend.port() + path)
                    .openConnection(Proxy.NO_PROXY);
            // Writing a body with doOutput set makes this a POST.
            http.setDoOutput(true);
            http.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
            String answer = new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            // The check matches the exact start of the JSON text, so only a compact success answer
            // passes.
            assertTrue(path + ": " + answer, answer.startsWith("{\"success\":true"));
            return (Json) Json.parse(answer);
        } catch (IOException e) {
            // Connection errors, and error statuses that make getInputStream throw, fail the test
            // as AssertionError.
            throw new AssertionError(e);
        }
    }
}
