/*
 * Reads a file record that belongs to a factor item from JSON, using fromJson for one object and
 * listFromJson for an array.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.JsonReader;

public class FactorItemFile extends BaseModel {
    public int id;
    public int companyId;
    public int factorItemId;
    public String fileName;
    public String productFilename;

    /**
     * Reads the id, company id, owning item id and the two file names; if any read throws, the
     * result is null.
     */
    public static FactorItemFile fromJson(JSONObject json)
    {
        try
        {
            FactorItemFile x=new FactorItemFile();
            x.id= JsonReader.getInt(json,"id");
            x.companyId=JsonReader.getInt(json,"company_id");
            x.factorItemId=JsonReader.getInt(json,"factor_item_id");
            x.fileName=JsonReader.getString(json,"file_name");
            x.productFilename=JsonReader.getString(json,"product_filename");
            return x;
        }
        catch (Exception ex)
        {
            return null;
        }
    }

    /**
     * Example: an array of three objects whose second one fails in fromJson gives a list of two,
     * in the original order. A null array returns null.
     */
    public static List<FactorItemFile> listFromJson(JSONArray jsonArray)
    {
        try
        {
            List<FactorItemFile> list=new ArrayList<>();
            int count=jsonArray.length();
            for(int i=0;i<count;i++)
            {
                JSONObject json=jsonArray.getJSONObject(i);
                FactorItemFile obj=fromJson(json);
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
