/*
 * Turns cart-item JSON into CartItem objects. parseList parses the text into an array,
 * parseJsonArray walks that array, and fromJson reads each object, including the nested factor
 * through UserOrder.fromJson and, for non-special factors, the product. Every level returns null
 * instead of throwing, so callers must check for null at each level.
 */
package app.model;

import app.util.JsonReader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CartItem extends BaseModel {

    public int itemId;
    public int factorId;
    /**
     * Read from the nested "factor" object. Its isSpecial flag decides whether product is read at
     * all.
     */
    public UserOrder factor;
    public Product product; // on none special mode

    public CartItem () {}

    public static List<CartItem> parseJsonArray (JSONArray jsonArray) {
        List<CartItem> list;

        try {
            list = new ArrayList<>();
            CartItem item;
            int size = jsonArray.length();
            // The list keeps the array's order, less any items that fromJson returned null for.
            for (int i = 0; i < size; i ++) {
                // Items that fail to parse are skipped, but a non-object element throws and the
                // whole list becomes null.
                item = CartItem.fromJson (jsonArray.getJSONObject(i));
                if (item != null) list.add(item);
            }

            return list;

        } catch(Exception ignored) {return null;}
    }

    public static CartItem fromJson(JSONObject json) {
        try {
            CartItem item = new CartItem ();
            item.itemId = JsonReader.getInt(json, "id");
            item.factorId = JsonReader.getInt(json, "factorId");

            item.factor = UserOrder.fromJson (json.getJSONObject("factor"));
            // Product is read only for a parsed, non-special factor; otherwise it stays null. A
            // missing "factor", or a missing "product" on a non-special factor, makes
            // getJSONObject throw, so the whole item becomes null.
            if (item.factor != null && ! item.factor.isSpecial)
                item.product = Product.fromJson (json.getJSONObject("product"));

            return item;

        } catch(Exception ignored) {return null;}
    }

    /**
     * Returns null when jsonText is not a JSON array. It also returns null when parseJsonArray
     * returns null, so null covers both bad text and a bad element.
     */
    public static List<CartItem> parseList (String jsonText) {
        try {
            JSONArray jsonArray = new JSONArray (jsonText);
            return parseJsonArray (jsonArray);

        } catch(Exception ignored) {return null;}
    }
}
