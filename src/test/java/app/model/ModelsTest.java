/*
 * Calls model code directly, outside any page, and checks four things. Parcelled copies of price
 * options and attachments must keep the fields that later calculations read. Banners from several
 * pages must merge into one list. Bank and department loads must still report back when nobody is
 * signed in.
 */
package app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import app.ShopHarness;

/** Model calls that no page reaches with this input: called as the pages call them. */
public class ModelsTest extends ShopHarness {

    /**
     * Copies a parcelable through a real Parcel: write, rewind so the creator reads from the first
     * byte rather than the end, rebuild, then recycle the parcel.
     */
    private static <T> T parcelled(Parcelable item, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        item.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        T copy = creator.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    @Test
    public void parcelledOptionsAndAttachmentsKeepWhatPricesAndOwnersNeed() throws Exception {
        ProductOptionPrice option = ProductOptionPrice.fromJson(new JSONObject("{\"price\":100,\"balance\":1,"
                + "\"option_group_has_count\":true,\"count_prices\":[{\"count\":3,\"price\":250}]}"));
        // With quantity 3 the count tier for 3 (price 250) applies. The copy must keep the
        // quantity and the group flag for both price calculations to agree.
        option.setQuantity(3);
        ProductOptionPrice copy = parcelled(option, ProductOptionPrice.CREATOR);
        assertEquals(3, copy.getQuantity());
        assertTrue(copy.groupHasCount);
        assertEquals(option.calculatePrice(1000, 1, 3, 1), copy.calculatePrice(1000, 1, 3, 1), 0);

        Attachment attachment = Attachment.fromJson(new JSONObject("{\"id\":7,\"sizes\":[{\"id\":1}]}"), 2);
        Attachment attachmentCopy = parcelled(attachment, Attachment.CREATOR);
        // The owner type 2 given to fromJson reaches each size as its position, and both values
        // must survive the parcel.
        assertEquals(2, attachmentCopy.ownerType);
        assertEquals(2, attachmentCopy.sizes.get(0).position);
    }

    @Test
    public void bannersOfEveryPageAreKept() throws Exception {
        // Two pages keyed "1" and "2" hold one banner each, so a merged list has 2 entries;
        // keeping only one page would give 1.
        JSONObject json = new JSONObject().put("banners", new JSONObject()
                .put("1", new JSONObject().put("banners", new JSONArray("[{\"id\":1}]")))
                .put("2", new JSONObject().put("banners", new JSONArray("[{\"id\":2}]"))));
        assertEquals(2, BannerProduct.fromJson(json).banners.size());
    }

    @Test
    public void withNoUserBanksAndDepartmentsStillAnswer() {
        start();
        ApiResult[] banks = new ApiResult[1], departments = new ApiResult[1];
        BankModule.fetchBankModules(activity, callback(banks));
        Category.loadDepartments(activity, callback(departments));
        // Both callbacks must fire, each reporting failure, instead of never answering when there
        // is no user.
        waitFor(() -> banks[0] != null && departments[0] != null);
        assertFalse(banks[0].success);
        assertFalse(departments[0].success);
    }
}
