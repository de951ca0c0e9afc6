/*
 * Maps order item JSON, including an optional nested list of PriceTier entries, into OrderItem
 * objects. fromJson reads one object and gives null on any failure; listFromJson applies it to
 * each element and drops the nulls, so callers must handle both a null list and a list shorter
 * than the input array.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.JsonReader;

public class OrderItem extends BaseModel {

    public int id;
    public int companyId;
    public int productId;
    public int count;
    public double price;
    public int productTypeId;
    public int groupTypeId;
    public String sourceId;
    public int countType;

    public int minCount;
    public List<PriceTier> prices;

    /**
     * Any exception while reading a field, including a bad nested "prices" array, makes the whole
     * item null.
     */
    public static OrderItem fromJson(JSONObject json) {
        try {
            OrderItem result = new OrderItem();
            result.id = JsonReader.getInt(json, "id");
            result.companyId = JsonReader.getInt(json, "company_id");
            result.productId = JsonReader.getInt(json, "product_id");
            result.count = JsonReader.getInt(json, "count");
            result.price = JsonReader.getDouble(json, "price");
            result.productTypeId = JsonReader.getInt(json, "product_type_id");
            result.groupTypeId = JsonReader.getInt(json, "group_type_id");
            result.sourceId = JsonReader.getString(json, "source_id");
            result.countType = JsonReader.getInt(json, "count_type");
            result.minCount = JsonReader.getInt(json, "min_count");
            // prices stays null when the key is absent; when present but unreadable,
            // PriceTier.listFromJson returns null, or getJSONArray throws and the item is dropped.
            if(json.has("prices")) result.prices = PriceTier.listFromJson(json.getJSONArray("prices"));

            return result;
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Skips items that fromJson rejects; a non-object element or a null array makes the entire
     * result null.
     */
    public static List<OrderItem> listFromJson(JSONArray jsonArray) {
        try {
            List<OrderItem> result = new ArrayList<OrderItem>();
            for(int i = 0 ; i < jsonArray.length(); i++) {
                OrderItem t = OrderItem.fromJson(jsonArray.getJSONObject(i));
                if(t != null)
                    result.add(t);
            }
            return result;
        } catch (Exception ignored) {
        }
        return null;
    }
}
