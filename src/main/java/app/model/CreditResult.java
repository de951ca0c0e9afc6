/*
 * Wraps a credit response: a numeric code plus a nested CreditInfo read from user_credit.
 */
package app.model;

import org.json.JSONObject;

public class CreditResult extends BaseModel {
    public int code;
    public CreditInfo userCredit;
    public CreditResult() {

    }

    public static CreditResult fromJson(JSONObject obj) {
        try {
            CreditResult cr = new CreditResult();
            cr.code = app.util.JsonReader.getInt(obj, "code");
            cr.userCredit = CreditInfo.fromJson(obj.getJSONObject("user_credit"));
            return cr;
        } catch (Exception ex) {

        }
        // Any parse failure returns an empty instance (code 0, userCredit null) instead of null.
        return new CreditResult();
    }
}
