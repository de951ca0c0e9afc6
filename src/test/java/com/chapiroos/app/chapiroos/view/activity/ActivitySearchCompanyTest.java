/*
 * Covers choosing a company. With no stored company, the main activity finishes at once and starts
 * the company search, which is built here from that intent. State and city spinners load from the
 * backend, a search fills the list, and picking a row stores the company id and info, after which
 * a new main activity shows the home page. The second test drops the company from the drawer and
 * expects the search again.
 */
package com.chapiroos.app.chapiroos.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chapSohrabi.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import app.ShopHarness;
import app.holder.CompanyHolder;
import app.model.Company;
import app.model.SpinnerItem;

public class ActivitySearchCompanyTest extends ShopHarness {

    @Test
    public void withoutCompanyTheStartSearchesAndThePickOpensTheHomePage() {
        ActivityMain first = Robolectric.buildActivity(ActivityMain.class).setup().get();
        assertTrue(first.isFinishing());
        Activity search = Robolectric.buildActivity(ActivitySearchCompany.class, next(first)).setup().get();
        Spinner state = search.findViewById(R.id.activity_search_company_sp_state);
        Spinner city = search.findViewById(R.id.activity_search_company_sp_city);
        RecyclerView list = search.findViewById(R.id.activity_search_company_rv_companies);
        // The state spinner loads asynchronously; three entries mark it as filled.
        waitFor(() -> state.getCount() == 3);

        select(state, "Isfahan");
        waitFor(() -> city.getCount() == 2);
        search.findViewById(R.id.activity_search_company_btn_search).performClick();
        // Isfahan has two city entries and no matching company, so the search ends with the
        // no_item toast and an empty list.
        waitFor(() -> search.getString(R.string.no_item).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, list.getAdapter().getItemCount());

        select(state, "Tehran");
        waitFor(() -> city.getCount() == 3);
        select(city, "Tehran");
        ((TextView) search.findViewById(R.id.activity_search_company_txt_name)).setText("sohrab");
        search.findViewById(R.id.activity_search_company_btn_search).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        CompanyHolder row = (CompanyHolder) list.findViewHolderForAdapterPosition(0);
        assertEquals("Sohrab Print", row.nameText.getText().toString());
        assertEquals("Tehran , Tehran", row.locationText.getText().toString());

        // Selecting the row finishes the search and stores id "7" and the company info, which the
        // next main activity uses to show home.
        row.selectView.performClick();
        waitFor(search::isFinishing);
        assertEquals("7", Company.getCompanyId(context()));
        assertEquals("Sohrab Print", Company.loadCompanyInfo(context()).settingName);
        // The new main activity is built from the intent the search started and is kept in
        // activity, the field the harness waits read from.
        activity = Robolectric.buildActivity(ActivityMain.class, next(search)).setup().get();
        waitForText("Business cards");
    }

    @Test
    public void changeCompanyFromTheDrawerDropsItAndOpensTheSearch() {
        start();
        click(R.id.activity_main_toolbar_img_menu);
        click(R.id.drawer_rl_container_drawer_item_change_company);
        assertTrue(activity.isFinishing());
        // Changing company leaves the stored id as "0" and hands control to the search activity.
        assertEquals("0", Company.getCompanyId(context()));
        assertEquals(ActivitySearchCompany.class.getName(), next(activity).getComponent().getClassName());
    }

    /**
     * Takes the next started intent off the shadow's queue, so each call consumes it and a second
     * call sees the next intent or null.
     */
    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Picks the first item whose SpinnerItem name equals the given text exactly, using the
     * harness's index-based select; throws AssertionError naming the text when none matches.
     */
    private void select(Spinner spinner, String name) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (((SpinnerItem) spinner.getItemAtPosition(i)).name.equals(name)) {
                select(spinner, i);
                return;
            }
        }
        throw new AssertionError(name);
    }
}
