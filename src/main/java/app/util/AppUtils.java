/*
 * Stateless static helpers used by pages and models. They read and write String preferences, show
 * toasts, and toggle a loader view found by id under a root. They also format numbers with US
 * symbols, build URL paths and open addresses in another app. The HTML helpers fit together:
 * buildHtml wraps text in a right-to-left page that expects the asset base URL loadHtml supplies,
 * and setHtmlText and stripHtml both go through formatHtml.
 */
package app.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import app.model.Company;
import es.dmoral.toasty.Toasty;

/**
 * Static helpers of the pages and models: preferences, messages, loaders, formatting and HTML.
 */
public class AppUtils
{
    /**
     * Tag on every debug line written by log.
     */
    private static final String TAG = "chapiroos";

    /**
     * Returns the stored value, or null when the key was never written. type 1 means a String,
     * the only kind stored.
     */
    public static Object getPreference(Context context, String file, String key, int type)
    {
        // Reads through getAll, so the value comes back as whatever type was stored under the key.
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getAll().get(key);
    }

    public static void savePreference(Context context, String file, String key, String value, int type)
    {
        SharedPreferences.Editor editor = context.getSharedPreferences(file, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        // apply writes to disk in the background and returns at once. A read right after still
        // sees the new value in memory.
        editor.apply();
    }

    /**
     * Shown through Toasty, so the look MainActivity configures applies. A null message (an
     * exception without text) shows nothing.
     */
    public static void showMessage(Context context, String message)
    {
        // A null context also returns quietly, for example from a page that has lost its host.
        if (context == null || message == null)
            return;
        Toasty.normal(context, message).show();
    }

    public static void showLoader(View root, int id)
    {
        setVisibility(root, id, View.VISIBLE);
    }

    public static void hideLoader(View root, int id)
    {
        setVisibility(root, id, View.GONE);
    }

    private static void setVisibility(View root, int id, int visibility)
    {
        // A null root, or a layout without that id, is ignored. Pages without a loader can call
        // these without checking.
        View loader = root != null ? root.findViewById(id) : null;
        if (loader != null)
            loader.setVisibility(visibility);
    }

    public static void hideKeyboard(Activity activity)
    {
        if (activity == null)
            return;
        View view = activity.getCurrentFocus();
        // With no focused view, the decor view's window token is used, so the keyboard can still
        // be closed.
        if (view == null)
            view = activity.getWindow().getDecorView();
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null)
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Whole amount with thousands separators, e.g. 1250000 gives "1,250,000". withUnit appends
     * the company's unit name when one is stored.
     */
    public static String formatPrice(Context context, double price, boolean withUnit)
    {
        // US symbols keep ',' and '.' and Latin digits whatever the device locale. The pattern
        // rounds half-even to a whole number, so 1250.5 gives "1,250".
        String text = new DecimalFormat("#,##0", DecimalFormatSymbols.getInstance(Locale.US)).format(price);
        if (withUnit)
        {
            // The stored company info is loaded again on every call that asks for the unit.
            Company company = Company.loadCompanyInfo(context);
            if (company != null && company.settingUnitName != null && !company.settingUnitName.isEmpty())
                text = text + " " + company.settingUnitName;
        }
        return text;
    }

    /**
     * At most two decimals and no trailing zeros, e.g. 21.0 gives "21" and 29.7 gives "29.7".
     */
    public static String formatNumber(double number)
    {
        // Thousands are grouped here too, and rounding is half-even. For example, 1234.567 gives
        // "1,234.57".
        return new DecimalFormat("#,##0.##", DecimalFormatSymbols.getInstance(Locale.US)).format(number);
    }

    /**
     * Turns a stored file path into a URL path with one leading slash, backslashes turned into
     * slashes and every segment percent-encoded.
     */
    public static String normalizePath(String path)
    {
        if (path == null)
            return "";
        // For example, "\files\my logo.png" becomes "/files/my%20logo.png". The '/' is kept
        // because it is passed as an allowed character.
        String normalized = path.replace('\\', '/');
        // Removes every leading slash, so "a", "/a" and "//a" all give "/a".
        while (normalized.startsWith("/"))
            normalized = normalized.substring(1);
        return "/" + Uri.encode(normalized, "/");
    }

    public static float dpToPx(Context context, float dp)
    {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Screen width and height in dp.
     */
    public static float[] getScreenSize(Context context)
    {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // For example, 1080 px at density 3 gives a width of 360.
        return new float[]{metrics.widthPixels / metrics.density, metrics.heightPixels / metrics.density};
    }

    public static void openUrl(Context context, String url)
    {
        if (context == null || url == null || url.trim().isEmpty())
            return;
        String address = url.trim();
        if (!address.contains("://"))
            address = "http://" + address;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(address));
        // An activity started from a non-activity context needs a new task, or startActivity
        // throws.
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try
        {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e)
        {
            // When no app can open the address, the failure is only logged and the user sees
            // nothing.
            log("no app opens " + address);
        }
    }

    public static int generateViewId()
    {
        return View.generateViewId();
    }

    public static String getAppVersion(Context context)
    {
        try
        {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Returns "" instead of null when the package has no version name, and also when the
            // lookup throws.
            return info.versionName != null ? info.versionName : "";
        } catch (Exception e)
        {
            return "";
        }
    }

    public static void log(String message)
    {
        // String.valueOf turns a null message into the text "null" before it reaches Log.d.
        Log.d(TAG, String.valueOf(message));
    }

    /**
     * Shows html with clickable links; root-relative src and href point at masterDomain.
     */
    public static void setHtmlText(TextView textView, String html, String masterDomain, Context context)
    {
        String text = html != null ? html : "";
        if (masterDomain != null && !masterDomain.isEmpty())
            text = text.replaceAll("(src|href)=([\"'])/(?!/)", "$1=$2http://" + masterDomain + "/");
        textView.setText(formatHtml(context, text));
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static CharSequence formatHtml(Context context, String html)
    {
        String text = html != null ? html : "";
        // The flagged overload exists from API 24 (N). Older systems use the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
        return Html.fromHtml(text);
    }

    /**
     * The plain text of html, trimmed.
     */
    public static String stripHtml(String html)
    {
        // formatHtml reads no context, so null is passed. toString on the styled text drops the
        // tags.
        return formatHtml(null, html).toString().trim();
    }

    /**
     * A right-to-left page around text cut to maxLength characters.
     */
    public static String buildHtml(String text, int maxLength)
    {
        String body = text != null ? text : "";
        // The cut counts characters. For example, maxLength 10 on a 12-character text keeps 10
        // characters and adds "…".
        if (body.length() > maxLength)
            body = body.substring(0, maxLength) + "…";
        return "<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<style>@font-face{font-family:IRANSans;src:url('file:///android_asset/IRANSansMobile.ttf')}"
                + "body{direction:rtl;text-align:justify;font-family:IRANSans;margin:0}img{max-width:100%;height:auto}</style>"
                + "</head><body>" + body + "</body></html>";
    }

    /**
     * Does nothing once the page has lost its activity.
     */
    public static void loadHtml(String html, WebView webView, Activity activity)
    {
        if (activity == null || webView == null)
            return;
        // The asset base URL lets relative paths in the page resolve into the app's assets. UTF-8
        // matches the meta charset that buildHtml writes.
        webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", null);
    }

    public static void setLabelText(TextView label, String text, Context context)
    {
        label.setText(text);
    }

    /**
     * Replays the list's layout animation on its next layout.
     */
    public static void startLayoutAnimation(RecyclerView recyclerView)
    {
        // Only schedules the animation. It plays when the list next lays out, for example after
        // its adapter data changes.
        recyclerView.scheduleLayoutAnimation();
    }

    public static void scrollToTop(RecyclerView recyclerView)
    {
        recyclerView.scrollToPosition(0);
    }
}
