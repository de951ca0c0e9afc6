/*
 * Fetches user notifications and their unseen count from the server, marks them seen, and turns
 * each notification's metaData JSON into ids and display text. Each request method posts
 * company_id and the current user's token through ApiClient. Its inner callback's onResponse
 * parses the reply into an ApiResult for the caller's listener. fromJson and listFromJson build
 * the list. The metaData getters and getMessage parse metaData again on every call, and getMessage
 * hands the parsed object to buildMessage, which picks the text by type.
 */
package app.model;

import android.content.ContentValues;
import android.content.Context;

import com.chapSohrabi.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.api.ApiUrls;
import app.callback.ResponseCallback;
import app.network.ApiClient;
import app.util.JsonReader;

public class Notification extends BaseModel {

    public int notificationId;

    public int companyId;
    /**
     * content is read as an int. The display text comes from metaData through getMessage, not from
     * this field.
     */
    public int content;
    public int creationDate;
    public int sendType;
    public int type;
    public int status;
    public int relationId;
    /**
     * Kept as raw JSON text and never stored in parsed form. getMasterFactorId,
     * getProductSpecialId, getTicketId and getMessage each parse it again when called.
     */
    public String metaData;
    public int relationItemId;
    public int seenStatus;
    public String persianDate;

    /**
     * Fetches the current user's notifications. On success the result is a List<Notification>,
     * possibly empty. It is null if an element of result is not an object, since that aborts
     * listFromJson.
     */
    public static void loadNotifications(final Context context, final ResponseCallback listener) {
        ApiClient client = new ApiClient(context);

        String url = ApiUrls.getNotificationsUrl;

        // onResult is left empty. onResponse does the work and passes exactly one ApiResult to
        // listener.
        final ResponseCallback responseCallback = new ResponseCallback() {

            @Override
            public void onResult(ApiResult result) {
            }

            @Override
            public void onResponse(String apiResponse) {
                ApiResult apiResult = new ApiResult();

                try {
                    JSONObject jsonRootObject = new JSONObject(apiResponse);
                    apiResult.success = jsonRootObject.getBoolean("success");

                    if (apiResult.success == true) {
                        JSONArray result = jsonRootObject.getJSONArray("result");

                        apiResult.result = listFromJson(result);
                    } else {
                        // Each string in "message" becomes one error entry in order. A missing
                        // "message" array throws into the catch instead.
                        JSONArray result = jsonRootObject.getJSONArray("message");
                        int size = result.length();
                        String value = "";
                        for (int i = 0; i < size; i++) {
                            value = result.getString(i);
                            apiResult.errors.add(value);
                        }
                    }
                } catch (Exception ex) {
                    apiResult.success = false;
                    // ex.getMessage() can be null, so errors may hold a null entry.
                    apiResult.errors.add(ex.getMessage());
                }

                listener.onResult(apiResult);
            }
        };

        ContentValues params = new ContentValues();
        params.put("company_id", Company.getCompanyId(context));
        // With no logged-in user, the method returns before posting and listener is never called.
        // Callers cannot count on a callback in that case.
        if (UserSession.loadCurrentUser(context) == null)
            return;
        // loadCurrentUser is called again here to read the token. The check above only guards
        // against null.
        params.put("token", UserSession.loadCurrentUser(context).token);

        client.post(responseCallback, url, params, false);
    }

    /**
     * Returns null if any read throws, and listFromJson then drops the entry.
     */
    public static Notification fromJson(JSONObject js) {
        try {
            Notification p = new Notification();

            // The JSON "id" becomes notificationId. The remaining fields use snake_case keys of
            // the same meaning.
            p.notificationId = JsonReader.getInt(js, "id");
            p.companyId = JsonReader.getInt(js, "company_id");
            p.content = JsonReader.getInt(js, "content");
            p.creationDate = JsonReader.getInt(js, "creation_date");
            p.sendType = JsonReader.getInt(js, "send_type");
            p.type = JsonReader.getInt(js, "type");
            p.status = JsonReader.getInt(js, "status");
            p.relationId = JsonReader.getInt(js, "relation_id");
            p.metaData = JsonReader.getString(js, "meta_data");
            p.relationItemId = JsonReader.getInt(js, "relation_item_id");
            p.seenStatus = JsonReader.getInt(js, "seen_status");
            p.persianDate = JsonReader.getString(js, "persian_date");
            return p;
        } catch (Exception ex) {
            return null;
        }
    }

