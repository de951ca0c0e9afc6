/*
 * Holds the server's description of one uploaded file, which Product.setFileUploadResult attaches
 * to a product file to mark that file as supplied.
 */
package app.model;

import org.json.JSONObject;

import app.util.JsonReader;

public class UploadedFile extends BaseModel {


    public int name; //آیدی عکس
    public String type; //نوع فایل image/jpeg
    public String tempName; //مسیر
    public int error;
    public double size;
    public String fileName; //اسم سمت سایت
    public String realFileName; //اسم عکس
    public String extension;//پسوند
    public String path;
    public int fileId;
    public int optionId;
    public int count;

    public static UploadedFile fromJson(JSONObject result) {
        // If any read throws, this returns null. count is read only when the key is present, so
        // otherwise it keeps the int default of 0.
        try {
            UploadedFile item = new UploadedFile();
            item.name = JsonReader.getInt(result, "name");
            item.type = JsonReader.getString(result, "type");
            item.tempName = JsonReader.getString(result, "tempName");
            item.error = JsonReader.getInt(result, "error");
            item.size = JsonReader.getDouble(result, "size");
            item.fileName = JsonReader.getString(result, "fileName");
            item.realFileName = JsonReader.getString(result, "realFileName");
            item.extension = JsonReader.getString(result, "extension");
            item.path = JsonReader.getString(result, "path");
            item.fileId = JsonReader.getInt(result, "file_id");
            item.optionId = JsonReader.getInt(result, "option_id");
            if (result.has("count"))
                item.count = JsonReader.getInt(result, "count");

            return item;
        } catch (Exception ex) {
            return null;
        }
    }




}
