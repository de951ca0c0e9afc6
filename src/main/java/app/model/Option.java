/*
 * Turns a JSON array of id and name pairs into Option objects whose text form is the name.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.JsonReader;

public class Option extends BaseModel {

    public int optionId;
    public String optionName;

    public Option () {}

    /**
     * Elements whose fromJson fails are left out. A non-object element aborts the loop and the
     * method returns null.
     */
    public static List<Option> fromJsonArray (JSONArray json) {
        try {
            List<Option> options = new ArrayList<>();
            int size = json.length();
            Option option;
            for (int i = 0; i < size; i ++) {
                option = Option.fromJson(json.getJSONObject(i));
                if (option != null)
                    options.add(option);
            }
            return options;

        } catch(Exception ignored) {return null;}
    }

    private static Option fromJson (JSONObject json) {
        try {
            Option option = new Option ();
            option.optionId = JsonReader.getInt(json, "id");
            option.optionName = JsonReader.getString(json, "name");
            return option;
        } catch (Exception e) {return null;}
    }

    /**
     * Returning optionName lets any code that renders the object as text show the name. A missing
     * name gives null.
     */
    @Override
    public String toString () {
        return optionName;
    }
}
