/*
 * Tests the home page's section list and the content pages it leads to: static pages, articles,
 * news and templates. clickRow is shared by all tests. It finds a row by its exact title and
 * clicks either the row or a view inside it, so every row layout it is used on must contain
 * titleText.
 */
package content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chapSohrabi.R;

import org.junit.Test;

import app.ShopHarness;

public class ContentPagesTest extends ShopHarness {

    /** Clicks the view of this id (0: the row itself) in the row titled text, scrolling it into view. */
    private void clickRow(int listId, int viewId, String text) {
        RecyclerView list = activity.findViewById(listId);
        // Scrolls to each position and idles so that its holder gets bound; positions with no
        // bound holder are skipped. The click is followed by idle() so the resulting navigation
        // has run before the caller checks the page.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            idle();
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
            if (row != null && ((TextView) row.itemView.findViewById(R.id.titleText)).getText().toString().equals(text)) {
                (viewId == 0 ? row.itemView : row.itemView.findViewById(viewId)).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private int homeRows() {
        return ((RecyclerView) activity.findViewById(R.id.frg_main_rv_static_pages)).getAdapter().getItemCount();
    }

    @Test
    public void homeListsTheCountedSectionsAndStaticPagesAndOpensOne() {
        start();
        waitFor(() -> ((RecyclerView) activity.findViewById(R.id.frg_main_rv_static_pages)).getAdapter() != null);
        assertEquals(5, homeRows());
        clickRow(R.id.frg_main_rv_static_pages, R.id.titleText, "About us");
        // Clicking the "About us" title makes the home list grow from 5 rows to 6 before "Rules"
        // is opened.
        assertEquals(6, homeRows());
        clickRow(R.id.frg_main_rv_static_pages, R.id.titleText, "Rules");
        waitForText("Files must be CMYK.");
        assertTrue(page() instanceof StaticPageFragment);
    }

    @Test
    public void articlesAndNewsListTheirItemsAndOpenThem() {
        start();
        clickRow(R.id.frg_main_rv_static_pages, R.id.titleText, context().getString(R.string.articles));
        assertTrue(page() instanceof ArticlePageFragment);
        clickRow(R.id.frg_content_list_recycle, 0, "RGB or CMYK");
        waitForText("Print uses CMYK.");
        assertTrue(page() instanceof StaticPageFragment);

        // Two back presses go from the article page to the article list and then home. idle() lets
        // the fragment transactions finish before the home list is searched.
        activity.onBackPressed();
        activity.onBackPressed();
        idle();
        clickRow(R.id.frg_main_rv_static_pages, R.id.titleText, context().getString(R.string.news));
        assertTrue(page() instanceof NewsPageFragment);
        waitForText("New UV printer");
        assertTrue(screen().contains("Now printing on wood.") && screen().contains("1405/03/05"));
    }

    @Test
    public void templatesOpenTheirFileAndTheirPageByIdAndAnUnknownPageIsRefused() {
        start();
        clickRow(R.id.frg_main_rv_static_pages, R.id.titleText, context().getString(R.string.templates));
        assertTrue(page() instanceof TemplatePageFragment);
        // The template's select button opens its file as an activity with the file's upload
        // address. Clicking the row itself opens the template's page, shown by its title.
        clickRow(R.id.frg_content_list_recycle, R.id.selectButton, "Card template 9x5");
        assertEquals("http://backend.example/uploads/t1.zip", shadowOf(activity).getNextStartedActivity().getDataString());
        clickRow(R.id.frg_content_list_recycle, 0, "Card template 9x5");
        waitFor(() -> ((TextView) activity.findViewById(R.id.frg_static_page_txt_title)).getText().toString().equals("Card template 9x5"));

        // Id 99 has no seeded page, so asking for it ends in the "Page not found" toast.
        activity.showStaticPage(99);
        waitForToast("Page not found");
    }
}
