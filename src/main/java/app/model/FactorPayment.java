/*
 * Reads a payment summary from a server reply that nests the id and amounts under "factor" and the
 * item count under "factor_item", and exposes them through getters and setters.
 */
package app.model;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.JsonReader;

public class FactorPayment extends BaseModel {

    private int factorId;
    private double totalPaid;
    private double userPaymentAmount;
    private int itemCount;

    public FactorPayment () {}

    /**
     * Only JSONException is caught. A missing "factor" or "factor_item" object makes getJSONObject
     * throw it, and the method returns null. Any other exception from JsonReader reaches the
     * caller.
     */
    public static FactorPayment fromJson (JSONObject json) {
        try {
            FactorPayment fp = new FactorPayment ();
            JSONObject jsonFactor = json.getJSONObject("factor");

            fp.setFactorId(JsonReader.getInt(jsonFactor, "id"));
            fp.setTotalPaid(JsonReader.getDouble(jsonFactor, "total_paid"));
            fp.setUserPaymentAmount(JsonReader.getDouble(jsonFactor, "user_payment_amount"));

            JSONObject jsonItem = json.getJSONObject("factor_item");
            fp.setItemCount(JsonReader.getInt(jsonItem, "count"));

            return fp;
        } catch (JSONException e) {return null;}
    }

    public void setFactorId(int factorId) {
        this.factorId = factorId;
    }

    public void setTotalPaid(double totalPaid) {
        this.totalPaid = totalPaid;
    }

    public void setUserPaymentAmount(double userPaymentAmount) {
        this.userPaymentAmount = userPaymentAmount;
    }

    public int getFactorId() {
        return factorId;
    }

    public int getItemCount() {
        return itemCount;
    }

    public double getTotalPaid() {
        return totalPaid;
    }

    public double getUserPaymentAmount() {
        return userPaymentAmount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }
}
