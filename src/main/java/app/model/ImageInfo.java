/*
 * Describes an image parsed from JSON; its fields are private and only fromJson sets them, so
 * callers can read them through the getters but not change them.
 */
package app.model;

import app.util.JsonReader;
import org.json.JSONObject;

public class ImageInfo {
    private String target;
    private boolean jpg;
    private double width;
    private double height;

    public static ImageInfo fromJson(JSONObject obj) {

        try {
            ImageInfo img = new ImageInfo();
            img.target = JsonReader.getString(obj, "target");
            img.jpg = JsonReader.getBoolean(obj, "jpg");
            // dimensions is optional. A failure inside it keeps target and jpg and leaves width
            // and height at 0, or sets only width.
            if (obj.has("dimensions")) {
                try {
                    JSONObject dim = obj.getJSONObject("dimensions");
                    // Stored sizes are the JSON numbers divided by 100; for example, a width of
                    // 250 becomes 2.5.
                    img.width = JsonReader.getDouble(dim, "width") / 100.0;
                    img.height = JsonReader.getDouble(dim, "height") / 100.0;
                } catch (Exception ex) {

                }
            }
            return img;
        } catch (Exception ex) {

        }
        return null;
    }

    public double getHeight() {
        return height;
    }

    public String getTarget() {
        return target;
    }

    public double getWidth() {
        return width;
    }

    public boolean isJpg() {
        return jpg;
    }
}
