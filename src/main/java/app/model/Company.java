/*
 * Turns a company record from the server's JSON into public fields, and offers static helpers that
 * call the API and keep company data in app preferences. fetchCompany posts a company id, parses
 * the reply with fromJson, and stores both the raw JSON and the parsed id. loadCompanyInfo and
 * getCompanyId later read those back, and fetchPriceListPath sends the stored id. Each network
 * helper wraps the caller's callback in its own callback. That callback builds an ApiResult
 * holding a success flag, a payload or error messages, and passes it to callback.onResult once per
 * onResponse.
 */
package app.model;

import android.content.ContentValues;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.api.ApiUrls;
import app.util.AppUtils;
import app.util.JsonReader;
import app.network.ApiClient;
import app.callback.ResponseCallback;

/**
 * Plain data holder filled only by fromJson. Every field is public and mutable, so any reader can
 * change a loaded instance.
 */
public class Company extends BaseModel{
    public int companyId, userId;
    public String name, address, phone;
    public int status, maxOrder, city, ostan;
    public boolean hasApp, sendSms, noCopyRight;
    /**
     * The setting* strings and flags come from keys of the same name with a setting_ prefix in
     * snake case, as read in fromJson.
     */
    public String settingAddress, settingEmail, settingName, settingPhone, settingFavIcon, settingFooterJs,
            settingHeaderJs;
    public boolean settingGuestAccess, settingHideHeaderFactor, settingHideOrderPrice, settingHideOrderZink;
    public String settingHomeDescription, settingSocialFacebook, settingSocialInstagram,
            settingSocialTwitter, settingSocialGoogle, settingSocialLinkedin,
            settingSocialTelegram, settingSocialWhatsapp;
    public boolean settingPartnerDisable, mergeUsernameMobile, notLawRegister;
    public String settingPartnerRole, settingUserRole;
    public boolean settingRegisterConfirm;
    public String settingSiteLaw, masterDomain;
    public int settingSendType;
    public boolean settingSendMapDisable;
    public double settingRoundAmount;
    public float settingUnit;
    public String settingUnitName, stateName, cityName;
    public String settingHeaderLogo;
    /**
     * The false initializer matters only for instances built outside fromJson, because fromJson
     * always assigns disablePresenceSend.
     */
    public boolean disableSendLater, disablePresenceSend = false;
    public boolean milliSize;
    public boolean dynamicList, disableSendCart;

