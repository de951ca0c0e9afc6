/*
 * Fetches the dynamic price list for one sub-category, builds PriceListItem rows from it, and
 * formats two display strings for each row. fetchProducts posts the request, and its callback
 * parses result.data.items through listFromJson and fromJson. getAttributeNames and
 * getDeliveryText work on an item that has already been parsed. getAttributeNames parses the
 * stored pedigree text on every call, turns its "parent" array into Option objects, and hands them
 * to joinAttributeNames.
 */
package app.model;

import android.content.ContentValues;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.network.ApiClient;
import app.api.ApiUrls;
import app.callback.ResponseCallback;
import app.util.JsonReader;

public class PriceListItem extends BaseModel {

    /**
     * Read from "product_id". categoryId comes separately from "category_id".
     */
    public int productId;
    public int deliveryTime;
    public String name;
    public String sampleLink;
    public String count;
    public String size;
    // raw JSON text; its "parent" entry holds the attribute list
    public String pedigree;
    public int productType;
    public double price;
    public String categoryName;
    public int categoryId;

    /**
     * Entries failing fromJson are dropped. Null means an element was not a JSON object.
     */
    private static List<PriceListItem> listFromJson(JSONArray jsonArray) {
        try {
            List<PriceListItem> result = new ArrayList<PriceListItem>();
            // A null array throws on this line, and the method then returns null. A single bad
            // element is different: fromJson turns it into null and the loop skips it.
            for (int i = 0; i < jsonArray.length(); i++) {
                PriceListItem type = PriceListItem.fromJson(jsonArray.getJSONObject(i));
                if (type != null)
                    result.add(type);
            }
            return result;
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Appends option names from the first attribute whose optionId matches through to the end of
     * the list, each followed by " - ". Example: ids [1,2,3] named A,B,C with chosen id 2 gives "B
     * - C - ". No match, a null list or an empty list gives "".
     */
    private String joinAttributeNames(int chosenOptionId, List<Option> attrs) {
        StringBuilder result = new StringBuilder();
        if(attrs == null || attrs.size() < 1) return "";
        boolean showAll = false;
        for (int i = 0; i < attrs.size(); i ++) {
            Option a = attrs.get(i);
            // Once showAll is set, every later attribute is appended whatever its id.
            if( a.optionId == chosenOptionId || showAll ) {
                result.append(a.optionName);
                result.append(" - ");
                showAll = true;
            }

        }
        return result.toString();
    }

    /**
     * subCatId is sent as "id"; the token is added only when a user is logged in. On success
     * result is the list at result.data.items. A missing level there becomes a failure carrying
     * the exception message.
     */
    public static void fetchProducts(int subCatId, final Context context,
                                     final ResponseCallback callback) {
        ApiClient client = new ApiClient(context);
        String url = ApiUrls.getDynamicPriceUrl;
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {}

            @Override
            public void onResponse(String result) {
                ApiResult apiResult = new ApiResult();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A missing or non-boolean "success" key throws, and the catch reports the
                    // reply as a failure.
                    apiResult.success = jsonObject.getBoolean("success");
                    if (apiResult.success) {
                        apiResult.result = Boolean.TRUE;
                        JSONObject resultObj = jsonObject.getJSONObject("result");
                        JSONObject dataObj = resultObj.getJSONObject("data");
                        // A null from listFromJson is passed on as the result while success stays
                        // true, so callers must check the result for null.
                        apiResult.result = PriceListItem.listFromJson(dataObj.getJSONArray("items"));
                    } else {
                        // Each message string becomes one error, so an empty array gives a failure
                        // with no errors.
                        JSONArray jsonArray = jsonObject.getJSONArray("message");
                        for (int i = 0; i < jsonArray.length(); i++)
                            apiResult.errors.add(jsonArray.getString(i));
                    }
                } catch (Exception e) {
                    apiResult.success = false;
                    apiResult.errors.add(e.getMessage());
                }
                // Called once for each received reply, after either branch or the catch.
                callback.onResult(apiResult);
            }
        };
        ContentValues args = new ContentValues();
        args.put("company_id", Company.getCompanyId(context));
        // Boxed so that ContentValues stores it as an Integer value.
        args.put("id", Integer.valueOf(subCatId));
        if(UserSession.loadCurrentUser(context) != null)
            args.put("token", UserSession.loadCurrentUser(context).token);
        client.post(responseCallback, url, args, false);
    }

    /**
     * count and size are kept as strings, not numbers.
     */
    private static PriceListItem fromJson(JSONObject json) {
        try {
            PriceListItem result = new PriceListItem();
            result.productId = JsonReader.getInt(json, "product_id");
            result.categoryId = JsonReader.getInt(json, "category_id");
            result.name = JsonReader.getString(json, "name");
            // Kept as raw text. getAttributeNames parses it later on each call, so a malformed
            // value only fails there and does not drop the item.
            result.pedigree = JsonReader.getString(json, "pedigree");
            result.deliveryTime = JsonReader.getInt(json, "delivery_time");
            result.sampleLink = JsonReader.getString(json, "sample_link");
            result.categoryName = JsonReader.getString(json, "category_name");
            result.count = JsonReader.getString(json, "count");
            result.size = JsonReader.getString(json, "size");
            result.price = JsonReader.getDouble(json, "price");
            result.productType = JsonReader.getInt(json, "product_type");

            return result;
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Reads the "parent" string inside pedigree as a JSON array of attributes. A JSONException
     * from either parse yields "".
     */
    public String getAttributeNames(int chosenOptionId) {
        try {
            JSONObject pedi = new JSONObject(pedigree);
            return joinAttributeNames(
                    chosenOptionId,
                    Option.fromJsonArray(new JSONArray(JsonReader.getString(pedi, "parent"))));
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * deliveryTime is taken as hours and split into 24-hour days plus the remainder. Example: 50
     * shows days and hours (2 and 2), 48 shows only 2 days, 5 shows only 5 hours. Zero or negative
     * shows "-".
     */
    public String getDeliveryText() {
        if(deliveryTime < 1) return "-";
        int days = deliveryTime / 24;
        int hours = deliveryTime % 24;
        if(days > 0 && hours > 0) {
            // Joins the day count, a fixed label, the hour count and a second fixed label with
            // single spaces. The one-unit branches below use a single label each.
            return String.format("%s %s %s %s", days, "\u0631\u0648\u0632 \u0648", hours, "\u0633\u0627\u0639\u062a \u06a9\u0627\u0631\u06cc");
        } else if (days > 0) {
            return String.format("%s %s", days, "\u0631\u0648\u0632 \u06a9\u0627\u0631\u06cc");
        } else if (hours > 0) {
            return String.format("%s %s", hours, "\u0633\u0627\u0639\u062a \u06a9\u0627\u0631\u06cc");
        }
        return "-";
    }
}
