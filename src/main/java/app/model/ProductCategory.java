/*
 * Fetches product categories from the server and maps them into ProductCategory objects.
 * fetchCategories posts the company id, plus the token when a user is logged in, to
 * dynamicPriceUrl; its wrapper callback parses the response and hands the caller an ApiResult
 * whose result is the category list. The private fromJson is reached only through listFromJson,
 * which drops entries that fail to map.
 */
package app.model;

import android.content.ContentValues;
import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.network.ApiClient;
import app.api.ApiUrls;
import app.callback.ResponseCallback;
import app.util.JsonReader;

public class ProductCategory extends BaseModel implements Serializable {

    public int id;
    public int categoryId;
    public String title;
    public String imagePath;
    public boolean widthVisible;
    public boolean deliveryVisible;
    public boolean sampleVisible;
    public int unit;
    public boolean showName;

    /**
     * Unlike the Address requests, this call does not require a logged-in user: it still posts,
     * and the callback still fires, when there is no current session.
     */
    public static void fetchCategories(final Context context, final ResponseCallback callback) {
        ApiClient client = new ApiClient(context);
        String url = ApiUrls.dynamicPriceUrl;
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {}

            @Override
            public void onResponse(String response) {
                ApiResult apiResult = new ApiResult();
                try {
                    JSONObject json = new JSONObject(response);
                    apiResult.success = json.getBoolean("success");
                    if(apiResult.success) {
                        apiResult.result = Boolean.TRUE;
                        // The TRUE set just above is replaced here, so on success result holds the
                        // list; if listFromJson returns null, success stays true while result is
                        // null.
                        apiResult.result = ProductCategory.listFromJson(json.getJSONArray("result"));
                    } else {
                        JSONArray jsonArray = json.getJSONArray("message");
                        // On failure each string in "message" becomes one error; a missing
                        // "message" array throws and is reported through the catch instead.
                        for(int i = 0 ; i < jsonArray.length(); i++) {
                            apiResult.errors.add(jsonArray.getString(i));
                        }
                    }
                } catch (Exception e) {
                    apiResult.success = false;
                    apiResult.errors.add(e.getMessage());
                }
                callback.onResult(apiResult);
            }
        };
        ContentValues values = new ContentValues();
        values.put("company_id", Company.getCompanyId(context));
        // Token is optional here, so an anonymous request goes out with only company_id.
        if(UserSession.loadCurrentUser(context) != null)
            values.put("token", UserSession.loadCurrentUser(context).token);
        client.post(responseCallback, url, values, false);
    }

    /**
     * Private, so outside code gets categories only as lists from listFromJson.
     */
    private static ProductCategory fromJson(JSONObject json) {
        try {
            ProductCategory result = new ProductCategory();
            result.id = JsonReader.getInt(json, "id");
            result.categoryId = JsonReader.getInt(json, "category_id");
            result.unit = JsonReader.getInt(json, "unit");
            result.imagePath = JsonReader.getString(json, "image_path");
            result.title = JsonReader.getString(json, "title");

            // The three visibility flags come from keys ending in "_visibility": widthVisible
            // reads "width_visibility", not a key matching the field name.
            result.sampleVisible = JsonReader.getBoolean(json, "sample_visibility");
            result.widthVisible = JsonReader.getBoolean(json, "width_visibility");
            result.deliveryVisible = JsonReader.getBoolean(json, "delivery_visibility");
            result.showName = JsonReader.getBoolean(json, "show_name");

            return result;
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Unmappable objects are skipped; a non-object element or null array returns null, which
     * fetchCategories stores as the result.
     */
    public static List<ProductCategory> listFromJson(JSONArray jsonArray) {
        try {
            List<ProductCategory> result = new ArrayList<ProductCategory>();
            for(int i = 0 ; i < jsonArray.length(); i++) {
                ProductCategory t = ProductCategory.fromJson(jsonArray.getJSONObject(i));
                if(t != null)
                    result.add(t);
            }
            return result;
        } catch (Exception ignored) {
        }
        return null;
    }
}
