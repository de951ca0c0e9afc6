/*
 * Maps a file record tied to a factor, with the factor's id, code and title, from JSON; fromJson
 * reads one object and listFromJson applies it to each entry of an array.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.JsonReader;

public class FactorFile {
    public int factorId;
    public String factorCode;
    public String fileName;
    public String productFilename;
    public String factorTitle;

    /**
     * Returns null rather than a partial object if any of the five reads throws.
     */
    public static FactorFile fromJson(JSONObject json) {
        try {
            FactorFile f = new FactorFile();
            f.factorId = JsonReader.getInt(json, "factor_id");
            f.factorCode = JsonReader.getString(json, "factor_code");
            f.fileName = JsonReader.getString(json, "file_name");
            f.productFilename = JsonReader.getString(json, "product_filename");
            f.factorTitle = JsonReader.getString(json, "factor_title");
            return f;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Entries that fromJson rejects are left out, so the list may be shorter than the array. A
     * non-object entry or a null array returns null for the whole list.
     */
    public static List<FactorFile> listFromJson(JSONArray jsonArray) {
        try {
            List<FactorFile> list = new ArrayList<>();
            int count = jsonArray.length();
            for (int i = 0; i < count; i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                FactorFile f = fromJson(obj);
                if (f != null) {
                    list.add(f);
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
