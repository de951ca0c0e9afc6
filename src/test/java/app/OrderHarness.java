package app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.chapSohrabi.R;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import server.Json;

/** Catalog and ordering tests: a signed-in shopper, clicks by text, file picks and dialogs. */
public abstract class OrderHarness extends ShopHarness {

    protected void signIn() {
        backend.users.add(Json.of("user_id", 900, "username", "shopper", "name", "Shopper", "mobile", "09120000001",
                "email", "s@example.com", "role_id", 2, "_password", "secret1", "_partner", false, "_active", true,
                "_email_confirmed", true, "_credit", 0, "_credit_line", 0));
        startSignedIn("shopper", "secret1");
    }

    /** The first shown TextView holding exactly this text, or null. */
    protected static TextView findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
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
        for (View v = findText(root, text); v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null)
            if (v instanceof CompoundButton || v.hasOnClickListeners()) {
                v.performClick();
                return true;
            }
        return false;
    }

    protected void clickText(String text) {
        assertTrue("no " + text + " in " + screen(), clickText(activity.getWindow().getDecorView(), text));
        idle();
    }

    /** Selects as a tap does: Robolectric's spinner would tell the listener at once and again at the next layout. */
    protected void select(Spinner spinner, int position) {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        try {
            spinner.setSelection(position);
            idle();
        } finally {
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
    }

    protected void setText(int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
        idle();
    }

    /** Answers the file chooser the page opened with a picked content Uri holding these bytes. */
    protected void pickFile(String name, String content) {
        idle();
        Uri uri = Uri.parse("content://picked.files/" + name);
        byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
        shadowOf(context().getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(bytes));
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("no chooser opened", chooser);
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
    }

    /** Chooses the gallery on the activity's image chooser (pages may hold their own chooser). */
    protected void chooseFromActivityGallery() {
        View chooser = outside(activity.getWindow().getDecorView(), page().requireView(), R.id.imageChooser);
        assertTrue("the chooser is shown", chooser.getVisibility() == View.VISIBLE);
        chooser.findViewById(R.id.chooseFromGallery).performClick();
        idle();
    }

    private static View outside(View view, View page, int id) {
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
            DialogFragment inner = child.isAdded() ? find(child.getChildFragmentManager(), tag) : null;
            if (inner != null) return inner;
        }
        return null;
    }

    protected String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }
}
