/*
 * Builds a credit record by copying four numeric fields and one string from a JSON object. Any
 * exception while reading makes fromJson return null instead of a partly filled object.
 */
package app.model;

import app.util.JsonReader;
import org.json.JSONObject;

public class CreditInfo extends BaseModel {
	public double credit;
	public double remained;
	/**
	 * Read as a double like the other amounts, not as a date object.
	 */
	public double creditExpireDate;
	public double usable;
	public String expireDatePersian;

	public static CreditInfo fromJson(JSONObject jsonObject) {
		try {
			CreditInfo creditInfo = new CreditInfo();
			creditInfo.credit = JsonReader.getDouble(jsonObject, "credit");
			creditInfo.remained = JsonReader.getDouble(jsonObject, "remained");
			creditInfo.creditExpireDate = JsonReader.getDouble(jsonObject, "credit_expire_date");
			creditInfo.usable = JsonReader.getDouble(jsonObject, "usable");
			creditInfo.expireDatePersian = JsonReader.getString(jsonObject, "expire_date_persian");

			return creditInfo;
		} catch (Exception ex) {
			return null;
		}
	}

}