    /**
     * Builds a list from an array of company objects and leaves out any entry for which fromJson
     * returns null. For example, with three elements where fromJson returns null for the second,
     * the list holds two companies. An exception outside fromJson, such as an element that is not
     * an object, makes the whole method return null rather than a partial list.
     */
    public static List<Company> parseList(JSONArray results){
        try {
            List<Company> items = new ArrayList<>();
            for (int index=0; index < results.length(); index++){
                Company item = fromJson(results.getJSONObject(index));
                if (item != null)
                    items.add(item);
            }
            return items;
        } catch (Exception e){
            return null;
        }
    }
    /**
     * Posts the search filters and reports a List<Company> (or null, from parseList) in
     * result.result on success. The ids are sent as decimal strings, so an id of 0 is posted as
     * "0" rather than left out.
     */
    public static void searchCompanies(String cityName, int cityId,
                               int stateId, final Context context,
                               ResponseCallback callback){
        ApiClient apiClient = new ApiClient(context);
        String url = ApiUrls.searchCompanyUrl;
        // The wrapper's own onResult is empty. The caller receives the outcome only through
        // callback.onResult, called at the end of onResponse.
        ResponseCallback myCallback = new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                ApiResult result = new ApiResult();
                try {
                    JSONObject json = new JSONObject(response);
                    // getBoolean throws when the key is missing or not a boolean. The catch below
                    // then marks the result as failed.
                    result.success = json.getBoolean("success");
                    if (result.success){
                        JSONArray results = json.getJSONArray("result");
                        result.result = Company.parseList(results);
                    } else {
                        // Error replies must carry "message" as a JSON array of strings. If it has
                        // another shape, getJSONArray throws and the exception text is recorded in
                        // its place.
                        JSONArray errors = json.getJSONArray("message");
                        for (int index=0; index < errors.length(); index++){
                            String message = errors.getString(index);
                            result.errors.add(message);
                        }
                    }
                } catch (Exception e){
                    result.success = false;
                    // Throwable.getMessage can return null, so the errors list may get a null
                    // entry.
                    result.errors.add(e.getMessage());
                }
                // Runs after both branches and after the catch, so the caller always gets a result
                // for every response string delivered.
                callback.onResult(result);
            }
            @Override
            public void onResult(ApiResult response) {

            }
        };
        ContentValues params = new ContentValues();
        params.put("name", cityName);
        params.put("city_id", String.valueOf(cityId));
        params.put("state_id", String.valueOf(stateId));
        apiClient.post(myCallback, url, params, false);
    }
    /**
     * Stores the id as a string under "company_id" in the "chapiroos_app" preferences.
     * getCompanyId and fetchPriceListPath read it from there.
     */
    public static void saveCompanyId(int value, Context context){
        AppUtils.savePreference(context, "chapiroos_app",
                "company_id", String.valueOf(value), 1);
    }
    /**
     * Keeps the raw company JSON text so that loadCompanyInfo can rebuild the object without a
     * network call.
     */
    public static void saveCompanyInfo(String value, Context context){
        AppUtils.savePreference(context, "chapiroos_app", "company_info", value, 1);
    }
    /**
     * Returns the stored id as the String written by saveCompanyId, not as an int. The cast
     * assumes that key holds a String.
     */
    public static String getCompanyId(Context context){
        return (String) AppUtils.getPreference(context, "chapiroos_app", "company_id", 1);
    }
    public static void fetchCompany(final int companyId, final Context context, ResponseCallback callback){
        ApiClient apiClient = new ApiClient(context);
        String url = ApiUrls.getCompanyInfoUrl;
        ResponseCallback myCallback = new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                ApiResult result = new ApiResult();
                try {
                    JSONObject json = new JSONObject(response);
                    result.success = json.getBoolean("success");
                    if (result.success){
                        // The success payload for this endpoint is a single object under "result",
                        // not an array as in searchCompanies.
                        JSONObject item = json.getJSONObject("result");
                        Company company = Company.fromJson(item);
                        // The raw JSON is saved before the id is read. If fromJson returns null,
                        // the next line throws NullPointerException, the catch marks the result as
                        // failed, and only the info, not the id, has been stored.
                        Company.saveCompanyInfo(item.toString(), context);
                        Company.saveCompanyId(company.companyId, context);
                        // On success the caller gets the parsed Company, the same data that
                        // loadCompanyInfo later rebuilds from preferences.
                        result.result = company;
                    } else {
                        JSONArray errors = json.getJSONArray("message");
                        for (int index=0; index < errors.length(); index++){
                            String message = errors.getString(index);
                            result.errors.add(message);
                        }
                    }
                } catch (Exception e){
                    result.success = false;
                    result.errors.add(e.getMessage());
                }
                callback.onResult(result);
            }
            @Override
            public void onResult(ApiResult response) {

            }
        };
        ContentValues params = new ContentValues();
        params.put("company_id", String.valueOf(companyId));
        apiClient.post(myCallback, url, params, false);
    }
    /**
     * Re-parses the JSON saved by fetchCompany. Any exception, including a failure to build the
     * JSONObject from the stored value, is caught and gives null, so callers must handle a null
     * company.
     */
    public static Company loadCompanyInfo(Context context){
        String json = (String) AppUtils.getPreference(context, "chapiroos_app",
                "company_info", 1);
        try {
            Company company = Company.fromJson(new JSONObject(json));
            return company;
        } catch (Exception e){
            return null;
        }
    }
    /**
     * On success, result.result is the "path" string from the result object, read through
     * JsonReader.getString.
     */
    public static void fetchPriceListPath(final Context context, ResponseCallback callback){
        ApiClient apiClient = new ApiClient(context);
        String url = ApiUrls.getPriceListUrl;
        ResponseCallback myCallback = new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                ApiResult result = new ApiResult();
                try {
                    JSONObject json = new JSONObject(response);
                    result.success = json.getBoolean("success");
                    if (result.success){
                        JSONObject item = json.getJSONObject("result");
                        result.result = JsonReader.getString(item, "path");
                    } else {
                        JSONArray errors = json.getJSONArray("message");
                        for (int index=0; index < errors.length(); index++){
                            String message = errors.getString(index);
                            result.errors.add(message);
                        }
                    }
                } catch (Exception e){
                    result.success = false;
                    result.errors.add(e.getMessage());
                }
                callback.onResult(result);
            }
            @Override
            public void onResult(ApiResult response) {

            }
        };
        ContentValues params = new ContentValues();
        // Uses the id that fetchCompany or saveCompanyId stored earlier, so one of them should run
        // first. Otherwise this sends whatever getPreference returns for a key that was never
        // written.
        params.put("company_id", Company.getCompanyId(context));
        // the token is only sent for a logged-in user
        UserSession user = UserSession.loadCurrentUser(context);
        // A session with userId 0 or below counts as not logged in, so no token field is added to
        // the request.
        if (user != null && user.userId > 0)
            params.put("token", user.token);
        apiClient.post(myCallback, url, params, false);
    }
    /**
     * Maps each server key to its field through JsonReader, using getInt, getString, getBoolean,
     * getDouble and getFloat to match the field types. Any exception thrown while reading discards
     * the whole object and returns null, so callers never get a half-filled Company.
     */
    public static Company fromJson(JSONObject json){
        try {
            Company item = new Company();
            // The server key "id" fills companyId. fetchCompany later saves this value as the
            // stored company id.
            item.companyId = JsonReader.getInt(json, "id");
            item.userId = JsonReader.getInt(json, "user_id");
            item.name = JsonReader.getString(json, "name");
            item.address = JsonReader.getString(json, "address");
            item.phone = JsonReader.getString(json, "phone");
            item.status = JsonReader.getInt(json, "status");
            item.maxOrder = JsonReader.getInt(json, "max_order");
            item.city = JsonReader.getInt(json, "city");
            item.ostan = JsonReader.getInt(json, "ostan");
            item.hasApp = JsonReader.getBoolean(json, "has_app");
            item.sendSms = JsonReader.getBoolean(json, "send_sms");
            item.noCopyRight = JsonReader.getBoolean(json, "no_copy_right");
            item.settingAddress = JsonReader.getString(json, "setting_address");
            item.settingEmail = JsonReader.getString(json, "setting_email");
            item.settingName = JsonReader.getString(json, "setting_name");
            item.settingPhone = JsonReader.getString(json, "setting_phone");
            item.settingFavIcon = JsonReader.getString(json, "setting_fav_icon");
            item.settingFooterJs = JsonReader.getString(json, "setting_footer_js");
            item.settingHeaderJs = JsonReader.getString(json, "setting_header_js");
            item.settingGuestAccess = JsonReader.getBoolean(json, "setting_guest_access");
            item.settingHideHeaderFactor = JsonReader.getBoolean(json, "setting_hide_header_factor");
            item.settingHideOrderPrice = JsonReader.getBoolean(json, "setting_hide_order_price");
            item.settingHideOrderZink = JsonReader.getBoolean(json, "setting_hide_order_zink");
            item.settingHomeDescription = JsonReader.getString(json, "setting_home_description");
            item.settingSocialFacebook = JsonReader.getString(json, "setting_social_facebook");
            item.settingSocialInstagram = JsonReader.getString(json, "setting_social_instagram");
            item.settingSocialTwitter = JsonReader.getString(json, "setting_social_twitter");
            item.settingSocialGoogle = JsonReader.getString(json, "setting_social_google");
            item.settingSocialLinkedin = JsonReader.getString(json, "setting_social_linkedin");
            item.settingSocialTelegram = JsonReader.getString(json, "setting_social_telegram");
            item.settingSocialWhatsapp = JsonReader.getString(json, "setting_social_whatsapp");
            item.settingPartnerDisable = JsonReader.getBoolean(json, "setting_partner_disable");
            item.mergeUsernameMobile = JsonReader.getBoolean(json, "merge_username_mobile");
            item.notLawRegister = JsonReader.getBoolean(json, "not_law_register");
            item.settingPartnerRole = JsonReader.getString(json, "setting_partner_role");
            item.settingUserRole = JsonReader.getString(json, "setting_user_role");
            item.settingRegisterConfirm = JsonReader.getBoolean(json, "setting_register_confirm");
            item.settingSiteLaw = JsonReader.getString(json, "setting_site_law");
            item.masterDomain = JsonReader.getString(json, "master_domain");
            item.settingSendType = JsonReader.getInt(json, "setting_send_type");
            item.settingSendMapDisable = JsonReader.getBoolean(json, "setting_send_map_disable");
            // settingRoundAmount is read as a double and settingUnit as a float, following their
            // field types.
            item.settingRoundAmount = JsonReader.getDouble(json, "setting_round_amount");
            item.settingUnit = JsonReader.getFloat(json, "setting_unit");
            // This key is read exactly as written, "setting_unitName", which is not the snake case
            // used by the other keys.
            item.settingUnitName = JsonReader.getString(json, "setting_unitName");
            item.stateName = JsonReader.getString(json, "state_name");
            item.cityName = JsonReader.getString(json, "city_name");
            item.settingHeaderLogo = JsonReader.getString(json, "setting_header_logo");
            item.disableSendLater = JsonReader.getBoolean(json, "disable_send_later");
            item.disablePresenceSend = JsonReader.getBoolean(json, "disable_presence_send");
            item.milliSize = JsonReader.getBoolean(json, "milli_size");
            item.dynamicList = JsonReader.getBoolean(json, "dynamic_list");
            item.disableSendCart = JsonReader.getBoolean(json, "disable_send_cart");
            return item;
        } catch (Exception e){
            return null;
        }
    }
}
