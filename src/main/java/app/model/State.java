/*
 * Models a state or city entry and loads the list for a given state from the server, passing
 * parsed entries or error messages to the caller's callback inside an ApiResult. listFromJson
 * relies on fromJson returning null for any entry it cannot read.
 */
package app.model;

import android.content.ContentValues;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.api.ApiUrls;
import app.network.ApiClient;
import app.callback.ResponseCallback;
import app.util.JsonReader;

public class State extends BaseModel {

    public int id;
    public int code;
    public String name;
    public int ostan;
    public boolean show;

    public static void fetchCities(int stateId, Context context, final ResponseCallback callback) {
        ApiClient apiClient = new ApiClient(context);
        String url = ApiUrls.getCitiesUrl;
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {

            }

            @Override
            public void onResponse(String result) {
                // Parse failures are caught and reported as a failed result carrying the exception
                // message, so the caller's callback runs for each response handled here.
                ApiResult apiResult = new ApiResult();
                try {
                    JSONObject jObj = new JSONObject(result);
                    apiResult.success = jObj.getBoolean("success");
                    if (apiResult.success) {
                        apiResult.result = State.listFromJson(jObj.getJSONArray("result"));
                    } else {
                        JSONArray jmessage = jObj.getJSONArray("message");
                        for (int index = 0; index < jmessage.length(); index++) {
                            String message = jmessage.getString(index);
                            apiResult.errors.add(message);
                        }
                    }

                } catch (Exception e) {
                    apiResult.success = false;
                    apiResult.errors.add(e.getMessage());
                }

                callback.onResult(apiResult);
            }
        };

        ContentValues postData = new ContentValues();
        postData.put("state_id", String.valueOf(stateId));
        // company_id is sent only when company info is stored; otherwise the request carries only
        // state_id.
        if (Company.loadCompanyInfo(context) != null)
            postData.put("company_id", Company.getCompanyId(context));

        apiClient.post(responseCallback, url, postData, false);
    }

    public static State fromJson(JSONObject obj) {
        // If any read throws, this returns null rather than a partly filled entry.
        try {
            State c = new State();
            c.id = JsonReader.getInt(obj, "id");
            c.code = JsonReader.getInt(obj, "code");
            c.name = JsonReader.getString(obj, "name");
            c.ostan = JsonReader.getInt(obj, "ostan");
            c.show = JsonReader.getBoolean(obj, "show");
            return c;
        } catch (Exception ex) {
            return null;
        }
    }

    public static List<State> listFromJson(JSONArray arr) {
        try {
            List<State> items = new ArrayList<>();
            for (int index = 0; index < arr.length(); index++) {
                JSONObject obj = arr.getJSONObject(index);
                State s = State.fromJson(obj);
                // Unreadable entries are skipped. A failure while reading the array itself makes
                // the whole list null.
                if (s != null) {
                    items.add(s);

                }

            }
            return items;
        } catch (Exception ex) {
            return null;
        }
    }
}
