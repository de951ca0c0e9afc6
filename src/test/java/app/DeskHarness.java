package app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;

import server.Json;

/** Signed-in pages of issue 13: sign-up and sign-in, file picks, typing and toasts. */
public abstract class DeskHarness extends ShopHarness {

    /** A new user "sara" (signed up through the stand-in), signed in through the app's login. */
    protected Json signIn() {
        Json user = signUp("sara", "secret1");
        startSignedIn("sara", "secret1");
        return user;
    }

    /** Answers the gallery the page opened with a content Uri of these bytes. */
    protected void pick(String name, String content) {
        Uri uri = Uri.parse("content://com.example.files/picked/" + name);
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(content.getBytes()));
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
    }

    protected void type(int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Clicks a view of the page itself (the chooser ids exist in the activity too). */
    protected void clickInPage(int id) {
        page().requireView().findViewById(id).performClick();
        idle();
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected void waitForToast(String text) {
        waitFor(() -> ShadowToast.showedToast(text));
    }
}
