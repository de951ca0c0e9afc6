/*
 * Fetches the company's slideshow banners from the server and turns the JSON reply into Banner
 * objects. loadBanners posts the company id, and its inline callback reads the reply. On success
 * it hands the "result" array to fromJsonArray, which builds each entry with fromJson; otherwise
 * it collects the "message" strings. Either way the caller's callback receives one ApiResult
 * through onResult.
 */
package app.model;

import android.content.ContentValues;
import android.content.Context;

import app.api.ApiUrls;
import app.util.JsonReader;
import app.network.ApiClient;
import app.callback.ResponseCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Banner extends BaseModel {

    public int bannerId;
    public int companyId;
    public String name;
    public String url;
    public int type;
    public int sortOrder;
    public int status;
    public String picture;
    public int checked;
    public int relationId;
    public int relationType;


    /**
     * Posts through ApiClient, and the caller learns the outcome only through callback.onResult. A
     * reply that is not JSON, or that lacks "success", "result" or "message", is caught and
     * reported as success false with the exception text as its one error.
     */
    public static void loadBanners(Context context, final ResponseCallback callback) {

        // Prepare request data...
        ApiClient client = new ApiClient(context);
        String apiUrl = ApiUrls.getSlideShowsUrl;

        // Define a listener for parsing server response
        final ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResponse(String jsonString) {
                ApiResult apiResult = new ApiResult();
                try {
                    JSONObject jObject = new JSONObject(jsonString);

                    apiResult.success = jObject.getBoolean("success");

                    if (apiResult.success) {
                        JSONArray jArrayResult = jObject.getJSONArray("result");
                        apiResult.result = Banner.fromJsonArray(jArrayResult);
                    } else {
                        JSONArray jErrors = jObject.getJSONArray("message");
                        for (int i = 0, count = jErrors.length(); i < count; i++) {
                            String error = jErrors.getString(i);
                            apiResult.errors.add(error);
                        }
                    }
                } catch (Exception ex) {
                    apiResult.success = false;
                    apiResult.errors.add(ex.getMessage());
                }
                callback.onResult(apiResult);
            }

            @Override
            public void onResult(ApiResult result) {

            }
        };

        // Prepare request parameter(s)...
        ContentValues params = new ContentValues();
        // The company id comes from Company.getCompanyId on the same context, and it is the only
        // request parameter.
        params.put("company_id", (Company.getCompanyId(context)));

        client.post(responseCallback, apiUrl, params, false);
    }

    /**
     * Returns null instead of throwing when any field read fails, so one bad entry does not abort
     * the whole list.
     */
    public static Banner fromJson(JSONObject jObject) {
        try {
            Banner item = new Banner();
            item.bannerId = JsonReader.getInt(jObject, "id");
            item.companyId = JsonReader.getInt(jObject, "company_id");
            item.name = JsonReader.getString(jObject, "name");
            item.url = JsonReader.getString(jObject, "url");
            item.type = JsonReader.getInt(jObject, "type");
            item.sortOrder = JsonReader.getInt(jObject, "order");
            item.status = JsonReader.getInt(jObject, "status");
            item.picture = JsonReader.getString(jObject, "pic");
            item.checked = JsonReader.getInt(jObject, "check");
            item.relationId = JsonReader.getInt(jObject, "relation_id");
            item.relationType = JsonReader.getInt(jObject, "relation_type");
            return item;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Entries for which fromJson returns null are skipped, so the list can be shorter than the
     * array. An element that is not a JSON object makes the whole call return null.
     */
    public static List<Banner> fromJsonArray(JSONArray jArray) {
        try {
            List<Banner> list = new ArrayList<>();
            for (int i = 0, count = jArray.length(); i < count; i++) {
                Banner item = Banner.fromJson(jArray.getJSONObject(i));
                if (item != null)
                    list.add(item);
            }
            return list;
        } catch (Exception ex) {
            return null;
        }
    }
}
