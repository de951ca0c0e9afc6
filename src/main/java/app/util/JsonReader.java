/*
 * Wraps org.json's opt getters with a null check on the object and a fixed default, so parsers
 * read optional fields without try blocks. getBoolean and parseInt add their own loose conversions
 * on top of that.
 */
package app.util;

import org.json.JSONObject;

/**
 * Lenient readers for the server's JSON: a missing or null key gives 0, "" or false, and a
 * number sent as text is still read.
 */
public class JsonReader
{
    public static int getInt(JSONObject json, String key)
    {
        // optInt also converts a numeric string such as "7", and truncates a double such as 7.9 to
        // 7.
        return json != null ? json.optInt(key, 0) : 0;
    }

    public static long getLong(JSONObject json, String key)
    {
        return json != null ? json.optLong(key, 0) : 0;
    }

    public static double getDouble(JSONObject json, String key)
    {
        return json != null ? json.optDouble(key, 0) : 0;
    }

    public static float getFloat(JSONObject json, String key)
    {
        // Narrowed from the double reading, so the same defaults and text conversion apply.
        return (float) getDouble(json, key);
    }

    public static String getString(JSONObject json, String key)
    {
        // isNull is checked first because optString turns a JSON null into the text "null".
        if (json == null || json.isNull(key))
            return "";
        return json.optString(key, "");
    }

    /**
     * true, "true", "1" and any non-zero number read as true.
     */
    public static boolean getBoolean(JSONObject json, String key)
    {
        Object value = json != null ? json.opt(key) : null;
        if (value instanceof Boolean)
            return (Boolean) value;
        if (value instanceof Number)
            return ((Number) value).doubleValue() != 0;
        if (value instanceof String)
            return "true".equalsIgnoreCase((String) value) || "1".equals(value);
        return false;
    }

    /**
     * 0 when text is not a number; "12.0" gives 12.
     */
    public static int parseInt(String text)
    {
        if (text == null)
            return 0;
        try
        {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e)
        {
            try
            {
                // Tried after the integer parse fails. For example, "12.9" is truncated to 12 by
                // the cast and "abc" gives 0.
                return (int) Double.parseDouble(text.trim());
            } catch (NumberFormatException e2)
            {
                return 0;
            }
        }
    }
}
