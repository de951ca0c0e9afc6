/*
 * Maps price tier JSON into PriceTier objects, used by OrderItem for its "prices" array. fromJson
 * yields null on any read failure and listFromJson drops those nulls.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.JsonReader;

public class PriceTier extends BaseModel {

    public int id;
    public int countId;
    public int count;
    public double price;

    public static PriceTier fromJson(JSONObject json) {
        try {
            PriceTier result = new PriceTier();
            result.id = JsonReader.getInt(json, "id");
            result.countId = JsonReader.getInt(json, "count_id");
            result.count = JsonReader.getInt(json, "count");
            result.price = JsonReader.getDouble(json, "price");

            return result;
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * An input of four tiers with one unmappable gives three; a non-object element or null array
     * returns null instead of a list.
     */
    public static List<PriceTier> listFromJson(JSONArray jsonArray) {
        try {
            List<PriceTier> result = new ArrayList<PriceTier>();
            for(int i = 0 ; i < jsonArray.length(); i++) {
                PriceTier t = PriceTier.fromJson(jsonArray.getJSONObject(i));
                if(t != null)
                    result.add(t);
            }
            return result;
        } catch (Exception ignored) {
        }
        return null;
    }
}
