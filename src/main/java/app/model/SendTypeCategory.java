/*
 * Loads the send type categories available for one user address and parses them into id and name
 * pairs. loadSendTypeCategories posts company_id, the address id and the user's token. Its inner
 * callback hands the reply's "result" array to parseCategories, which calls parseCategory for each
 * element. The caller's callback then receives one ApiResult.
 */
package app.model;

import android.content.ContentValues;
import android.content.Context;

import app.api.ApiUrls;
import app.callback.ResponseCallback;
import app.network.ApiClient;
import app.util.JsonReader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SendTypeCategory extends BaseModel {
    /**
     * Read from the record's "id" key. It is 0 when the record failed to read.
     */
    public int id;
    public String name;

    /**
     * The server reply's "result" array is parsed into SendTypeCategory objects. On failure, the
     * "message" strings or the exception text go into errors instead.
     */
    public static void loadSendTypeCategories(Context context, int id, final ResponseCallback responseCallback) {
        ApiClient apiClient = new ApiClient(context);
        String url = ApiUrls.getAddressSendTypeUrl;

        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                ApiResult result = new ApiResult();
                try {
                    JSONObject jObj = new JSONObject(response);
                    result.success = jObj.getBoolean("success");

                    if (result.success) {
                        result.result = true;
                        // parseCategories never returns null, so a successful reply always carries
                        // a list, which may be empty.
                        result.result = parseCategories(jObj.getJSONArray("result"));
                    } else {
                        // Each message string is added as one error. A missing "message" array
                        // throws into the catch below.
                        JSONArray errorArray = jObj.getJSONArray("message");
                        for (int i = 0, l = errorArray.length(); i < l; i++) {
                            String error = errorArray.getString(i);
                            result.errors.add(error);
                        }
                    }
                } catch (Exception e) {
                    // Any exception, including a missing "success" key, marks the reply a failure
                    // and adds the exception message as its error.
                    result.success = false;
                    result.errors.add(e.getMessage());
                }

                // Reached exactly once for each received reply.
                responseCallback.onResult(result);
            }

            @Override
            public void onResult(ApiResult apiResult) {

            }
        };

        ContentValues params = new ContentValues();
        params.put("company_id", Company.getCompanyId(context));
        // The id argument is sent as the user address id, not as a category id.
        params.put("user_address_id", id);
        // With no signed-in user the request is never sent and responseCallback is never called,
        // so callers must not wait on it.
        if (UserSession.loadCurrentUser(context) == null) return;
        params.put("token", UserSession.loadCurrentUser(context).token);

        apiClient.post(callback, url, params, false);
    }

    /**
     * A record that fails to read gives an empty SendTypeCategory (id 0, name null) instead of
     * null, so the list keeps its length.
     */
    private static SendTypeCategory parseCategory(JSONObject v) {
        try {
            SendTypeCategory category = new SendTypeCategory();
            category.id = JsonReader.getInt(v, "id");
            category.name = JsonReader.getString(v, "name");
            return category;
        } catch (Exception e) {
            return new SendTypeCategory();
        }
    }


    /**
     * Any failure while walking the array gives an empty list, never null.
     */
    public static List<SendTypeCategory> parseCategories(JSONArray array) {
        try {
            List<SendTypeCategory> categories = new ArrayList<>();
            // A throw while walking the array discards the elements already read, because the
            // catch returns a new empty list rather than the partly filled one.
            for (int i = 0, l = array.length(); i < l; i++) {
                SendTypeCategory category = SendTypeCategory.parseCategory(array.getJSONObject(i));
                if (category != null) categories.add(category);
            }
            return categories;
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }
}