    public static List<Notification> listFromJson(JSONArray jsa) {
        try {
            // Entries that fromJson returns null for are dropped. A non-object element throws and
            // the whole list becomes null.
            List<Notification> lst = new ArrayList<Notification>();
            for (int i = 0; i < jsa.length(); ++i) {
                Notification p = fromJson(jsa.getJSONObject(i));
                if (p != null) {
                    lst.add(p);
                }
            }

            return lst;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Only the failure branch reads anything beyond the success flag. A successful result carries
     * no value, so listeners should go by success alone.
     */
    public static void markAllSeen(final Context context, final ResponseCallback listener) {
        ApiClient client = new ApiClient(context);

        String url = ApiUrls.setNotificationsReadUrl;

        final ResponseCallback responseCallback = new ResponseCallback() {

            @Override
            public void onResult(ApiResult result) {
            }

            @Override
            public void onResponse(String apiResponse) {
                ApiResult apiResult = new ApiResult();

                try {
                    JSONObject jsonRootObject = new JSONObject(apiResponse);
                    apiResult.success = jsonRootObject.getBoolean("success");

                    // Only a reported failure is examined further. On success, apiResult.result
                    // stays at whatever ApiResult starts with.
                    if (apiResult.success == false) {


                        JSONArray result = jsonRootObject.getJSONArray("message");
                        int size = result.length();
                        String value = "";
                        for (int i = 0; i < size; i++) {
                            value = result.getString(i);
                            apiResult.errors.add(value);
                        }
                    }
                } catch (Exception ex) {
                    apiResult.success = false;
                    apiResult.errors.add(ex.getMessage());
                }

                listener.onResult(apiResult);
            }
        };

        ContentValues params = new ContentValues();
        params.put("company_id", Company.getCompanyId(context));
        // As in loadNotifications, no user means no request and no call to listener.
        if (UserSession.loadCurrentUser(context) == null)
            return;
        params.put("token", UserSession.loadCurrentUser(context).token);

        client.post(responseCallback, url, params, false);
    }

    /**
     * relationTypeId is sent as the string relation_id. On success the result is Boolean.TRUE.
     */
    public static void markSeen(int relationTypeId, final Context context, final ResponseCallback listener) {
        ApiClient client = new ApiClient(context);

        String url = ApiUrls.setNotificationReadUrl;

        final ResponseCallback responseCallback = new ResponseCallback() {

            @Override
            public void onResult(ApiResult result) {
            }

            @Override
            public void onResponse(String apiResponse) {
                ApiResult apiResult = new ApiResult();

                try {
                    JSONObject jsonRootObject = new JSONObject(apiResponse);
                    apiResult.success = jsonRootObject.getBoolean("success");

                    if (apiResult.success == true) {


                        apiResult.result = Boolean.TRUE;
                    } else {
                        JSONArray result = jsonRootObject.getJSONArray("message");
                        int size = result.length();
                        String value = "";
                        for (int i = 0; i < size; i++) {
                            value = result.getString(i);
                            apiResult.errors.add(value);
                        }

                    }
                } catch (Exception ex) {
                    apiResult.success = false;
                    apiResult.errors.add(ex.getMessage());
                }

                listener.onResult(apiResult);
            }
        };

        ContentValues params = new ContentValues();
        params.put("company_id", Company.getCompanyId(context));
        // Same null-user rule: the method returns without posting and listener is not called.
        if (UserSession.loadCurrentUser(context) == null)
            return;
        params.put("token", UserSession.loadCurrentUser(context).token);
        // Added only after the user check, so relation_id and token are always sent together.
        params.put("relation_id", String.valueOf(relationTypeId));

        client.post(responseCallback, url, params, false);
    }


    /**
     * On success listeners receive the Integer from result.count. The Boolean.TRUE assigned first
     * is always replaced before onResult runs.
     */
    public static void loadUnseenCount(final Context context, final ResponseCallback listener) {
        ApiClient client = new ApiClient(context);

        String url = ApiUrls.getNotificationCountUrl;

        final ResponseCallback responseCallback = new ResponseCallback() {

            @Override
            public void onResult(ApiResult result) {
            }

            @Override
            public void onResponse(String apiResponse) {
                ApiResult apiResult = new ApiResult();

                try {
                    JSONObject jsonRootObject = new JSONObject(apiResponse);
                    apiResult.success = jsonRootObject.getBoolean("success");

                    if (apiResult.success == true) {
                        apiResult.result = Boolean.TRUE;
                        // org.json's getJSONObject throws when "result" is missing or is not an
                        // object, so such a reply is reported as a failure.
                        JSONObject object = jsonRootObject.getJSONObject("result");
                        int count = JsonReader.getInt(object, "count");
                        // The int is boxed into an Integer here, so listeners cast result to
                        // Integer, not Boolean.
                        apiResult.result = count;
                    } else {
                        JSONArray result = jsonRootObject.getJSONArray("message");
                        int size = result.length();
                        String value = "";
                        for (int i = 0; i < size; i++) {
                            value = result.getString(i);
                            apiResult.errors.add(value);
                        }

                    }
                } catch (Exception ex) {
                    apiResult.success = false;
                    apiResult.errors.add(ex.getMessage());
                }

                listener.onResult(apiResult);
            }
        };

        ContentValues params = new ContentValues();
        params.put("company_id", Company.getCompanyId(context));
        // Same null-user rule as the other request methods: no post and no callback.
        if (UserSession.loadCurrentUser(context) == null)
            return;
        params.put("token", UserSession.loadCurrentUser(context).token);

        client.post(responseCallback, url, params, false);
    }


    /**
     * Returns 0 whenever metaData cannot be parsed as a JSON object, so 0 also stands for
     * "absent".
     */
    public int getMasterFactorId(Context c) {
        try {
            // A null or non-object metaData throws here, and the catch turns that into 0.
            JSONObject object = new JSONObject(metaData);
            int masterFactorId = JsonReader.getInt(object, "master_factor_id");
            return masterFactorId;
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * Same rule as getMasterFactorId: 0 when metaData cannot be parsed.
     */
    public int getProductSpecialId(Context c) {
        try {
            // Parses metaData afresh. Nothing is cached between the getters.
            JSONObject object = new JSONObject(metaData);
            int productSpecialId = JsonReader.getInt(object, "product_special_id");
            return productSpecialId;
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * Same rule: 0 when metaData cannot be parsed.
     */
    public int getTicketId(Context c) {
        try {
            // The same key is read as a string by buildMessage for type 12.
            JSONObject object = new JSONObject(metaData);
            int ticketId = JsonReader.getInt(object, "ticket_id");
            return ticketId;
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * Builds display text from metaData for this.type. Returns an empty string when metaData
     * cannot be parsed or the type has no message.
     */
    public String getMessage(Context c) {
        try {
            JSONObject object = new JSONObject(metaData);
            // If a resource's placeholders outnumber the arguments passed, String.format throws
            // MissingFormatArgumentException. That is caught below and becomes an empty string, as
            // does any JSON failure.
            String message = buildMessage(this.type, object, c);
            return message;
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Maps each handled type code (6 to 14 and 16) to a string resource and fills its placeholders
     * from metaData keys. Any other code, such as 15, yields an empty string. Each branch tests a
     * distinct code, so the order of the checks does not change the outcome.
     */
    public String buildMessage(int type, JSONObject object, Context c) {
        if (type == 6) { // user_order_status
            String factorTitle = JsonReader.getString(object, "factor_title");
            String factorId = JsonReader.getString(object, "factor_id");
            String statusText = JsonReader.getString(object, "factor_new_status_text");
            // Arguments go in the order title, id, status text; the resource's placeholders must
            // follow that order.
            return String.format(c.getString(R.string.notification_user_order_status_change), factorTitle, factorId, statusText);
        }
        if (type == 7) { // new ticket
            // Type 7 reads no metaData fields.
            return c.getString(R.string.notification_user_new_ticket);
        }
        if (type == 8) { // confirm cheque
            // Types 8 and 9 read the same two keys and differ only in the string resource used.
            String receiptNumber = JsonReader.getString(object, "receipt_number");
            String statusText = JsonReader.getString(object, "status_text");
            return String.format(c.getString(R.string.notification_user_confirm_cheque), receiptNumber, statusText);
        }
        if (type == 9) { // confirm receipt
            String receiptNumber = JsonReader.getString(object, "receipt_number");
            String statusText = JsonReader.getString(object, "status_text");
            return String.format(c.getString(R.string.notification_user_confirm_receipt), receiptNumber, statusText);
        }
        if (type == 10) { // confirm user
            // Type 10 needs exactly one placeholder, filled by the username.
            String username = JsonReader.getString(object, "username");
            return String.format(c.getString(R.string.notification_user_user_confirmed), username);
        }

        if (type == 16) { // basket submit
            // Type 16 is tested before 11, but the codes are distinct, so the position only
            // affects readability.
            String code = JsonReader.getString(object, "code");
            return String.format(c.getString(R.string.notification_user_basket_submit), code);
        }

        if (type == 11) { // complete delivery info
            String factorId = JsonReader.getString(object, "factor_id");
            String factorTitle = JsonReader.getString(object, "factor_title");
            // Here the id precedes the title, the reverse of type 6. The resource text has to
            // match this order.
            return String.format(c.getString(R.string.notification_user_complete_delivery_info), factorId, factorTitle);
        }
        if (type == 12) { // ticket response back
            // ticket_id is read as a string here, while getTicketId reads the same key as an int.
            String ticketId = JsonReader.getString(object, "ticket_id");
            return String.format(c.getString(R.string.notification_user_ticket_response_back), ticketId);
        }
        if (type == 13) { // special order response back
            // Types 13 and 14 read the same two keys and differ only in the resource.
            String productSpecialId = JsonReader.getString(object, "product_special_id");
            String productSpecialTitle = JsonReader.getString(object, "product_special_title");
            // For both special-order types the title is passed before the id.
            return String.format(c.getString(R.string.notification_user_special_order_response_back), productSpecialTitle, productSpecialId);
        }
        if (type == 14) { // special order back
            String productSpecialId = JsonReader.getString(object, "product_special_id");
            String productSpecialTitle = JsonReader.getString(object, "product_special_title");
            return String.format(c.getString(R.string.notification_user_special_order_back), productSpecialTitle, productSpecialId);
        }
        return "";
    }
}
