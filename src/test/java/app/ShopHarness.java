package app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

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

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import app.callback.ResponseCallback;
import app.fragment.CategoryFragment;
import app.fragment.HomeFragment;
import app.model.ApiResult;
import app.model.AskPrice;
import app.model.Company;
import app.model.Ticket;
import app.model.Transaction;
import app.model.UserOrder;
import app.model.UserSession;
import server.Backend;
import server.Json;

/**
 * The host's part of every app test: the backend stand-in behind the JVM proxy, Picasso's provider
 * (Robolectric does not create manifest providers), ActivityMain, and waiting for the answers that
 * ApiClient hands to the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopHarness {

    protected Backend backend;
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

    protected Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Picks the seed's company as ActivitySearchCompany does, then starts ActivityMain. */
    protected ActivityMain start() {
        final ApiResult[] answer = new ApiResult[1];
        Company.fetchCompany(backend.company.i("id"), context(), callback(answer));
        waitFor(() -> answer[0] != null);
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
        answer[0] = null;
        UserSession.login(username, password, context(), callback(answer));
        waitFor(() -> answer[0] != null);
        assertTrue("login: " + answer[0].errors, answer[0].success);
        controller = Robolectric.buildActivity(ActivityMain.class).setup();
        activity = controller.get();
        settle();
        return activity;
    }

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

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until no ApiClient request is in flight and its answers have reached the page. */
    protected void settle() {
        waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getName().equals("ApiClient") && t.getState() == Thread.State.RUNNABLE));
        idle();
    }

    /** Runs the main looper until the condition holds (answers come from ApiClient's threads). */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out; screen: " + screen(), System.currentTimeMillis() < end);
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected void waitForText(String text) {
        waitFor(() -> screen().contains(text));
    }

    /** The texts of the shown views, joined by '|'. */
    protected String screen() {
        StringBuilder out = new StringBuilder();
        if (activity != null) {
            collect(activity.getWindow().getDecorView(), out);
        }
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    protected Fragment page() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.activity_main_frg_container);
    }

    protected void click(int id) {
        View view = activity.findViewById(id);
        assertTrue("no view " + id, view != null);
        view.performClick();
        idle();
    }

    /**
     * Registers a user through the stand-in's own register and activate-mobile endpoints (the
     * activation code read from its state); sign in with startSignedIn(username, password).
     */
    protected Json signUp(String username, String password) {
        String mobile = String.format("0912%07d", Math.abs(username.hashCode()) % 10000000);
        post("/api/register/register", "company_id=" + backend.company.i("id") + "&name=" + username
                + "&username=" + username + "&mobile=" + mobile + "&password=" + password);
        post("/api/register/activate-mobile", "mobile=" + mobile + "&code=" + backend.code(mobile));
        return backend.user(username);
    }

    /** Posts a form (values URL-safe) straight to the stand-in, asserts success and returns the answer. */
    protected Json post(String path, String form) {
        try {
            HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + backend.port() + path)
                    .openConnection(Proxy.NO_PROXY);
            http.setDoOutput(true);
            http.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
            String answer = new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(path + ": " + answer, answer.startsWith("{\"success\":true"));
            return (Json) Json.parse(answer);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
