/*
 * Builds the server requests that add, edit and delete a user's saved address, and maps address
 * JSON into Address objects. Each request method wraps the caller's callback in one that parses
 * the raw response into an ApiResult, adds the company id and the current user's token to the
 * form, and posts it through ApiClient. A logged-in user must exist before any of these requests
 * is sent. fromJson and listFromJson turn server JSON into objects, giving null rather than
 * throwing when the data can't be read.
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

/**
 * Address objects are produced by fromJson here; the static request methods take raw field values
 * as arguments and never build or read an Address.
 */
public class Address extends BaseModel implements Serializable {
    public int id;
    public String address;
    public String ostanName;
    public String cityName;
    public String username;
    public String phone;
    public double lat;
    public double lan;
    public int cityId;
    public int stateId;
    public int zoneId;
    public int userId;
    public int companyId;
    public int creationId;
    public int status;

    /**
     * Sends the five address fields with company_id and token to addUserAddressUrl; on success the
     * caller's callback gets an ApiResult whose result is Boolean.TRUE rather than the created
     * address.
     */
    public static void submitAddress(Context context, String name, String phone,
                                     int state_id, int city_id, String address,
                                     final ResponseCallback callback) {
        ApiClient client = new ApiClient(context);
        String url = ApiUrls.addUserAddressUrl;
        // Only onResponse does work in this wrapper; its onResult is empty, so the caller's
        // callback is reached solely through the raw response body.
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {
            }

            @Override
            public void onResponse(String result) {
                ApiResult apiResult = new ApiResult();
                try {
                    // Example: {"success":false,"message":["a","b"]} yields success false with
                    // errors a and b; a body that isn't JSON, lacks "success", or on failure lacks
                    // a "message" array throws and ends in the catch below.
                    JSONObject jsonObject = new JSONObject(result);
                    apiResult.success = jsonObject.getBoolean("success");
                    if (apiResult.success) {
                        apiResult.result = Boolean.TRUE;
                    } else {
                        JSONArray jsonArray = jsonObject.getJSONArray("message");
                        for (int i = 0; i < jsonArray.length(); i++)
                            apiResult.errors.add(jsonArray.getString(i));
                    }
                } catch (Exception e) {
                    apiResult.success = false;
                    // The exception's own message is what the caller sees as the error, and it may
                    // be null.
                    apiResult.errors.add(e.getMessage());
                }
                // Runs after both the parsed and the failed paths, so every response reaches the
                // caller exactly once.
                callback.onResult(apiResult);
            }
        };
        ContentValues args = new ContentValues();
        args.put("company_id", Company.getCompanyId(context));
        // Without a logged-in user the method returns before posting, so the caller's callback is
        // never invoked and nothing signals the skip.
        if(UserSession.loadCurrentUser(context) == null)
            return;
        args.put("token", UserSession.loadCurrentUser(context).token);
        // String.valueOf on a null String argument yields the text "null", so a null address, name
        // or phone is sent as that word rather than left out.
        args.put("address", String.valueOf(address));
        args.put("state_id", String.valueOf(state_id));
        args.put("city_id", String.valueOf(city_id));
        args.put("name", String.valueOf(name));
        args.put("phone", String.valueOf(phone));
        client.post(responseCallback, url, args, false);
    }

    /**
     * Puts the id in the query string, so id 42 posts to deleteAddressUrl + "?id=42"; the form
     * body carries only company_id and token.
     */
    public static void deleteAddress(Context context, int address_id,
                                     final ResponseCallback callback) {
        ApiClient client = new ApiClient(context);
        String url = ApiUrls.deleteAddressUrl + "?id=" + address_id;
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {
            }

            @Override
            public void onResponse(String result) {
                // Parsing is the same as in submitAddress: success gives result Boolean.TRUE,
                // failure copies the "message" array into errors.
                ApiResult apiResult = new ApiResult();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    apiResult.success = jsonObject.getBoolean("success");
                    if (apiResult.success) {
                        apiResult.result = Boolean.TRUE;
                    } else {
                        JSONArray jsonArray = jsonObject.getJSONArray("message");
                        for (int i = 0; i < jsonArray.length(); i++)
                            apiResult.errors.add(jsonArray.getString(i));
                    }
                } catch (Exception e) {
                    apiResult.success = false;
                    apiResult.errors.add(e.getMessage());
                }
                callback.onResult(apiResult);
            }
        };
        ContentValues args = new ContentValues();
        args.put("company_id", Company.getCompanyId(context));
        // Same precondition as submitAddress: no current user means no request and no callback.
        if(UserSession.loadCurrentUser(context) == null)
            return;
        args.put("token", UserSession.loadCurrentUser(context).token);
        client.post(responseCallback, url, args, false);
    }

    /**
     * Combines the other two requests: the id travels in the query string as in deleteAddress, and
     * the body carries the same fields as submitAddress.
     */
    public static void updateAddress(Context context, int address_id, String name, String phone,
                                     int state_id, int city_id, String address,
                                     final ResponseCallback callback) {
        ApiClient client = new ApiClient(context);
        String url = ApiUrls.editAddressUrl + "?id=" + address_id;
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {
            }

            @Override
            public void onResponse(String result) {
                ApiResult apiResult = new ApiResult();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    apiResult.success = jsonObject.getBoolean("success");
                    if (apiResult.success) {
                        apiResult.result = Boolean.TRUE;
                    } else {
                        JSONArray jsonArray = jsonObject.getJSONArray("message");
                        for (int i = 0; i < jsonArray.length(); i++)
                            apiResult.errors.add(jsonArray.getString(i));
                    }
                } catch (Exception e) {
                    apiResult.success = false;
                    apiResult.errors.add(e.getMessage());
                }
                callback.onResult(apiResult);
            }
        };

        ContentValues args = new ContentValues();
        args.put("company_id", Company.getCompanyId(context));
        // Again returns silently when no user is logged in, leaving the callback uncalled.
        if(UserSession.loadCurrentUser(context) == null)
            return;
        args.put("token", UserSession.loadCurrentUser(context).token);
        args.put("address", String.valueOf(address));
        args.put("state_id", String.valueOf(state_id));
        args.put("city_id", String.valueOf(city_id));
        args.put("name", String.valueOf(name));
        args.put("phone", String.valueOf(phone));
        client.post(responseCallback, url, args, false);
    }

    /**
     * Copies each JSON key into its field; any exception while reading aborts the whole mapping
     * and returns null instead of a partly filled object.
     */
    public static Address fromJson(JSONObject json) {
        try {
            Address result = new Address();
            result.id = JsonReader.getInt(json, "id");
            result.address = JsonReader.getString(json, "address");
            result.ostanName = JsonReader.getString(json, "ostan_name");
            result.cityName = JsonReader.getString(json, "city_name");
            result.username = JsonReader.getString(json, "username");
            result.phone = JsonReader.getString(json, "phone");
            result.lat = JsonReader.getDouble(json, "lat");
            result.lan = JsonReader.getDouble(json, "lan");
            result.cityId = JsonReader.getInt(json, "city_id");
            result.stateId = JsonReader.getInt(json, "state_id");
            result.zoneId = JsonReader.getInt(json, "zone_id");
            result.userId = JsonReader.getInt(json, "user_id");
            result.companyId = JsonReader.getInt(json, "company_id");
            result.creationId = JsonReader.getInt(json, "creation_id");
            result.status = JsonReader.getInt(json, "status");
            return result;
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Entries that fromJson rejects are skipped, so three objects with one unmappable give a list
     * of two. An element that isn't a JSON object makes getJSONObject throw, and a null array
     * throws too, so the whole call returns null.
     */
    public static List<Address> listFromJson(JSONArray jsonArray) {
        try {
            List<Address> result = new ArrayList<Address>();
            for(int i = 0 ; i < jsonArray.length(); i++) {
                Address t = Address.fromJson(jsonArray.getJSONObject(i));
                if(t != null)
                    result.add(t);
            }
            return result;
        } catch (Exception ignored) {
        }
        return null;
    }
}
