/*
 * Holds the price breakdown of a factor, read from one JSON object by fromJson; no list parser
 * exists for it.
 */
package app.model;

import org.json.JSONObject;

import app.util.JsonReader;

public class FactorPrice {
    public double lifaTotalPrice;
    public double punchTotalPrice;
    public double whiteTotalPrice;
    public double orderOptionPrice;
    public double printPrice;
    public double paymentAmount;
    public double pureAmount;
    public double uselessPrice;
    public double orderPrice;
    /**
     * hasDeposit and productDeposit are read as a boolean and an int, while every other field here
     * is a double.
     */
    public boolean hasDeposit;
    public int productDeposit;


    /**
     * Reads each amount as a double through JsonReader. A throw from any read returns null, so
     * callers have to check for null before using any amount.
     */
    public static FactorPrice fromJson(JSONObject json)
    {
        try
        {
            FactorPrice factorPrice=new FactorPrice();
            factorPrice.lifaTotalPrice= JsonReader.getDouble(json,"lifa_total_price");
            factorPrice.punchTotalPrice=JsonReader.getDouble(json,"punch_total_price");
            factorPrice.whiteTotalPrice=JsonReader.getDouble(json,"white_total_price");
            factorPrice.orderOptionPrice=JsonReader.getDouble(json,"order_option_price");
            factorPrice.printPrice=JsonReader.getDouble(json,"print_price");
            factorPrice.paymentAmount=JsonReader.getDouble(json,"payment_amount");
            factorPrice.pureAmount=JsonReader.getDouble(json,"pure_amount");
            factorPrice.uselessPrice=JsonReader.getDouble(json,"useless_price");
            factorPrice.orderPrice=JsonReader.getDouble(json,"order_price");
            factorPrice.hasDeposit=JsonReader.getBoolean(json,"has_deposit");
            factorPrice.productDeposit=JsonReader.getInt(json,"product_deposit");
            return factorPrice;
        }
        catch (Exception ex)
        {
            return null;
        }
    }
}
