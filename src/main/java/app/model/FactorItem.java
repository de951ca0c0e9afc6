/*
 * Turns one line of a factor, with product, price, size and status data, from JSON into a
 * FactorItem, along with its nested options and galleries. fromJson reads the flat keys first,
 * then parses the two nested arrays through FactorItemOption and FactorItemGallery. Each nested
 * array is guarded on its own, so a bad one does not lose the item. listFromJson runs fromJson
 * over an array and keeps only the entries it accepts.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.JsonReader;

public class FactorItem extends BaseModel {
    public int id;
    public int companyId;
    public int factorId;
    public int userId;
    public int activeZinkId;
    public String zinkName;
    public int pricePerUnit;
    public int countPerUnit;
    public int productId;
    public int count;
    public int productTypeId;
    public String productName;
    public String description;
    public int itemStatusId;
    public double width;
    public double height;
    public String statusName;
    public String countUnit;
    /**
     * Stays null when the "options" array is missing or fails to parse.
     */
    public List<FactorItemOption> options;
    /**
     * Stays null when "galleries" is missing, or when FactorItemGallery.listFromJson returns null.
     */
    public List<FactorItemGallery> galleries;


    /**
     * Any failure in the flat fields returns null; failures in the nested arrays do not.
     */
    public static FactorItem fromJson(JSONObject json)
    {
        try
        {
            FactorItem x=new FactorItem();
            x.id=JsonReader.getInt(json,"id");
            x.companyId=JsonReader.getInt(json,"company_id");
            x.factorId=JsonReader.getInt(json,"factor_id");
            x.userId=JsonReader.getInt(json,"user_id");
            x.activeZinkId=JsonReader.getInt(json,"active_zink_id");
            x.zinkName=JsonReader.getString(json,"zink_name");
            x.pricePerUnit=JsonReader.getInt(json,"price_per_unit");
            x.countPerUnit=JsonReader.getInt(json,"count_per_unit");
            x.productId=JsonReader.getInt(json,"product_id");
            x.count=JsonReader.getInt(json,"count");
            x.productTypeId=JsonReader.getInt(json,"product_type_id");
            x.productName=JsonReader.getString(json,"product_name");
            x.description=JsonReader.getString(json,"description");
            x.itemStatusId=JsonReader.getInt(json,"item_status_id");
            x.width=JsonReader.getDouble(json,"width");
            x.height=JsonReader.getDouble(json,"height");
            x.statusName=JsonReader.getString(json,"status_name");
            x.countUnit=JsonReader.getString(json,"count_unit");
            // getJSONArray throws when the key is absent or is not an array. The empty catch then
            // leaves options at its default null, and the item is still returned.
            try {
                x.options = FactorItemOption.listFromJson(json.getJSONArray("options"));
            }
            catch (Exception ex)
            {

            }
            // Same pattern for galleries, independent of whether options succeeded.
            try {
                x.galleries = FactorItemGallery.listFromJson(json.getJSONArray("galleries"));
            }
            catch (Exception ex)
            {

            }

            return x;
        }
        catch (Exception ex)
        {
            return null;
        }
    }

    /**
     * An entry that is not a JSON object aborts the loop and returns null, not the items parsed so
     * far.
     */
    public static List<FactorItem> listFromJson(JSONArray jsonArray)
    {
        try
        {
            List<FactorItem> list=new ArrayList<>();
            int count=jsonArray.length();
            for(int i=0;i<count;i++)
            {
                JSONObject json=jsonArray.getJSONObject(i);
                FactorItem obj=fromJson(json);
                if(obj!=null)
                {
                    list.add(obj);
                }
            }
            return list;
        }
        catch (Exception ex)
        {
            return null;
        }

    }
}
