/*
 * Posts a discount code for the current user's basket and turns the reply into a PriceSummary
 * holding four prices. requestDiscount builds the request from the stored session and the company
 * id. Its inner callback parses the JSON reply into an ApiResult that carries either the parsed
 * summary or the server's message strings, then hands it to the caller's callback. fromJson maps
 * the four snake_case price keys onto the public fields.
 */
package app.model;

import android.content.ContentValues;
import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import app.api.ApiUrls;
import app.network.ApiClient;
import app.callback.ResponseCallback;
import app.util.JsonReader;

/**
 * fromJson fills all four price fields, one from each snake_case key of the reply's result object.
 */
public class PriceSummary extends BaseModel {
    public double totalPrice;
    public double discountPrice;
    public double totalDiscountPrice;
    public double discountedPrice;

    /**
     * Sends company_id, token and discount_code. When no session is stored, the method returns
     * before posting, and the caller's callback is then never called.
     */
    public static void requestDiscount(Context context, String discountCode, final ResponseCallback callback) {
        ApiClient client = new ApiClient(context);
        String url = ApiUrls.checkDiscountForBasketUrl;
        final ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {
            }

            @Override
            public void onResponse(String response) {
                ApiResult result = new ApiResult();

                // Any parse failure, including a missing success key or a message entry that is
                // not readable as a string, lands in the catch. It reports success as false with
                // the exception message. On every path the caller's callback runs once per reply.
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    result.success = jsonObject.getBoolean("success");

                    if (result.success) {
                        JSONObject jSummary = jsonObject.getJSONObject("result");

                        // fromJson catches its own exceptions and returns null. In that case
                        // success stays true and result.result is null.
                        PriceSummary summary = PriceSummary.fromJson(jSummary);
                        result.result = summary;
                    } else {
                        // parse error messages
                        JSONArray errors = jsonObject.getJSONArray("message");
                        for (int i = 0, count = errors.length(); i < count; i++) {
                            String errorMessage = errors.getString(i);
                            result.errors.add(errorMessage);
                        }
                    }
                } catch (Exception x) {
                    result.success = false;
                    result.errors.add(x.getMessage());
                }

                callback.onResult(result);
            }
        };

        ContentValues map = new ContentValues();
        map.put("company_id", Company.getCompanyId(context));
        if (UserSession.loadCurrentUser(context) == null) {
            return;
        }
        map.put("token", UserSession.loadCurrentUser(context).token);
        map.put("discount_code", discountCode);

        client.post(responseCallback, url, map, false);
    }

    /**
     * Returns null instead of throwing if reading any key fails, so callers receive either a fully
     * read summary or null.
     */
    public static PriceSummary fromJson(JSONObject object) {
        try {
            PriceSummary item = new PriceSummary();

            item.discountedPrice = JsonReader.getDouble(object, "discounted_price");
            item.totalPrice = JsonReader.getDouble(object, "total_price");
            item.discountPrice = JsonReader.getDouble(object, "discount_price");
            item.totalDiscountPrice = JsonReader.getDouble(object, "total_discount_price");

            return item;
        } catch (Exception ex) {
            return null;
        }
    }
}
