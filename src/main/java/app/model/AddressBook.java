/*
 * Maps a JSON object into an add-access flag and its Address list, returning null if either read
 * fails.
 */
package app.model;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

import app.util.JsonReader;

public class AddressBook extends BaseModel implements Serializable {
    public boolean addAccess;
    public List<Address> addresses;

    public static AddressBook fromJson(JSONObject json) {
        try {
            AddressBook result = new AddressBook();
            result.addAccess = JsonReader.getBoolean(json, "add_access");
            // A missing or non-array "addresses" key throws, so fromJson returns null.
            result.addresses = Address.listFromJson(json.getJSONArray("addresses"));

            return result;
        } catch (Exception ignored) {
        }
        return null;
    }
}
