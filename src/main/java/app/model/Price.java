/*
 * Builds a Price from a JSON object's "id" and "price" keys, returning null if either read throws.
 */
package app.model;

import org.json.JSONObject;

import app.util.JsonReader;

public class Price extends BaseModel {

	public int priceId;
	public double amount;

	public static Price fromJson(JSONObject js) {
		try {
			Price p = new Price();
			p.priceId = JsonReader.getInt(js, "id");
			p.amount = JsonReader.getDouble(js, "price");
			return p;
		} catch (Exception ex) {
			return null;
		}
	}

}
