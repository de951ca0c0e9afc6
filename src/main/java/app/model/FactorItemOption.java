/*
 * Parses the options attached to an order item from JSON and allows them to be cloned.
 * listFromJson walks an array and calls fromJson for each element. fromJson reads every field
 * through JsonReader and yields null on any failure, which listFromJson then skips.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.JsonReader;

/**
 * Implementing Cloneable is what lets clone below call super.clone without Object.clone throwing
 * CloneNotSupportedException.
 */
public class FactorItemOption extends BaseModel implements Cloneable {
    public int id;
    public int factorItemId;
    public int productOptionPriceId;
    public int companyId;
    public double price;
    public String optionName;
    public String optionGroupName;
    public int optionGroupType;
    public String value;

    /**
     * Any failed field read makes this return null instead of a partial option.
     */
    public static FactorItemOption fromJson(JSONObject obj) {
        try {
            FactorItemOption o = new FactorItemOption();
            o.id = JsonReader.getInt(obj, "id");
            o.factorItemId = JsonReader.getInt(obj, "factor_item_id");
            o.productOptionPriceId = JsonReader.getInt(obj, "product_option_price_id");
            o.companyId = JsonReader.getInt(obj, "company_id");
            // price is the only field read as a double. All the other numeric fields are ints.
            o.price = JsonReader.getDouble(obj, "price");
            o.optionName = JsonReader.getString(obj, "option_name");
            o.optionGroupName = JsonReader.getString(obj, "option_group_name");
            o.optionGroupType = JsonReader.getInt(obj, "option_group_type");
            o.value = JsonReader.getString(obj, "value");
            return o;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Entries that fail to parse are skipped. Unlike ContentItem.listFromJson, a failure reading
     * the array returns null, not an empty list, so callers must null-check.
     */
    public static List<FactorItemOption> listFromJson(JSONArray arr) {
        try {
            List<FactorItemOption> list = new ArrayList<>();
            int len = arr.length();
            for (int i = 0; i < len; i++) {
                FactorItemOption f = FactorItemOption.fromJson(arr.getJSONObject(i));
                if (f != null)
                    list.add(f);
            }
            return list;
        } catch (Exception ex) {
        }
        // Reached only when the try block throws, for example on a null array or an element that
        // is not a JSON object.
        return null;
    }


    /**
     * A shallow copy. The fields declared here are primitives and Strings, so the clone shares no
     * mutable state through them.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
