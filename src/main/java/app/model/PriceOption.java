/*
 * Holds one priced option of a product, parsed from JSON, and is Serializable so it can go through
 * Java serialization.
 */
package app.model;

import app.util.JsonReader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PriceOption implements java.io.Serializable {
    public int id;
    public int optionPriceId;
    public int productId;
    public int count;
    public double price;
    /**
     * Read from the "cof" key, not "coefficient".
     */
    public float coefficient;

    /**
     * Private, so parseList is its only caller; any exception gives null.
     */
    private static PriceOption parseOption(JSONObject v) {
        try {
            PriceOption priceOption = new PriceOption();
            priceOption.id = JsonReader.getInt(v, "id");
            priceOption.optionPriceId = JsonReader.getInt(v, "option_price_id");
            priceOption.productId = JsonReader.getInt(v, "product_id");
            priceOption.count = JsonReader.getInt(v, "count");
            priceOption.price = JsonReader.getDouble(v, "price");
            priceOption.coefficient = JsonReader.getFloat(v, "cof");
            return priceOption;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Skips options that parse to null; an element that is not a JSON object makes the whole list
     * null.
     */
    public static List<PriceOption> parseList(JSONArray array) {
        try {
            List<PriceOption> priceOptions = new ArrayList<>();
            for (int i = 0, l = array.length(); i < l; i++) {
                PriceOption priceOption = PriceOption.parseOption(array.getJSONObject(i));
                if (priceOption != null) priceOptions.add(priceOption);
            }
            return priceOptions;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the price field as parsed, with no use of count or coefficient.
     */
    public double getPrice() {
        return price;
    }
}
