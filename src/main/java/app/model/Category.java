/*
 * Fetches the company's departments from the server and turns the JSON reply into Category
 * objects. loadDepartments adds the company id and the current user's token to a POST. Its
 * anonymous callback parses the reply and passes an ApiResult to the caller's callback.
 * fromJsonArray sends each array element through fromJson and keeps only the elements that parsed,
 * so the list may be shorter than the server's array.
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

public class Category extends BaseModel {

    public int categoryId;
    public int companyId;
    public String name;
    public int parentId;
    public int status;

    public Category () {}

    /**
     * The caller's callback gets only onResult. The result arrives after the POST completes,
     * except when no user is logged in.
     */
    public static void loadDepartments(final Context context, final ResponseCallback callback) {

        ApiClient apiClient = new ApiClient(context);
        String url = ApiUrls.getDepartmentsUrl;
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResponse(String response) {

                ApiResult result = new ApiResult();
                try {
                    JSONObject json = new JSONObject(response);

                    // On success, result holds the List<Category>, or null if the array could not
                    // be read. Otherwise each entry of the "message" array becomes an error
                    // string.
                    result.success = json.getBoolean("success");
                    if (result.success)
                        result.result = Category.fromJsonArray(json.getJSONArray("result"));

                    else {
                        JSONArray messages = json.getJSONArray("message");
                        int size = messages.length();
                        String error;
                        for (int i = 0; i < size; i ++) {
                            error = messages.getString(i);
                            result.errors.add(error);
                        }
                    }

                } catch (Exception e) {
                    // Any parse failure ends here as a failed result carrying the exception
                    // message. This includes a missing "success", "result" or "message" key.
                    result.success = false;
                    result.errors.add(e.getMessage());
                }

                callback.onResult(result);
            }

            @Override
            public void onResult(ApiResult result) {

            }
        };

        ContentValues params = new ContentValues ();
        // appending company id
        params.put("company_id", Company.getCompanyId(context));
        // appending user token; with no user logged in nothing is sent and the callback gets a
        // failed result without errors
        if (UserSession.loadCurrentUser (context) == null) { callback.onResult(new ApiResult()); return; }
        else params.put("token", UserSession.loadCurrentUser(context).token);

        apiClient.post(responseCallback, url, params, false);
    }

    /**
     * Each field is read through JsonReader. If any read throws, the whole object is dropped and
     * null is returned, never a partly filled Category.
     */
    public static Category fromJson (JSONObject json) {
        try {
            Category category = new Category ();
            category.categoryId = JsonReader.getInt(json, "id");
            category.companyId = JsonReader.getInt(json, "company_id");
            category.name = JsonReader.getString(json, "name");
            category.parentId = JsonReader.getInt(json, "parent_id");
            category.status = JsonReader.getInt(json, "status");
            return category;
        } catch (Exception e) {return null;}
    }

    /**
     * Elements that fail fromJson are skipped. A failure reading the array itself, such as a
     * non-object element, returns null instead of a partial list.
     */
    public static List<Category> fromJsonArray (JSONArray json) {
        try {
            List<Category> categories = new ArrayList<>();
            int size = json.length();
            Category category;
            for (int i = 0; i < size; i ++) {
                category = Category.fromJson(json.getJSONObject(i));
                if (category != null)
                    categories.add(category);
            }
            return categories;

        } catch(Exception ignored) {return null;}
    }
}
