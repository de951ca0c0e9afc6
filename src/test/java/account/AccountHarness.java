package account;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.robolectric.shadows.ShadowToast;

import app.ShopHarness;
import app.model.ApiResult;
import app.model.UserSession;
import server.Json;

/** What the account tests share: typing into a field, leaving it, waiting for a message, a new active user. */
public abstract class AccountHarness extends ShopHarness {

    protected void type(int id, String text) {
        View view = activity.findViewById(id);
        assertTrue("no field " + id, view instanceof TextView);
        ((TextView) view).setText(text);
    }

    /** The user moves on from the field: its focus-loss check runs. */
    protected void leave(int id) {
        View view = activity.findViewById(id);
        view.getOnFocusChangeListener().onFocusChange(view, false);
        idle();
    }

    protected void waitForToast(String text) {
        waitFor(() -> ShadowToast.showedToast(text));
    }

    protected String string(int id) {
        return context().getString(id);
    }

    /** A user (e-mail username@mail.example) registered and activated through the app's own account calls (the code read from the stand-in). */
    protected Json signUp(String username, String password, String mobile) {
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("name", username);
        values.put("username", username);
        values.put("mobile", mobile);
        values.put("email", username + "@mail.example");
        values.put("password", password);
        final ApiResult[] answer = new ApiResult[1];
        app.model.Company.fetchCompany(backend.company.i("id"), context(), callback(answer));
        waitFor(() -> answer[0] != null);
        answer[0] = null;
        UserSession.submitValues(values, context(), callback(answer));
        waitFor(() -> answer[0] != null);
        assertTrue("register: " + answer[0].errors, answer[0].success);
        answer[0] = null;
        UserSession.verifyCode(mobile, backend.code(mobile), context(), callback(answer));
        waitFor(() -> answer[0] != null);
        assertTrue("activate: " + answer[0].errors, answer[0].success);
        return backend.user(username);
    }
}
