/*
 * Describes a product size with its dimensions, price and price coefficient, read from server
 * JSON; the coefficient stays 1 when the JSON does not send it. listFromJson collects the sizes
 * that parse and skips any that fail.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.JsonReader;

public class ProductSize extends BaseModel
{

    public int id;
    public int companyId;
    public int productTypeId;
    public int productId;
    public double width;
    public double height;
    public double price;
    public String name;
    public double latLength;
    public double latWidth;
    /**
     * Defaults to 1 and keeps that value whenever the JSON has no price_coefficient key.
     */
    public double priceCoefficient = 1;


    public ProductSize()
    {
    }


    /**
     * Width, height and the lat values are taken as sent, with no scaling. If any read throws, the
     * method returns null instead of a size.
     */
    public static ProductSize fromJson(JSONObject o)
    {
        try
        {
            ProductSize size = new ProductSize();
            size.id = JsonReader.getInt(o, "id");
            size.companyId = JsonReader.getInt(o, "company_id");
            size.productTypeId = JsonReader.getInt(o, "product_type_id");
            size.productId = JsonReader.getInt(o, "product_id");
            size.width = JsonReader.getDouble(o, "width");
            size.height = JsonReader.getDouble(o, "height");
            size.price = JsonReader.getDouble(o, "price");
            size.name = JsonReader.getString(o, "name");
            size.latLength = JsonReader.getDouble(o, "lat_length");
            size.latWidth = JsonReader.getDouble(o, "lat_width");
            // The has check keeps the default of 1 instead of reading a key that is absent.
            if (o.has("price_coefficient"))
            {
                size.priceCoefficient = JsonReader.getDouble(o, "price_coefficient");
            }

            return size;
        } catch (Exception ignored)
        {
        }
        return null;
    }


    /**
     * Null entries from fromJson are skipped. A failure reading the array itself returns null
     * rather than a partial list.
     */
    public static List<ProductSize> listFromJson(JSONArray array)
    {
        try
        {
            List<ProductSize> list = new ArrayList<>();

            int count = array.length();
            for (int i = 0; i < count; i++)
            {
                ProductSize size = fromJson(array.getJSONObject(i));
                if (size == null)
                {
                    continue;
                }
                list.add(size);
            }

            return list;
        } catch (Exception ignored)
        {
        }
        return null;
    }
}
