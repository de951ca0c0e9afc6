/*
 * Maps a gallery image linked to a factor item from JSON. listFromJson applies fromJson to each
 * array entry, and FactorItem uses it to fill its galleries list.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.JsonReader;

public class FactorItemGallery extends BaseModel {
    public int id;
    public int factorItemId;
    public int galleryId;
    public int companyId;
    public int productGalleryId;
    public String galleryImagePath;
    public String galleryImageName;
    public String productGalleryName;

    /**
     * Eight keys are copied. If any read throws, null is returned and listFromJson drops that
     * entry.
     */
    public static FactorItemGallery fromJson(JSONObject json)
    {
        try
        {
            FactorItemGallery x=new FactorItemGallery();
            x.id= JsonReader.getInt(json,"id");
            x.factorItemId=JsonReader.getInt(json,"factor_item_id");
            x.galleryId=JsonReader.getInt(json,"gallery_id");
            x.companyId=JsonReader.getInt(json,"company_id");
            x.productGalleryId=JsonReader.getInt(json,"product_gallery_id");
            x.galleryImagePath=JsonReader.getString(json,"gallery_image_path");
            x.galleryImageName=JsonReader.getString(json,"gallery_image_name");
            x.productGalleryName=JsonReader.getString(json,"product_gallery_name");
            return x;
        }
        catch (Exception ex)
        {
            return null;
        }
    }

    /**
     * Returns null, not an empty list, when the array is null or holds a non-object entry;
     * FactorItem then leaves its galleries field null.
     */
    public static List<FactorItemGallery> listFromJson(JSONArray jsonArray)
    {
        try
        {
            List<FactorItemGallery> list=new ArrayList<>();
            int count=jsonArray.length();
            for(int i=0;i<count;i++)
            {
                JSONObject json=jsonArray.getJSONObject(i);
                FactorItemGallery obj=fromJson(json);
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
