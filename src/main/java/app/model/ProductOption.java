/*
 * Represents one selectable product option, with its group and price data, and exposes it through
 * the OptionItem interface of the option group component. Instances come only from listFromJson,
 * because fromJson is private, and each one is filled through its setters. Callers read names, ids
 * and group data through the overridden getters. They store an arbitrary value with setValue and
 * read it back with getValue.
 */
package app.model;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.chapiroos.app.chapiroos.core.component.OptionGroup.OptionItem;

import app.util.JsonReader;

public class ProductOption extends BaseModel implements OptionItem {
    private int optionId;
    private String optionName;
    private int groupId;
    private boolean optionStatus;
    private int productTypeId;
    private String groupName;
    private int groupType;
    private boolean groupRequire;
    private int optionOrder;
    private int optionPriceId;
    private boolean optionPriceStatus;
    private int optionPriceOrder;
    private int optionGroupTypeId;
    /**
     * This field is public and is also reachable through setValue and getValue, so both paths
     * change the same value.
     */
    public Object value;
    private HashMap<String,File> files=new HashMap<>();

    /**
     * Private, so options are built only through listFromJson. Any throwing read returns null, and
     * listFromJson then leaves that option out.
     */
    private static ProductOption fromJson(JSONObject json)
    {
        try
        {
            ProductOption option=new ProductOption();
            option.setOptionId(JsonReader.getInt(json,"option_id"));
            option.setOptionName(JsonReader.getString(json,"option_name"));
            option.setGroupId(JsonReader.getInt(json,"group_id"));
            option.setOptionStatus(JsonReader.getBoolean(json,"option_status"));
            option.setProductTypeId(JsonReader.getInt(json,"product_type_id"));
            option.setGroupName(JsonReader.getString(json,"group_name"));
            option.setGroupType(JsonReader.getInt(json,"group_type"));
            option.setGroupRequire(JsonReader.getBoolean(json,"group_require"));
            option.setOptionOrder(JsonReader.getInt(json,"option_order"));
            option.setOptionPriceId(JsonReader.getInt(json,"option_price_id"));
            option.setOptionPriceStatus(JsonReader.getBoolean(json,"option_price_status"));
            option.setOptionPriceOrder(JsonReader.getInt(json,"option_price_order"));
            option.setOptionGroupTypeId(JsonReader.getInt(json,"option_group_type_id"));
            return option;
        }
        catch (Exception ex)
        {
            return null;
        }
    }

    /**
     * Used by ProductGroup.fromJson. Returns null for a null array or a non-object entry;
     * otherwise returns the accepted options in array order.
     */
    public static List<ProductOption> listFromJson(JSONArray jsonArray)
    {
        try
        {
            List<ProductOption> list=new ArrayList<>();
            int count=jsonArray.length();
            for(int i=0;i<count;i++)
            {
                JSONObject json=jsonArray.getJSONObject(i);
                ProductOption obj=fromJson(json);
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

    /**
     * Reports the group-level required flag, which each option instance holds as its own copy.
     */
    @Override
    public boolean isGroupRequire() {
        return groupRequire;
    }

    public void setGroupRequire(boolean groupRequire) {
        this.groupRequire = groupRequire;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    public void setOptionId(int optionId) {
        this.optionId = optionId;
    }

    public void setOptionGroupTypeId(int optionGroupTypeId) {
        this.optionGroupTypeId = optionGroupTypeId;
    }

    public void setOptionName(String optionName) {
        this.optionName = optionName;
    }

    public void setOptionOrder(int optionOrder) {
        this.optionOrder = optionOrder;
    }

    public void setOptionPriceId(int optionPriceId) {
        this.optionPriceId = optionPriceId;
    }

    public void setOptionPriceOrder(int optionPriceOrder) {
        this.optionPriceOrder = optionPriceOrder;
    }

    public void setOptionPriceStatus(boolean optionPriceStatus) {
        this.optionPriceStatus = optionPriceStatus;
    }

    public void setOptionStatus(boolean optionStatus) {
        this.optionStatus = optionStatus;
    }

    public void setProductTypeId(int productTypeId) {
        this.productTypeId = productTypeId;
    }

    /**
     * Always false for this class.
     */
    @Override
    public boolean isSpecial() {
        return false;
    }

    /**
     * Stores any object without checking its type; getValue returns the same reference.
     */
    @Override
    public void setValue(Object value) {
        this.value = value;
    }

    @Override
    public int getOptionId() {
        return optionId;
    }

    @Override
    public String getGroupName() {
        return groupName;
    }

    @Override
    public int getGroupType() {
        return groupType;
    }

    @Override
    public String getOptionName() {
        return optionName;
    }

    /**
     * Price id read from option_price_id, kept apart from the option id.
     */
    @Override
    public int getOptionPriceId() {
        return optionPriceId;
    }

    @Override
    public int getGroupId() {
        return groupId;
    }

    @Override
    public Object getValue() {
        return value;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
}
