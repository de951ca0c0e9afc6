/*
 * Describes a product's banner option, with its size, prices and group data, parsed from JSON.
 * fromJson maps one object and listFromJson maps a whole array. Unlike the other models here, the
 * list parser falls back to an empty list on failure.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.JsonReader;

public class ProductBanner extends BaseModel {
    public int id;
    public int productId;
    /**
     * Filled from "product_banner_group_id", not from a "banner_group_id" key.
     */
    public int bannerGroupId;
    public int bannerId;
    public double printPrice;
    public double uselessPrice;
    public String label;
    public double width;
    public double height;
    public double totalPrice;
    /**
     * Read from the JSON key "private", which is a reserved word in Java and so cannot be used as
     * the field name.
     */
    public boolean isPrivate;
    public String bannerTitle;
    public double bannerWidth;
    /**
     * bannerGroupType and bannerGroupRelationId also come from keys with the product_banner_group
     * prefix.
     */
    public int bannerGroupType;
    public int bannerGroupRelationId;


    /**
     * Any throwing read returns null for the whole banner.
     */
    public static ProductBanner fromJson(JSONObject json)
    {
        try
        {
            ProductBanner b=new ProductBanner();
            b.id= JsonReader.getInt(json,"id");
            b.productId= JsonReader.getInt(json,"product_id");
            b.bannerGroupId= JsonReader.getInt(json,"product_banner_group_id");
            b.bannerId= JsonReader.getInt(json,"banner_id");
            b.printPrice= JsonReader.getDouble(json,"print_price");
            b.uselessPrice= JsonReader.getDouble(json,"useless_price");
            b.label= JsonReader.getString(json,"label");
            b.width= JsonReader.getDouble(json,"width");
            b.height= JsonReader.getDouble(json,"height");
            b.totalPrice= JsonReader.getDouble(json,"total_price");
            b.isPrivate= JsonReader.getBoolean(json,"private");
            b.bannerTitle= JsonReader.getString(json,"banner_title");
            b.bannerWidth= JsonReader.getDouble(json,"banner_width");
            b.bannerGroupType= JsonReader.getInt(json,"product_banner_group_type");
            b.bannerGroupRelationId= JsonReader.getInt(json,"product_banner_group_relation_id");
            return b;
        }
        catch (Exception ex)
        {
            return null;
        }
    }

    public static List<ProductBanner> listFromJson(JSONArray jsonArray)
    {
        try {
            List<ProductBanner> productBanners = new ArrayList<>();
            int count = jsonArray.length();
            for (int i = 0; i < count; i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                ProductBanner productBanner = fromJson(obj);
                if (productBanner != null) {
                    productBanners.add(productBanner);
                }
            }
            return productBanners;
        }
        catch (Exception ex)
        {
            // Failure returns an empty list instead of null, so a caller never gets null here. The
            // banners parsed before the failing entry are dropped too.
            return new ArrayList<>();
        }
    }
}
