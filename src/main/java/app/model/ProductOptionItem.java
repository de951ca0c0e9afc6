/*
 * Holds one priced option attached to a product, together with the data of its option group.
 * fromJson reads all of it from a single JSON object. Each field is copied from a matching
 * snake_case key, and no list parser exists for this class.
 */
package app.model;

import org.json.JSONObject;

import app.util.JsonReader;

public class ProductOptionItem extends BaseModel {
    public int id;
    public int productOptionId;
    public int productId;
    public double price;
    public int countRelated;
    private int discountRelated;
    public int productTypeId;
    public int priceType;
    public int status;
    public int balance;
    public int order;
    public int optionOrder;
    public int optionGroupTypeId;
    public int sourceId;
    public int lp;
    public int useType;
    public int preDefinedValue;
    public int optionalCountPrice;
    public String optionName;
    public String optionLp;
    public String optionKey;
    public String optionDescription;
    public String optionGroupName;
    /**
     * Kept as a String, while optionGroupTypeId is an int read from a different key.
     */
    public String optionGroupType;
    public boolean optionGroupRequire;
    public int optionGroupUseType;
    public int optionGroupId;
    public String optionGroupKey;
    /**
     * optionGroupSpecial is an int, whereas optionGroupRequire and optionGroupHidden are booleans.
     */
    public int optionGroupSpecial;
    public String optionGroupDescription;
    public boolean optionGroupHidden;

    /**
     * If any of the reads throws, the whole item is dropped and null is returned; no field has its
     * own fallback.
     */
    public static ProductOptionItem fromJson(JSONObject json)
    {
        try
        {
            ProductOptionItem p=new ProductOptionItem();
            p.id= JsonReader.getInt(json,"id");
            p.productOptionId= JsonReader.getInt(json,"product_option_id");
            p.productId= JsonReader.getInt(json,"product_id");
            // price is the only field read as a double; every other numeric key is read as an int.
            p.price= JsonReader.getDouble(json,"price");
            p.countRelated= JsonReader.getInt(json,"count_related");
            p.productTypeId= JsonReader.getInt(json,"product_type_id");
            p.priceType= JsonReader.getInt(json,"price_type");
            p.discountRelated= JsonReader.getInt(json,"discount_related");
            p.id= JsonReader.getInt(json,"id");
            p.status= JsonReader.getInt(json,"status");
            p.balance= JsonReader.getInt(json,"balance");
            // order and option_order are distinct keys and fill separate fields.
            p.order= JsonReader.getInt(json,"order");
            p.optionOrder= JsonReader.getInt(json,"option_order");
            p.optionGroupTypeId= JsonReader.getInt(json,"option_group_type_id");
            p.sourceId= JsonReader.getInt(json,"source_id");
            // lp is read as an int from "lp", while optionLp below is a String read from
            // "option_lp".
            p.lp= JsonReader.getInt(json,"lp");
            p.useType= JsonReader.getInt(json,"use_type");
            p.preDefinedValue= JsonReader.getInt(json,"pre_defined_value");
            p.optionalCountPrice= JsonReader.getInt(json,"optional_count_price");
            p.optionName= JsonReader.getString(json,"option_name");
            p.optionLp= JsonReader.getString(json,"option_lp");
            p.optionKey= JsonReader.getString(json,"option_key");
            p.optionDescription= JsonReader.getString(json,"option_description");
            p.optionGroupName= JsonReader.getString(json,"option_group_name");
            p.optionGroupType= JsonReader.getString(json,"option_group_type");
            p.optionGroupRequire= JsonReader.getBoolean(json,"option_group_require");
            p.optionGroupUseType= JsonReader.getInt(json,"option_group_use_type");
            p.optionGroupId= JsonReader.getInt(json,"option_group_id");
            p.optionGroupKey= JsonReader.getString(json,"option_group_key");
            p.optionGroupSpecial= JsonReader.getInt(json,"option_group_special");
            p.optionGroupDescription= JsonReader.getString(json,"option_group_description");
            p.optionGroupHidden= JsonReader.getBoolean(json,"option_group_hidden");

            return p;
        }
        catch (Exception ex)
        {
            return null;
        }
    }

}
